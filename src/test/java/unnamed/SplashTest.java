/*
 * On the first start, the splash after Aceptar moves on to the login form by itself, at least 3.5
 * s later. Later starts skip the licence: Continuar on the splash reaches the form in under 3 s,
 * and Salir on the splash ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import org.junit.Test;

public class SplashTest {
    @Test
    public void splashLeadsToLoginAfterFourSecondsOrAtOnceAndSalirQuits() throws Exception {
        MClient first = Phone.start();
        // Timing starts before Aceptar, so the measured span also covers the licence step.
        long accepted = System.currentTimeMillis();
        Phone.command(Phone.await(LicenseScreen.class), "Aceptar");
        Phone.await(SplashCanvas.class);
        SubscriptionScreen form = Phone.await(SubscriptionScreen.class);
        assertTrue(System.currentTimeMillis() - accepted >= 3500);
        Phone.command(form, "Salir");
        Phone.waitUntil(() -> Phone.ended(first));

        MClient second = Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Continuar");
        long pressed = System.currentTimeMillis();
        form = Phone.await(SubscriptionScreen.class);
        assertTrue(System.currentTimeMillis() - pressed < 3000);
        Phone.command(form, "Salir");
        Phone.waitUntil(() -> Phone.ended(second));

        MClient third = Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Salir");
        Phone.waitUntil(() -> Phone.ended(third));
    }
}
