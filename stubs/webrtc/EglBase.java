// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// an EGL context holder without any EGL context.
package org.webrtc;

public interface EglBase {
    interface EglConnection {
        void release();
    }

    static EglBase create() {
        return new EglBase() {
            private boolean released;

            @Override
            public void release() {
                if (released) throw new RuntimeException("EGL context already released");
                released = true;
            }
        };
    }

    void release();
}
