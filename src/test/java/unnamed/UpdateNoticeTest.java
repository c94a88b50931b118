/*
 * With a newer optional version on the test server, No on the update form lets the login go on to
 * playback. With the same version made mandatory, No ends the MIDlet after the stored number logs
 * in from the splash.
 */
package unnamed;

import com.garremex.client.MClient;

import org.junit.Test;

public class UpdateNoticeTest {
    @Test
    public void declinedUpdateContinuesTheLoginUnlessItIsMandatory() throws Exception {
        MClient first = Phone.start();
        // The second argument sets whether the update is mandatory; false here lets No continue
        // the login.
        Phone.server.setCurrentVersion("v1.1.es", false);
        Phone.login();
        Phone.command(Phone.await(UpdateForm.class), "No");
        Phone.await(PlayerTab.class);
        Phone.waitUntil(() -> first.getCurrentSong() != null);
        Phone.command(Phone.current(), "Salir");
        Phone.waitUntil(() -> Phone.ended(first));

        // the same version, now mandatory: No quits; the remembered number logs in by itself
        Phone.server.setCurrentVersion("v1.1.es", true);
        MClient second = Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Continuar");
        Phone.command(Phone.await(UpdateForm.class), "No");
        Phone.waitUntil(() -> Phone.ended(second));
    }
}
