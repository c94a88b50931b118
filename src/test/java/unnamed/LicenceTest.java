/*
 * Cancelling the licence ends the first start. The second start shows it again, checks its text,
 * accepts it and stores 1 in the first record of GARREMEX_EULA, and a third start goes straight to
 * the splash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LicenceTest {
    @Test
    public void licenceMustBeAcceptedOnceAndLaterStartsSkipIt() throws Exception {
        MClient first = Phone.start();
        Phone.command(Phone.await(LicenseScreen.class), "Cancelar");
        Phone.waitUntil(() -> Phone.ended(first));

        MClient second = Phone.restart();
        LicenseScreen licence = Phone.await(LicenseScreen.class);
        assertTrue(MClient.licence.startsWith("LICENCIA DE USO"));
        // split with limit -1 keeps trailing empty strings, so length - 1 counts every newline:
        // 17.
        assertEquals(17, MClient.licence.split("\n", -1).length - 1);
        assertFalse(MClient.licence.contains("null"));
        Phone.command(licence, "Aceptar");
        Phone.command(Phone.await(SplashCanvas.class), "Salir");
        Phone.waitUntil(() -> Phone.ended(second));
        assertEquals(1, RecordStore.openRecordStore("GARREMEX_EULA", false).getRecord(1)[0]);

        Phone.restart();
        Phone.await(SplashCanvas.class);
    }
}
