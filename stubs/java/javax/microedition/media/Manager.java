/*
 * STAND-IN for the phone's audio device: not MicroEmulator's MMAPI Manager, which reports no
 * content type and needs an audio line this machine does not have. It goes ahead of the emulator's
 * classes on the class path. It takes WAV audio, reads the track, and records what it started and
 * stopped (stubs.DeviceLog) instead of playing it.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import stubs.DeviceLog;

public final class Manager {
    private static final String[] TYPES = { "audio/x-wav" };

    private Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        // MMAPI returns every supported type when the protocol is null; this stub returns an empty
        // array for null.
        return "http".equals(protocol) ? (String[]) TYPES.clone() : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputStream in = new URL(locator).openStream();
        try {
            return createPlayer(in, TYPES[0], locator);
        } finally {
            in.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return createPlayer(stream, type, "stream");
    }

    private static Player createPlayer(InputStream stream, String type, String source)
            throws IOException, MediaException {
        if (stream == null || !TYPES[0].equals(type)) {
            throw new MediaException("cannot play " + type + " from " + source);
        }
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            track.write(buffer, 0, n);
        }
        return new TrackPlayer(type, source + " " + track.size() + " bytes");
    }

    private static final class TrackPlayer implements Player {
        private final String type;
        private final String track;
        private int state = UNREALIZED;

        TrackPlayer(String type, String track) {
            this.type = type;
            this.track = track;
        }

        public void realize() {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        /**
         * MMAPI throws IllegalStateException on a closed player; this stub never checks for
         * CLOSED, so prefetch or start reopens it.
         */
        public void prefetch() {
            realize();
            state = PREFETCHED;
        }

        public void start() {
            prefetch();
            state = STARTED;
            DeviceLog.record("PLAY started " + type + " " + track);
        }

        public void stop() {
            if (state == STARTED) {
                state = PREFETCHED;
                DeviceLog.record("PLAY stopped " + track);
            }
        }

        public void deallocate() {
        }

        public void close() {
            stop();
            state = CLOSED;
        }

        /**
         * Returns 0 without seeking; MMAPI sets the position and returns the time actually set.
         */
        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return type;
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control getControl(String name) {
            return null;
        }

        public Control[] getControls() {
            return new Control[0];
        }
    }
}
