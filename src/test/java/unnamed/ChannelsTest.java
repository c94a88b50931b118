/*
 * Drives the channel list from the player tab. It opens the info of an unavailable channel,
 * refuses to play it and falls back to the mix, then tunes an available channel and returns to the
 * mix from the genre tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import org.junit.Test;

public class ChannelsTest {
    /**
     * Left (-3) on the tab opens the list. The helper puts the cursor on the first row and presses
     * down (-2) row times, so row 1 is the first channel under the group heading.
     */
    private static ChannelScreen channels(PlayerTab tab, int row) {
        tab.keyPressed(-3);
        ChannelScreen screen = Phone.await(ChannelScreen.class);
        ItemList menu = (ItemList) Phone.field(screen, "menu");
        menu.setCurrent(0);
        for (int i = 0; i < row; i++) {
            screen.keyPressed(-2);
        }
        return screen;
    }

    @Test
    public void channelsTuneShowTheirTextAndAnUnavailableOneIsRefused() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();

        // rows: the Estaciones group, then its channels; the first is the unavailable jazz one
        ChannelScreen screen = channels(tab, 1);
        Phone.command(screen, "Información");
        BackScreen info = Phone.await(BackScreen.class);
        assertEquals("Jazz suave para la noche.", Phone.field(info, "body"));
        Phone.command(info, "Regresar");
        Phone.await(ChannelScreen.class);
        Phone.command(screen, "Reproducir");
        // The refusal comes as a notice titled as unavailable, so the test waits for a BackScreen
        // instead of the player.
        Phone.waitUntil(() -> Phone.current() instanceof BackScreen);
        assertEquals("Estación no disponible", Phone.field(Phone.current(), "title"));
        Phone.command(Phone.current(), "Regresar");
        Phone.await(PlayerTab.class);
        // Elapsed of at least 1 shows the mix is really streaming again, not only that a song is
        // set.
        Phone.waitUntil(() -> client.getPlaying() && client.currentElapsed() >= 1);
        assertEquals("Mi mezcla", client.getCurrentChannelName());

        screen = channels(tab, 2);
        Phone.command(screen, "Reproducir");
        Phone.await(PlayerTab.class);
        // the new playlist comes before its first song: wait until that song plays
        Phone.waitUntil(() -> "Éxitos pop".equals(client.getCurrentChannelName()) && client.currentElapsed() >= 1);
        assertTrue(client.isChannel());
        int genre = client.getCurrentSong().genreId;
        // Every song of this channel is expected to carry a genre from 4 to 6.
        assertTrue("genre " + genre, genre >= 4 && genre <= 6);

        // Reproducir on the genre tab goes back to the mix
        tab.keyPressed(-4);
        // Right (-4) on the player tab opened the genre tab. Its Reproducir leaves the channel, so
        // isChannel turns false.
        Phone.command(Phone.await(GenreScreen.class), "Reproducir");
        Phone.waitUntil(() -> "Mi mezcla".equals(client.getCurrentChannelName()));
        assertFalse(client.isChannel());
    }
}
