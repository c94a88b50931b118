package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garremex.client.MClient;

import org.junit.Test;

public class LicenceTest {
    @Test
    public void licenceMustBeAcceptedOnceThenStartsGoThroughSplashToLogin() throws Exception {
        MClient first = Phone.start();
        Phone.command(Phone.await(LicenseScreen.class), "Cancelar");
        Phone.waitUntil(() -> Phone.ended(first));

        MClient second = Phone.restart();
        LicenseScreen licence = Phone.await(LicenseScreen.class);
        assertTrue(MClient.licence.startsWith("LICENCIA DE USO"));
        assertEquals(17, MClient.licence.split("\n", -1).length - 1);
        assertFalse(MClient.licence.contains("null"));
        Phone.command(licence, "Aceptar");
        // the splash moves on by itself after its 4 seconds
        Phone.await(SplashCanvas.class);
        Phone.command(Phone.await(SubscriptionScreen.class), "Salir");
        Phone.waitUntil(() -> Phone.ended(second));

        Phone.restart();
        Phone.command(Phone.await(SplashCanvas.class), "Continuar");
        assertTrue(Phone.hasCommand(Phone.await(SubscriptionScreen.class), "Ingresar"));
    }
}
