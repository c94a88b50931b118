/*
 * Opens Acerca de from the player tab and checks that the about text names the subscribed number,
 * the version and the total memory, and ends with the client description.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsTheNumberVersionAndMessage() throws Exception {
        PlayerTab tab = Phone.playing();
        Phone.command(tab, "Acerca de");
        BackScreen about = Phone.await(BackScreen.class);
        String text = (String) Phone.field(about, "body");
        assertTrue(text, text.contains("Suscripción vigente para: " + Phone.NUMBER));
        assertTrue(text, text.contains("Versión: v1.0.es"));
        assertTrue(text, text.contains("Memoria total: "));
        assertTrue(text, text.endsWith("Cliente de radio musical para teléfonos celulares."));
    }
}
