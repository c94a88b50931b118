/*
 * Checks the genre tree. Collapse and expand of the Rock parent change which id follows it,
 * Seleccionar toggles Rock with its children, and after a skip the server holds the checked genres
 * while the next songs stay within them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GenresTest {
    @Test
    public void chosenGenresReachTheServerAndTheNextSongsFollowThem() throws Exception {
        PlayerTab tab = Phone.playing();
        MClient client = MClient.getInstance();
        tab.keyPressed(-4);
        GenreScreen genres = Phone.await(GenreScreen.class);
        ItemList tree = (ItemList) Phone.field(genres, "menu");

        // the first row is the Rock parent, expanded: collapse hides its children
        assertEquals(1, tree.getCurrentId());
        Phone.command(genres, "Contraer");
        genres.keyPressed(-2);
        // While Rock is collapsed, the row below it is the next top-level genre, id 4.
        assertEquals(4, tree.getCurrentId());
        genres.keyPressed(-1);
        Phone.command(genres, "Expandir");
        genres.keyPressed(-2);
        // Expanded again, the row below Rock is its first child, id 3; up then returns to Rock.
        assertEquals(3, tree.getCurrentId());
        genres.keyPressed(-1);

        // every genre starts selected, Jazz too, which has no children; selecting Rock clears it
        // with its children
        Phone.command(genres, "Seleccionar");
        // After Rock is deselected only ids 4 to 7 stay checked, and the assertion also fixes the
        // order getCheckedIds lists them in.
        assertEquals(Arrays.asList("4", "6", "5", "7"), tree.getCheckedIds());
        genres.keyPressed(-3);
        Phone.await(PlayerTab.class);
        Phone.skip(tab);
        // The set comparison ignores the order in which the server stores the chosen genres.
        Phone.waitUntil(() -> new HashSet<>(Arrays.asList("4", "5", "6", "7")).equals(Phone.server.selectedGenres(Phone.NUMBER)));
        for (int i = 0; i < 3; i++) {
            int genre = client.getCurrentSong().genreId;
            assertTrue("genre " + genre, genre >= 5 && genre <= 7);
            Phone.skip(tab);
        }
        assertFalse(client.isChannel());
    }
}
