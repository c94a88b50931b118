/*
 * Walks the login form through four cases: a nine-digit number, an unpaid line that offers
 * renewal, a login cancelled while the server is slowed, and a good login that loads genres,
 * channels and help. A restart then logs in with the stored number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import org.junit.Test;

public class LoginTest {
    @Test
    public void loginChecksLengthAndSubscriptionThenLoadsListsAndIsRememberedAtTheNextStart() throws Exception {
        Phone.start();
        SubscriptionScreen form = Phone.toLogin();

        // Nine digits, one short of the default maxLength of 10. The notice that follows has no
        // Renovar.
        Phone.type(form, "551234567");
        Phone.command(form, "Ingresar");
        RenewalScreen notice = Phone.await(RenewalScreen.class);
        assertFalse(Phone.hasCommand(notice, "Renovar"));
        Phone.command(notice, "Regresar");
        assertSame(form, Phone.await(SubscriptionScreen.class));

        // an unpaid line: the server refuses it with 521 and the notice offers renewal
        form.keyPressed('9');
        form.keyPressed(-8);
        form.keyPressed('8');
        Phone.command(form, "Ingresar");
        notice = Phone.await(RenewalScreen.class);
        assertTrue(Phone.hasCommand(notice, "Renovar"));
        Phone.command(notice, "Regresar");

        // cancel while the login waits for the server: the form stays, showing "Cancelado"
        Phone.server.markPaid(Phone.NUMBER);
        // With a 2000 ms delay set on the server, Cancelar arrives while the login still waits for
        // its answer.
        Phone.server.setDelay(2000);
        Phone.command(Phone.await(SubscriptionScreen.class), "Ingresar");
        Phone.command(form, "Cancelar");
        Phone.waitUntil(() -> "Cancelado".equals(Phone.field(form, "statusText")));
        assertSame(form, Phone.current());

        Phone.server.setDelay(0);
        Phone.command(form, "Ingresar");
        Phone.await(PlayerTab.class);
        MClient client = MClient.getInstance();
        // After the login, the client holds at least seven genres, at least one channel group and
        // exactly three help items.
        assertTrue(client.getGenreList().size() >= 7);
        assertTrue(client.getChannelList().getGroups().hasMoreElements());
        assertEquals(3, client.getHelp().items.size());
        Phone.command(Phone.current(), "Salir");
        Phone.waitUntil(() -> Phone.ended(client));

        // the remembered number logs in by itself
        MClient next = Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Continuar");
        Phone.await(PlayerTab.class);
        Phone.waitUntil(() -> next.getCurrentSong() != null);
    }
}
