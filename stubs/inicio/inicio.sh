#!/usr/bin/env bash
# The start (see README): builds the app, then runs es.pelnefen.inicio.Inicio on this shell's
# standard input. Maven is given no input: while it runs a program it reads its own input away.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B process-test-classes < /dev/null >&2
cd target
exec java @inicio.args es.pelnefen.inicio.Inicio
