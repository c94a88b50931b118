package unnamed;

import com.garremex.client.MClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import standin.ApiServer;
import standin.Launcher;

/**
 * Test helper: starts the API server stand-in and the MIDlet headless in MicroEmulator, as the
 * start command does, and drives the screens through their own keyPressed and commandAction.
 */
final class Phone {
    /**
     * Ten digits; login types this number and the server marks it paid.
     */
    static final String NUMBER = "5512345678";
    static ApiServer server;

    static MClient start() throws Exception {
        String jad = System.getProperty("jad.file");
        // The port is read from the same JAD the MIDlet starts with, so both use it.
        server = ApiServer.start(Launcher.apiPort(jad));
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "com.garremex.client.MClient" });
        // Both checks are needed: the instance appears before it has taken its display.
        waitUntil(() -> MClient.getInstance() != null && shown(MClient.getInstance()));
        return MClient.getInstance();
    }

    /** Starts the MIDlet again in the same host, as a user's next start does. */
    static MClient restart() throws Exception {
        MClient old = MClient.getInstance();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil(() -> MClient.getInstance() != old && shown(MClient.getInstance()));
        return MClient.getInstance();
    }

    /** Whether the MIDlet has taken its display; asking for it before then gives the test its own. */
    private static boolean shown(MClient client) {
        return MIDletBridge.getMIDletAccess(client).getDisplayAccess() != null;
    }

    /** Whether the MIDlet has told its host that it ended. */
    static boolean ended(MClient client) {
        try {
            // There is no public ended flag, so the private destroyed field of MIDlet is read.
            Field destroyed = MIDlet.class.getDeclaredField("destroyed");
            destroyed.setAccessible(true);
            return destroyed.getBoolean(client);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Displayable current() {
        return Display.getDisplay(MClient.getInstance()).getCurrent();
    }

    static <T> T await(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(BooleanSupplier condition) {
        // Polls every 50 ms for at most 30 s. A timeout names the screen on show.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current());
            }
            pause(50);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of a screen or of the client, read as the screen itself holds it. */
    static Object field(Object owner, String name) {
        // Walks up the superclasses, because getDeclaredField sees only a class's own fields.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The last report the server received for a song, waiting for it. */
    static Map<String, String> reportOf(TrackInfo song) {
        // The array carries the match out of the lambda. The last match wins, so a later report
        // for the song replaces an earlier one.
        Map<String, String>[] found = new Map[1];
        waitUntil(() -> {
            for (Map<String, String> report : server.reports()) {
                if (report.get("tid").equals(song.trackId)) {
                    found[0] = report;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the song has played past its skip delay, then presses # on the player tab. */
    static void skip(PlayerTab tab) {
        MClient client = MClient.getInstance();
        TrackInfo song = client.getCurrentSong();
        // The # key is refused before the threshold, so pressing it earlier would not move on.
        waitUntil(() -> client.currentElapsed() > song.skipThreshold);
        tab.keyPressed('#');
        // The current song can be null between songs, so both conditions are checked.
        waitUntil(() -> client.getCurrentSong() != song && client.getCurrentSong() != null);
    }

    static boolean hasCommand(Displayable d, String label) {
        return find(d, label) != null;
    }

    /**
     * Presses the command with this label through the listener the screen has, once the screen
     * has both, as a person waits for the soft-key label to appear.
     */
    static void command(Displayable d, String label) throws Exception {
        // The listener and commands are read from Displayable by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        // One-element arrays carry the found command and listener out of the lambda.
        Command[] c = new Command[1];
        CommandListener[] listener = new CommandListener[1];
        waitUntil(() -> {
            try {
                return (c[0] = find(d, label)) != null && (listener[0] = (CommandListener) m.invoke(d)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Runs on the test's thread, not the display's.
        listener[0].commandAction(c[0], d);
    }

    private static Command find(Displayable d, String label) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            for (Object c : (Vector) m.invoke(d)) {
                // The label must match exactly; the first match wins.
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Accepts the licence, leaves the splash and logs in with the number. */
    static SubscriptionScreen toLogin() throws Exception {
        command(await(LicenseScreen.class), "Aceptar");
        command(await(SplashCanvas.class), "Continuar");
        return await(SubscriptionScreen.class);
    }

    static void type(SubscriptionScreen form, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            form.keyPressed(digits.charAt(i));
        }
    }

    /** From a first start: accepts the licence and logs in with a line marked paid. */
    static void login() throws Exception {
        // The line is marked paid before login, so the server accepts NUMBER.
        server.markPaid(NUMBER);
        SubscriptionScreen form = toLogin();
        type(form, NUMBER);
        command(form, "Ingresar");
    }

    /** Starts, logs in with a line marked paid and waits for the first song to play. */
    static PlayerTab playing() throws Exception {
        MClient client = start();
        login();
        PlayerTab tab = await(PlayerTab.class);
        // Elapsed of at least 1 shows the song really plays, not just that the tab is shown.
        waitUntil(() -> client.currentElapsed() >= 1);
        return tab;
    }
}
