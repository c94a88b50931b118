package unnamed;

import static org.junit.Assert.assertEquals;

import com.garremex.client.MClient;

import org.junit.Test;

public class SessionExpiryTest {
    /** Waits for the expiry notice, goes back to the form and logs in again, with playlists served. */
    private static PlayerTab loginAgain() throws Exception {
        RenewalScreen notice = Phone.await(RenewalScreen.class);
        assertEquals("Tu sesión ha caducado. Por favor, vuelve a iniciar una sesión.", Phone.field(notice, "body"));
        Phone.command(notice, "Regresar");
        SubscriptionScreen form = Phone.await(SubscriptionScreen.class);
        // The failure is lifted before logging in again, or the new session would expire at once
        // as well.
        Phone.server.fail("getPlayList", 0);
        Phone.command(form, "Ingresar");
        return Phone.await(PlayerTab.class);
    }

    @Test
    public void anExpiredSessionBringsBackTheLoginAndLoggingInResumes() throws Exception {
        MClient client = Phone.start();
        // the session expires as the first playlist is asked for, right after the login
        Phone.server.fail("getPlayList", 520);
        Phone.login();
        PlayerTab tab = loginAgain();
        // Elapsed time of at least one shows playback resumed after the second login, not only
        // that the tab came back.
        Phone.waitUntil(() -> client.getPlaying() && client.currentElapsed() >= 1);

        TrackInfo song = client.getCurrentSong();
        // With no sessions left, the next request of any kind is answered 520.
        Phone.server.forgetSessions();
        // the report of the skipped song is the next request, answered 520
        Phone.waitUntil(() -> client.currentElapsed() > song.skipThreshold);
        tab.keyPressed('#');
        loginAgain();
        // A different song shows the skip took effect after logging in again.
        Phone.waitUntil(() -> client.getPlaying() && client.getCurrentSong() != song && client.currentElapsed() >= 1);
    }
}
