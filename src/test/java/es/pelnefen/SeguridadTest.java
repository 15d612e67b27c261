/*
 * Checks Security and Rotater directly, with no app started. It covers the hash checks and how
 * strict each one is about case and spaces, the per-IP count of bad accesses and its expiry,
 * generated passwords, and Rotater's round trip.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.pelnefen.seguridad.Rotater;
import es.pelnefen.seguridad.Security;

import java.util.Date;

import org.junit.Test;

/** The public helpers of es.pelnefen.seguridad. */
public class SeguridadTest {

    /**
     * JUnit makes a new test instance for each method, so bad-access counts never carry over
     * between tests.
     */
    private final Security security = new Security();

    @Test
    public void dayHashesAreCheckedAgainstTheirText() throws Exception {
        String hash = security.calculaHash("usuario", "semilla");
        assertEquals(32, hash.length());
        // compruebaHash ignores case and a trailing space in the hash it is given. The web variant
        // below returns the lowercase form and rejects uppercase.
        assertTrue(security.compruebaHash("usuario", "semilla", hash.toLowerCase() + " "));
        assertFalse(security.compruebaHash("usuario2", "semilla", hash));

        String web = security.calculaHashServicioWeb("usuario", "semilla");
        assertEquals(hash.toLowerCase(), web);
        assertTrue(security.compruebaHashServicioWeb("usuario", "semilla", web));
        assertFalse(security.compruebaHashServicioWeb("usuario", "semilla", web.toUpperCase()));
    }

    @Test
    public void hashWithoutDateIsTheMd5OfTextAndSeed() throws Exception {
        // MD5("abc")
        assertEquals("900150983CD24FB0D6963F7D28E17F72", security.calculaHashSinFecha("ab", "c"));
        assertTrue(security.compruebaHashSinFecha("ab", "c", "900150983cd24fb0d6963f7d28e17f72"));
    }

    @Test
    public void anIpIsRefusedFromItsThirdRecentBadAccess() {
        security.addBadAccess("10.0.0.1");
        security.addBadAccess("10.0.0.1");
        assertTrue(security.compruebaBadAccess("10.0.0.1"));

        security.addBadAccess("10.0.0.1");
        // The third bad access from one address refuses that address, while another address is
        // still allowed.
        assertFalse(security.compruebaBadAccess("10.0.0.1"));
        assertTrue(security.compruebaBadAccess("10.0.0.2"));
    }

    @Test
    public void oldBadAccessesAreForgotten() {
        for (int i = 0; i < 3; i++) {
            security.addBadAccess("10.0.0.1");
        }
        // Backdating the entry by five minutes makes the next check forget it: the address is
        // allowed again and its entry is removed.
        security.getMoBadAccess().get("10.0.0.1").setMdFecha(new Date(System.currentTimeMillis() - 5 * 60000));

        assertTrue(security.compruebaBadAccess("10.0.0.1"));
        assertFalse(security.getMoBadAccess().containsKey("10.0.0.1"));
    }

    @Test
    public void passwordIsEightLowercaseLetters() {
        assertTrue(security.genPassword().matches("[a-z]{8}"));
    }

    @Test
    public void rotaterRoundTripsUpToTheFirstSpace() {
        String cifrado = new Rotater("Zz9-a b", 3).encrypt();
        // Encryption stops at the first space and keeps the '-'. Decrypting '2Cc-d' with the same
        // shift of 3 gives 'Zz9-a' back.
        assertEquals("2Cc-d", cifrado);
        assertEquals("Zz9-a", new Rotater(cifrado, 3).decrypt());
    }
}
