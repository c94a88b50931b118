/*
 * Opens Ayuda from the player tab and waits for the topics. Two downs and an up select the second
 * topic, which opens with its title and text, then Regresar leads back through the same help
 * screen to the same tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpListsTheServersTopicsAndOpensOne() throws Exception {
        PlayerTab tab = Phone.playing();
        Phone.command(tab, "Ayuda");
        HelpScreen help = Phone.await(HelpScreen.class);
        // The test waits for helpList to be set before reading the topics from it.
        Phone.waitUntil(() -> Phone.field(help, "helpList") != null);
        ItemList topics = (ItemList) Phone.field(help, "helpList");
        assertEquals("Cómo escuchar", topics.getItemText(topics.getCurrentId()));

        // down moves to the next topic, up back
        help.keyPressed(-2);
        help.keyPressed(-2);
        help.keyPressed(-1);
        assertEquals("Teclas", topics.getItemText(topics.getCurrentId()));
        Phone.command(help, "Ver");
        BackScreen topic = Phone.await(BackScreen.class);
        assertEquals("Teclas", Phone.field(topic, "title"));
        assertEquals("0 pausa y reproduce\n# siguiente canción\n* silencio\n1 a 5 califica la canción",
                Phone.field(topic, "body"));
        Phone.command(topic, "Regresar");
        // assertSame shows Regresar returns to the existing help screen, not a new one.
        assertSame(help, Phone.await(HelpScreen.class));
        Phone.command(help, "Regresar");
        assertSame(tab, Phone.await(PlayerTab.class));
    }
}
