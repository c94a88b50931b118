/*
 * Implements the MMAPI Player over a WAV fetched whole during realize, whose duration comes from
 * the header, with media time taken from the wall clock while STARTED and a daemon thread for each
 * start that sends END_OF_MEDIA unless a later stop, close or start has bumped run.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The audio device stand-in's player (stubs/): reads a WAV over HTTP when realized, takes its
 * length from the header, and runs media time at real speed while started, sending the MMAPI
 * events. It makes no sound.
 */
public final class WavPlayer implements Player, VolumeControl {
    private final String locator;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long position = 0;
    private long startedAt = 0;
    private int run = 0;
    private int level = 100;
    private boolean muted = false;

    public WavPlayer(String locator) {
        this.locator = locator;
    }

    public void realize() throws MediaException {
        synchronized (this) {
            if (state != UNREALIZED) {
                return;
            }
        }
        long micros;
        try {
            InputStream in = new URL(locator).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            micros = wavLength(out.toByteArray());
        } catch (IOException e) {
            throw new MediaException("cannot read " + locator + ": " + e.getMessage());
        }
        synchronized (this) {
            duration = micros;
            state = REALIZED;
        }
    }

    /** Microseconds of sound in a WAV file: its data size over its byte rate. */
    static long wavLength(byte[] wav) throws MediaException {
        if (wav.length < 44 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE")) {
            throw new MediaException("not a WAV file");
        }
        long byteRate = 0;
        for (int at = 12; at + 8 <= wav.length;) {
            String id = new String(wav, at, 4);
            long size = le(wav, at + 4);
            if (id.equals("fmt ")) {
                byteRate = le(wav, at + 16);
            } else if (id.equals("data") && byteRate > 0) {
                return size * 1000000L / byteRate;
            }
            at += 8 + (int) size;
        }
        throw new MediaException("WAV file without format or data");
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (long) (b[at + 3] & 0xFF) << 24;
    }

    public void prefetch() throws MediaException {
        realize();
        synchronized (this) {
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        prefetch();
        final int thisRun;
        synchronized (this) {
            if (state != PREFETCHED) {
                return;
            }
            if (position >= duration) {
                position = 0;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            thisRun = ++run;
        }
        send(PlayerListener.STARTED, new Long(position));
        Thread end = new Thread() {
            public void run() {
                while (true) {
                    long left;
                    synchronized (WavPlayer.this) {
                        if (run != thisRun || state != STARTED) {
                            return;
                        }
                        left = (duration - getMediaTime()) / 1000;
                        if (left <= 0) {
                            position = duration;
                            state = PREFETCHED;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(Math.min(left, 200));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                send(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        };
        end.setDaemon(true);
        end.start();
    }

    public void stop() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            position = getMediaTime();
            state = PREFETCHED;
            run++;
        }
        send(PlayerListener.STOPPED, new Long(position));
    }

    public void deallocate() {
        // MMAPI's deallocate also releases resources and leaves a prefetched player REALIZED; here
        // it only stops, so the state stays PREFETCHED.
        stop();
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            run++;
        }
        send(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException();
        }
        position = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        return position;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return position;
        }
        return Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public String getContentType() {
        return "audio/x-wav";
    }

    /**
     * The count is ignored, so media always plays once, whereas MMAPI repeats playback the given
     * number of times.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Events go out with no lock held, as the listener takes locks of its own. */
    private void send(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control getControl(String type) {
        return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    // VolumeControl: keeps its level; there is no device to hear it on.

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /**
     * Unlike MMAPI, no VOLUME_CHANGED event goes to listeners when the level or mute changes.
     */
    public synchronized int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }
}
