/*
 * Checks that Aceptar on the subscription screen marks the logged-in number cancelled on the test
 * server, and that the screen then shows the confirmation and drops Aceptar.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CancelSubscriptionTest {
    @Test
    public void acceptSendsTheCancelRequestWithTheSessionAndConfirms() throws Exception {
        PlayerTab tab = Phone.playing();
        Phone.command(tab, "Subscripción");
        CancelSubscriptionScreen screen = Phone.await(CancelSubscriptionScreen.class);
        // Checking first that the number is not cancelled shows that the later check comes from
        // this request.
        assertFalse(Phone.server.isCancelled(Phone.NUMBER));
        Phone.command(screen, "Aceptar");
        Phone.waitUntil(() -> ((String) Phone.field(screen, "body")).startsWith("La solicitud para cancelar tu suscripcion"));
        assertFalse(Phone.hasCommand(screen, "Aceptar"));
        assertTrue(Phone.server.isCancelled(Phone.NUMBER));
    }
}
