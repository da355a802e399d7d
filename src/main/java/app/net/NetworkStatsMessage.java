/*
 * Protobuf-style message with two optional fields: an enum type as field 1 and a nested
 * TrackingMessage as field 2. Each field has a presence flag, and writeTo and getSerializedSize
 * include only fields whose flag is set. getSerializedSize stores its result in memoizedSize,
 * which getCachedSize returns. mergeFrom reads tags until it reaches tag 0 or an unknown field
 * that parseUnknownField declines.
 */
package app.net;

import java.io.IOException;

public final class NetworkStatsMessage extends MessageBase {
    private boolean hasType;
    private boolean hasPayload;

    private MessageType type = MessageType.UNKNOWN;
    private TrackingMessage payload = null;
    private int memoizedSize = -1;

    public static NetworkStatsMessage parseFrom(byte[] bytes) {
        return (NetworkStatsMessage) new NetworkStatsMessage().mergeFrom(bytes);
    }

    @Override
    public int getCachedSize() {
        // A negative value means no size has been computed yet; otherwise the value from the last
        // getSerializedSize call is returned as it stands.
        if (memoizedSize < 0) getSerializedSize();

        return memoizedSize;
    }

    @Override
    public void writeTo(CodedOutput out) throws IOException {
        if (hasType()) out.writeEnum(1, getType());

        if (hasPayload()) out.writeMessage(2, getPayload());

    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasType()) size += CodedOutput.computeEnumSize(1, getType());

        if (hasPayload()) size += CodedOutput.computeMessageSize(2, getPayload());

        memoizedSize = size;
        return size;
    }

    public MessageType getType() {
        return type;
    }

    public TrackingMessage getPayload() {
        return payload;
    }

    public NetworkStatsMessage setType(MessageType value) {
        hasType = true;
        type = value;
        return this;
    }

    @Override
    public NetworkStatsMessage mergeFrom(CodedInput in) {
        while (true) {
            // Tag = field number << 3 | wire type: 8 is field 1 varint...
            int tag = in.readTag();
            switch (tag) {
                // Tag 0 marks the end of input, so parsing stops with the fields merged so far.
                case 0:
                    return this;
                // Tag 8 is field 1 with wire type 0; 18 is field 2 with wire type 2.
                case 8:
                    setType(in.readEnum());
                    break;
                case 18:
                    TrackingMessage payloadParser = new TrackingMessage();
                    in.readMessage(payloadParser);
                    setPayload(payloadParser);
                    break;
                default:
                    // Unrecognized tags are skipped when parseUnknownField returns true; otherwise
                    // parsing ends here and keeps what was already read.
                    if (parseUnknownField(in, tag)) break;
                    return this;
            }
        }
    }

    public NetworkStatsMessage setPayload(TrackingMessage value) {
        // setType accepts any value, but here null is rejected, so a true hasPayload always comes
        // with a non-null payload.
        if (value == null) {
            throw new NullPointerException();
        }
        hasPayload = true;
        payload = value;
        return this;
    }

    public boolean hasType() {
        return hasType;
    }

    public boolean hasPayload() {
        return hasPayload;
    }
}
