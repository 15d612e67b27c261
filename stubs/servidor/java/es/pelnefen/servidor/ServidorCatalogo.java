/*
 * Server replacement: a small HTTP server on this machine that stands in for the maker's web
 * services under waCatalogoMovil, which can't be reached from here. It serves a data folder with
 * one folder per fair (stubs/servidor/datos/<fair>/):
 *   getrecurso.ashx?Feria=F&Tipo=R|I|X&Fichero=N      the file N of F/recurso, F/img or F/xml
 *   wsListaExpositores.svc/ObtenerExpositores          F/json/expositores.json
 *   wsListaExpositores.svc/ObtenerExpositoresImagenes  F/json/expositores_logo.json
 *   wsListaExpositores.svc/GetFichasEmpresas           F/json/expositores_fichas.json
 *   wsListaExpositores.svc/RegistrarLog?mensaje=..&categoria=..  records and prints the message
 *   wsAcreditaciones.svc/ObtenerDatosAcreditacion?Feria=F&Codigo=C  the code's entry in
 *       F/acreditaciones.json: {"codigo":C,"nombre","empresa","email"}, or codigo NO_EXISTE, or
 *       the entry's "estado"
 * An absent file answers 404.
 */
package es.pelnefen.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServidorCatalogo {

    private static final String BASE = "/waCatalogoMovil";

    private final HttpServer servidor;
    private final File datos;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    private ServidorCatalogo(File datos, int puerto) throws IOException {
        this.datos = datos;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext(BASE + "/getrecurso.ashx", e -> {
            Map<String, String> p = parametros(e);
            String carpeta = Map.of("R", "recurso", "I", "img", "X", "xml").get(p.get("Tipo"));
            responderFichero(e, carpeta == null ? null : fichero(p.get("Feria"), carpeta, p.get("Fichero")));
        });
        servidor.createContext(BASE + "/wsListaExpositores.svc/ObtenerExpositores", e ->
                responderFichero(e, fichero(parametros(e).get("Feria"), "json", "expositores.json")));
        servidor.createContext(BASE + "/wsListaExpositores.svc/ObtenerExpositoresImagenes", e ->
                responderFichero(e, fichero(parametros(e).get("Feria"), "json", "expositores_logo.json")));
        servidor.createContext(BASE + "/wsListaExpositores.svc/GetFichasEmpresas", e ->
                responderFichero(e, fichero(parametros(e).get("Feria"), "json", "expositores_fichas.json")));
        servidor.createContext(BASE + "/wsListaExpositores.svc/RegistrarLog", e -> {
            Map<String, String> p = parametros(e);
            String log = "categoria " + p.get("categoria") + ": " + p.get("mensaje");
            logs.add(log);
            System.out.println("servidor RegistrarLog " + log);
            responder(e, 200, "true".getBytes(StandardCharsets.UTF_8));
        });
        servidor.createContext(BASE + "/wsAcreditaciones.svc/ObtenerDatosAcreditacion", this::responderAcreditacion);
        servidor.start();
    }

    private void responderAcreditacion(HttpExchange e) throws IOException {
        Map<String, String> p = parametros(e);
        File fichero = fichero(p.get("Feria"), null, "acreditaciones.json");
        if (fichero == null || !fichero.isFile() || p.get("Codigo") == null) {
            responder(e, 404, new byte[0]);
            return;
        }
        try {
            JSONObject entrada = new JSONObject(Files.readString(fichero.toPath())).optJSONObject(p.get("Codigo"));
            JSONObject respuesta = new JSONObject();
            if (entrada == null) {
                respuesta.put("codigo", "NO_EXISTE");
            } else if (entrada.has("estado")) {
                respuesta.put("codigo", entrada.getString("estado"));
            } else {
                respuesta.put("codigo", p.get("Codigo"));
                respuesta.put("nombre", entrada.optString("nombre"));
                respuesta.put("empresa", entrada.optString("empresa"));
                respuesta.put("email", entrada.optString("email"));
            }
            responder(e, 200, respuesta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    /** Starts on the loopback address; port 0 lets the system choose one. */
    public static ServidorCatalogo arrancar(File datos, int puerto) throws IOException {
        return new ServidorCatalogo(datos, puerto);
    }

    /** The address to give the app as its waCatalogoMovil. */
    public String base() {
        return "http://127.0.0.1:" + puerto() + BASE;
    }

    public int puerto() {
        return servidor.getAddress().getPort();
    }

    /** The messages RegistrarLog has received. */
    public List<String> logs() {
        return logs;
    }

    public void detener() {
        servidor.stop(0);
    }

    /** The file of the fair's folder, or null when a name would leave it. */
    private File fichero(String feria, String carpeta, String nombre) {
        if (feria == null || nombre == null || !nombre.equals(new File(nombre).getName())
                || !feria.equals(new File(feria).getName())) {
            return null;
        }
        File carpetaFeria = new File(datos, feria);
        return new File(carpeta == null ? carpetaFeria : new File(carpetaFeria, carpeta), nombre);
    }

    private static Map<String, String> parametros(HttpExchange e) {
        Map<String, String> parametros = new HashMap<String, String>();
        String query = e.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parametros;
    }

    private static void responderFichero(HttpExchange e, File fichero) throws IOException {
        if (fichero == null || !fichero.isFile()) {
            responder(e, 404, new byte[0]);
        } else {
            responder(e, 200, Files.readAllBytes(fichero.toPath()));
        }
    }

    private static void responder(HttpExchange e, int estado, byte[] cuerpo) throws IOException {
        e.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(cuerpo);
        }
    }
}
