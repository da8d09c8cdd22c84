// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a transceiver (one m-line of unified plan SDP).
package org.webrtc;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        private final RtpTransceiverDirection direction;
        private final List<String> streamIds;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = streamIds;
        }

        RtpTransceiverDirection getDirection() {
            return direction;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    private RtpTransceiverDirection direction;
    private RtpTransceiverDirection currentDirection;
    String mid;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.sender = new RtpSender(track);
        String id = UUID.randomUUID().toString();
        this.receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? new AudioTrack(id) : new VideoTrack(id));
        this.direction = direction;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public boolean isStopped() {
        return direction == RtpTransceiverDirection.STOPPED;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public RtpTransceiverDirection getCurrentDirection() {
        return currentDirection;
    }

    void setCurrentDirection(RtpTransceiverDirection currentDirection) {
        this.currentDirection = currentDirection;
    }

    /**
     * This always returns true, even on a stopped transceiver, while the real call returns false
     * when the native side rejects the change.
     */
    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }

    /**
     * Here stop only marks the direction STOPPED, while the real call also stops media on the
     * native side.
     */
    public void stop() {
        direction = RtpTransceiverDirection.STOPPED;
    }

    /**
     * This does nothing here, while the real transceiver frees its native object.
     */
    public void dispose() {
    }
}
