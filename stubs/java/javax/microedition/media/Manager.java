package javax.microedition.media;

import standin.WavPlayer;

/**
 * Stand-in for the audio device (stubs/): MicroEmulator's own Manager gives no player for a URL.
 * It stands before the MicroEmulator jar on the classpath and hands out players that read a WAV
 * over HTTP and run its media time at real speed. No sound is made: these machines have no audio
 * device.
 */
public final class Manager {
    /** The protocols the stand-in plays for a content type: HTTP for WAV only. */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || contentType.equals("audio/x-wav")) {
            return new String[] { "http" };
        }
        return new String[0];
    }

    public static Player createPlayer(String locator) throws MediaException {
        if (locator == null || !locator.startsWith("http://")) {
            throw new MediaException("unsupported locator " + locator);
        }
        return new WavPlayer(locator);
    }
}
