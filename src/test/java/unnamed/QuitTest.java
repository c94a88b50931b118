/*
 * Waits until the next song's player exists too, then quits from the tab. Once the MIDlet ends, it
 * checks that both the current and the next player report state 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.garremex.client.MClient;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitStopsThePlayersAndEndsTheMidlet() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();
        Phone.waitUntil(() -> Phone.field(client, "nextPlayer") != null);
        MediaPlayer current = (MediaPlayer) Phone.field(client, "currentPlayer");
        MediaPlayer next = (MediaPlayer) Phone.field(client, "nextPlayer");
        Phone.command(tab, "Salir");
        Phone.waitUntil(() -> Phone.ended(client));
        assertEquals(3, current.getState());
        assertEquals(3, next.getState());
    }
}
