/*
 * Key 3 on the player tab opens the rating screen at row 3, and Seleccionar sets the song's rank
 * to 3 and returns to the same tab. After a skip, that song's report carries rating 3, and an
 * unrateable song gets no rating screen and no Calificar.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.garremex.client.MClient;

import org.junit.Test;

public class RatingTest {
    @Test
    public void digitKeyRatesTheSongAndItsReportCarriesTheRank() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();
        TrackInfo first = client.getCurrentSong();

        tab.keyPressed('3');
        RatingScreen rating = Phone.await(RatingScreen.class);
        assertEquals(3, ((ItemList) Phone.field(rating, "ratingList")).getCurrentId());
        Phone.command(rating, "Seleccionar");
        assertSame(tab, Phone.await(PlayerTab.class));
        assertEquals(3, first.rank);

        Phone.skip(tab);
        assertEquals("3", Phone.reportOf(first).get("rating"));

        // the third song of the catalog is not rateable: no rating screen opens
        Phone.skip(tab);
        assertEquals("Sin respuesta", client.getCurrentSong().title);
        tab.keyPressed('3');
        // The 300 ms pause gives a rating screen time to appear; the tab still being current shows
        // none did.
        Phone.pause(300);
        assertSame(tab, Phone.current());
        assertFalse(Phone.hasCommand(tab, "Calificar"));
    }
}
