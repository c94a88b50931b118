/*
 * Plays two songs and opens Historial. It checks that the newest is selected first and down
 * reaches the older one, and that key 4 rates that one through the rating screen before returning
 * to the history.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garremex.client.MClient;

import java.lang.reflect.Method;

import org.junit.Test;

public class HistoryTest {
    /**
     * Reads the current row through getSelectedEntry, found with getDeclaredMethod and made
     * callable with setAccessible.
     */
    private static TrackInfo selected(HistoryScreen history) throws Exception {
        Method m = HistoryScreen.class.getDeclaredMethod("getSelectedEntry");
        m.setAccessible(true);
        return (TrackInfo) m.invoke(history);
    }

    @Test
    public void historyListsPlayedSongsNewestFirstAndRatesThem() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();
        TrackInfo first = client.getCurrentSong();
        Phone.skip(tab);
        TrackInfo second = client.getCurrentSong();

        Phone.command(tab, "Historial");
        HistoryScreen history = Phone.await(HistoryScreen.class);
        // the screen takes the history on its first paint
        Phone.waitUntil(() -> Phone.field(history, "history") != null);
        // Two entries: the first song and the one reached by the skip.
        assertEquals(2, client.getHistory().size());
        assertSame(second, selected(history));
        history.keyPressed(-2);
        assertSame(first, selected(history));

        // Key '4' opens the rating screen, and fire (-5) confirms it. The rank lands on the
        // selected entry, the first song, as 4.
        history.keyPressed('4');
        RatingScreen rating = Phone.await(RatingScreen.class);
        rating.keyPressed(-5);
        assertSame(history, Phone.await(HistoryScreen.class));
        assertEquals(4, first.rank);
        Phone.command(history, "Regresar");
        assertSame(tab, Phone.await(PlayerTab.class));
    }
}
