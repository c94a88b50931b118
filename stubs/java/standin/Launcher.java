package standin;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * The start command's entry (stubs/): starts the API server stand-in on the loopback port that
 * the JAD's Garremex-API names, then the MIDlet in a MicroEmulator window. Closing the window ends
 * the JVM and with it the stand-in.
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        String jad = args[0];
        ApiServer.start(apiPort(jad));
        org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--rms", "file", "--quit",
                "--propertiesjad", jad, "com.garremex.client.MClient" });
    }

    /** The port of the JAD's Garremex-API URL. */
    public static int apiPort(String jad) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(jad);
        p.load(in);
        in.close();
        String url = p.getProperty("Garremex-API");
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).replace("/", ""));
    }
}
