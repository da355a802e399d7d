package app.net;

import java.nio.charset.StandardCharsets;

/**
 * Reads the protobuf wire format from a byte array slice through a ByteArrayReader. Malformed input
 * throws InvalidMessageException, which the methods do not declare (MessageBase.mergeFrom catches
 * it).
 */
public final class CodedInput {
    private final ByteArrayReader reader = new ByteArrayReader();
    /** Absolute position where the message being read ends. */
    private int limit;
    private int lastTag;

    public static CodedInput newInstance(byte[] bytes, int offset, int length) {
        CodedInput input = new CodedInput();
        input.reader.reset(bytes, offset, length);
        // limit is absolute, like the reader's position: offset 10 and length 5 give limit 15.
        input.limit = offset + length;
        return input;
    }

    private static RuntimeException invalid(String message) {
        return MessageBase.<RuntimeException>sneakyThrow(new InvalidMessageException(message));
    }

    private byte readRawByte() {
        if (reader.getPosition() >= limit) throw invalid("truncated message");
        byte b = reader.getBuffer()[reader.getPosition()];
        reader.skip(1);
        return b;
    }

    private long readRawVarint() {
        long result = 0;
        // At most ten bytes (shifts 0 to 63). Bytes 0xAC 0x02 give 44 | 2 << 7 = 300.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw invalid("malformed varint");
    }

    private int readLength() {
        long length = readRawVarint();
        // Checked against what is left of the current message, so a nested length cannot run past
        // its parent. A ten-byte varint can decode negative, and that is rejected too.
        if (length < 0 || length > limit - reader.getPosition()) throw invalid("truncated message");
        return (int) length;
    }

    /**
     * Returns 0 at the end of the message.
     */
    public int readTag() {
        if (reader.getPosition() >= limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = (int) readRawVarint();
        // Field number 0 is not allowed; it would be confused with the 0 that marks the end.
        if (lastTag >>> 3 == 0) throw invalid("invalid tag");
        return lastTag;
    }

    public void checkLastTag(int value) {
        if (lastTag != value) throw invalid("end-group tag did not match");
    }

    public String readString() {
        int length = readLength();
        // Malformed UTF-8 is replaced, not rejected.
        String s = new String(reader.getBuffer(), reader.getPosition(), length, StandardCharsets.UTF_8);
        reader.skip(length);
        return s;
    }

    /**
     * The enum is a varint, its ordinal; an unknown one reads as UNKNOWN.
     */
    public MessageType readEnum() {
        long ordinal = readRawVarint();
        // Negative or out-of-range ordinals read as UNKNOWN instead of throwing.
        return ordinal >= 0 && ordinal < MessageType.values().length ? MessageType.values()[(int) ordinal] : MessageType.UNKNOWN;
    }

    public void readMessage(MessageBase message) {
        int length = readLength();
        // Narrows limit to the nested message's end, so mergeFrom sees tag 0 there. Restoring
        // outer afterwards resumes the parent.
        int outer = limit;
        limit = reader.getPosition() + length;
        message.mergeFrom(this);
        // The nested message must have ended by reaching its limit, not on a group tag.
        checkLastTag(0);
        limit = outer;
    }

    /**
     * Skips the field of this tag; false for a group tag, which ends the message.
     */
    public boolean skipField(int tag) {
        // Wire types: 0 varint, 1 eight bytes, 2 length-delimited, 5 four bytes. Groups (3, 4) and
        // 6, 7 return false.
        switch (tag & 7) {
            case 0:
                readRawVarint();
                return true;
            case 1:
                skipRaw(8);
                return true;
            case 2:
                skipRaw(readLength());
                return true;
            case 5:
                skipRaw(4);
                return true;
            default:
                return false;
        }
    }

    private void skipRaw(int length) {
        // Lengths come from readLength or are 8 and 4, so they are never negative.
        if (length > limit - reader.getPosition()) throw invalid("truncated message");
        reader.skip(length);
    }
}
