/*
 * Drives the FileOpenerPlugin's abrir action through the shared test base and checks what Android
 * is asked to show. A bundled document is copied into the external cache, and a view intent is
 * started with a MIME type taken from its extension. A missing document gives a single error and
 * starts no activity.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A bundled document opened in a viewer. */
public class FileOpenerPluginTest extends CatalogoTestBase {

    @Before
    public void app() {
        arrancarApp();
    }

    @Test
    public void opensTheBundledDocumentFromTheExternalCache() throws Exception {
        // Only the last path segment names the copy, so "a/b/guia.pdf" must land as guia.pdf in
        // the external cache.
        assertEquals(Arrays.asList("OK true"), llamar("FileOpenerPlugin", "abrir", "[\"a/b/guia.pdf\"]"));

        File copia = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "guia.pdf");
        assertTrue(copia.isFile());
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so each read sees the next one the app started.
        Intent visor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("file:///" + copia.getAbsolutePath(), visor.getDataString());
        assertEquals("application/pdf", visor.getType());
    }

    @Test
    public void aMissingDocumentAnswersAnErrorAndOpensNothing() throws Exception {
        List<String> r = llamar("FileOpenerPlugin", "abrir", "[\"docs/no_existe.pdf\"]");

        assertEquals(1, r.size());
        assertTrue(r.get(0), r.get(0).startsWith("ERROR") && r.get(0).contains("no_existe.pdf"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void typeIsChosenByExtension() throws Exception {
        assertEquals("image/jpeg", tipo("cabecera_feria.jpg"));
        assertEquals("*/*", tipo("traducciones_fijas.xml"));
    }

    private String tipo(String fichero) throws Exception {
        // The call's answer is ignored. The named file must exist, because otherwise no activity
        // starts and getType is called on null.
        llamar("FileOpenerPlugin", "abrir", "[\"" + fichero + "\"]");
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType();
    }
}
