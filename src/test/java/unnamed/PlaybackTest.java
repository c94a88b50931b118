package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class PlaybackTest {
    @Test
    public void songsPlayOneAfterAnotherWithPauseVolumeMuteSkipAndReports() throws Exception {
        MClient client = Phone.start();
        // the fifth song's stream is of a kind the device cannot play, the sixth's is missing
        String api = client.getServerURL();
        // Song 5 gets an rtsp address to a 3gp file and song 6 a missing file, so both fail later.
        Phone.server.setTrackFile("5", api.replace("http:", "rtsp:") + "track/5.3gp");
        Phone.server.setTrackFile("6", api + "track/missing.wav");

        // while no playlist comes, play fails; it starts a song once one comes
        Phone.server.fail("getPlayList", 503);
        Phone.login();
        PlayerTab tab = Phone.await(PlayerTab.class);
        // Fire with no playlist shows a BackScreen instead of playing.
        tab.keyPressed(-5);
        Phone.command(Phone.await(BackScreen.class), "Regresar");
        Phone.waitUntil(() -> !client.getPlaying());
        Phone.server.fail("getPlayList", 0);
        tab.keyPressed(-5);
        Phone.waitUntil(() -> client.currentElapsed() >= 1);
        TrackInfo first = client.getCurrentSong();
        assertEquals("Camino de piedra", first.title);
        assertEquals("Los Trovadores", first.artist);
        assertEquals("Caminos", first.album);
        // The report's tlength must later be at least this length of 6.
        assertEquals(6, client.currentLength());
        assertEquals("Mi mezcla", client.getCurrentChannelName());

        // pause keeps the position, play resumes from it
        tab.keyPressed('0');
        Phone.waitUntil(client::getPaused);
        int at = client.currentElapsed();
        // 1.5 s exceeds one elapsed step, so an unchanged value shows the pause holds.
        Phone.pause(1500);
        assertEquals(at, client.currentElapsed());
        tab.keyPressed('0');
        Phone.waitUntil(() -> !client.getPaused() && client.currentElapsed() > at);

        // volume steps of 16, up to 96 at most
        assertEquals(48, client.getVolume());
        // Each up adds 16 to 48: 64, 80, 96, and then 96 again at the top.
        for (int level : new int[] { 64, 80, 96, 96 }) {
            tab.keyPressed(-1);
            // each press waits until the client's loop has taken it, as it keeps one of each kind
            Phone.waitUntil(() -> client.getVolume() == level && (int) Phone.field(client, "pendingFlags") == 0);
        }
        tab.keyPressed(-2);
        // Down takes off 16, from 96 to 80.
        Phone.waitUntil(() -> client.getVolume() == 80);
        tab.keyPressed('*');
        // Mute drops the volume to 0, and unmute restores the 80 it had.
        Phone.waitUntil(() -> client.getVolume() == 0 && client.isMuted());
        tab.keyPressed('*');
        Phone.waitUntil(() -> client.getVolume() == 80 && !client.isMuted());

        // the next song is prepared while this one plays, and follows it at its end
        Phone.waitUntil(() -> Phone.field(client, "nextPlayer") != null);
        Phone.waitUntil(() -> client.getCurrentSong() != first);
        TrackInfo second = client.getCurrentSong();
        assertEquals("Luna de agosto", second.title);
        // skip is refused before the skip delay (2 s) has passed
        tab.keyPressed('#');
        // 600 ms gives a refused skip time to show; the song stays the same.
        Phone.pause(600);
        assertSame(second, client.getCurrentSong());
        Map<String, String> report = Phone.reportOf(first);
        // Report values are strings: tskipped 0 for a song that ran to its end, rating 0 when
        // unrated.
        assertEquals("0", report.get("tskipped"));
        assertTrue(Integer.parseInt(report.get("tlength")) >= 6);
        assertEquals("0", report.get("rating"));

        // past the skip delay, # moves on and the report says skipped
        Phone.skip(tab);
        assertEquals("1", Phone.reportOf(second).get("tskipped"));

        // a long artist name wraps within the room right of the labels
        TrackInfo third = client.getCurrentSong();
        Phone.waitUntil(() -> Phone.field(tab, "lastSong") == third && Phone.field(tab, "albumLines") != null);
        Vector lines = (Vector) Phone.field(tab, "artistLines");
        // Room is the tab width less 2, less 5 and less the label column.
        int room = tab.getWidth() - 2 - 5 - (int) Phone.field(tab, "labelWidth");
        assertTrue(lines.size() > 1);
        for (Object line : lines) {
            assertTrue(line + " is wider than " + room, TextUtil.boldFont.stringWidth((String) line) <= room);
        }

        // the playlist holds three songs; the fourth comes from a new one
        Playlist playlist = client.getPlaylist();
        Phone.skip(tab);
        // A new Playlist object shows that the fourth song came from a fresh request.
        assertNotSame(playlist, client.getPlaylist());
        assertEquals("Viento del sur", client.getCurrentSong().title);
        Phone.waitUntil(() -> client.currentElapsed() >= 1);
        assertFalse(client.getPaused());
        assertNotNull(client.getStatus());

        // the next two streams fail: each is passed over, and the song after them plays
        Phone.skip(tab);
        Phone.waitUntil(() -> {
            TrackInfo song = client.getCurrentSong();
            return song != null && "Motor".equals(song.title) && client.currentElapsed() >= 1;
        });
    }
}
