// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// builds peer connections, sources and tracks. Its "signaling thread" runs the observer callbacks
// of its peer connections in order, as the real library does.
package org.webrtc;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Context context;

        InitializationOptions(Context context) {
            this.context = context;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;

            Builder(Context context) {
                this.context = context;
            }

            /**
             * The flag is ignored here, while the real library turns on its internal tracer.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;

        Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        /**
         * The options given to setOptions are never used here, while the real builder passes them
         * to the native factory.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            return new PeerConnectionFactory();
        }
    }

    private static volatile boolean initialized;

    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "signaling_thread"));

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(this, rtcConfig, observer);
    }

    /**
     * The constraints are ignored here, while the real library applies them to the new source.
     */
    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label == null ? UUID.randomUUID().toString() : label);
    }

    void post(Runnable runnable) {
        try {
            signalingThread.execute(runnable);
        } catch (RejectedExecutionException disposed) {
            // the factory was disposed: callbacks of its connections are dropped
        }
    }

    /**
     * Disposing only shuts down the callback executor here, while the real factory also frees its
     * native object.
     */
    public void dispose() {
        signalingThread.shutdown();
    }
}
