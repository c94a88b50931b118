package unnamed;

import static org.junit.Assert.assertEquals;

import com.garremex.client.MClient;

import org.junit.Test;

public class SessionExpiryTest {
    @Test
    public void anExpiredSessionBringsBackTheLoginAndLoggingInResumes() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();
        TrackInfo song = client.getCurrentSong();
        Phone.server.forgetSessions();
        // the report of the skipped song is the next request, answered 520
        Phone.waitUntil(() -> client.currentElapsed() > song.sortOrder);
        tab.keyPressed('#');
        RenewalScreen notice = Phone.await(RenewalScreen.class);
        assertEquals("Tu sesión ha caducado. Por favor, vuelve a iniciar una sesión.", Phone.field(notice, "body"));
        Phone.command(notice, "Regresar");
        SubscriptionScreen form = Phone.await(SubscriptionScreen.class);
        Phone.command(form, "Ingresar");
        Phone.await(PlayerTab.class);
        Phone.waitUntil(() -> client.getPlaying() && client.getCurrentSong() != song && client.currentElapsed() >= 1);
    }
}
