/*
 * Sets idle and off times on the test server and checks the idle prompt. It pauses playback,
 * Continuar resumes it, and Salir ends the MIDlet; with both times at zero, a restart ends by
 * itself after the splash.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import org.junit.Test;

public class IdleTimeoutTest {
    @Test
    public void idlePromptPausesContinueResumesAndTheOffTimeQuits() throws Exception {
        MClient first = Phone.start();
        // idle after 0 minutes, off one minute later
        Phone.server.setTimes(0, 1);
        Phone.login();
        MenuCanvas prompt = Phone.await(MenuCanvas.class);
        assertTrue(((String) Phone.field(prompt, "body")).startsWith("¿Sigues ahí?"));
        Phone.waitUntil(first::getPaused);
        // Elapsed must grow past this value, which shows that playback moves again and not only
        // that the pause flag cleared.
        int at = first.currentElapsed();
        Phone.command(prompt, "Continuar");
        Phone.waitUntil(() -> !first.getPaused() && first.currentElapsed() > at);
        Phone.command(Phone.current(), "Salir");
        Phone.waitUntil(() -> Phone.ended(first));

        // off after 0 minutes too: the MIDlet ends by itself
        Phone.server.setTimes(0, 0);
        MClient second = Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Continuar");
        Phone.waitUntil(() -> Phone.ended(second));
    }
}
