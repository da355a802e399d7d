/*
 * Serializes protobuf wire-format fields into a fixed slice of a caller's byte array. Each write
 * method has a static compute method that returns how many bytes it will write, so a caller sums
 * these to size the slice, writes the fields, then calls checkNoSpaceLeft to confirm the slice was
 * filled exactly. A nested message is written as tag, length from getSerializedSize, then its own
 * writeTo into this same output. Writing past the slice throws IOException.
 */
package app.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the protobuf wire format into a byte array slice.
 */
public final class CodedOutput {
    private final byte[] buffer;
    /**
     * Next index to write; starts at offset and only grows.
     */
    private int position;
    /**
     * Exclusive end of the slice, offset + length.
     */
    private final int limit;

    private CodedOutput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedOutput newInstance(byte[] buffer, int offset, int length) {
        return new CodedOutput(buffer, offset, length);
    }

    private void writeRawByte(int b) throws IOException {
        // Position grows by one per byte, so reaching limit exactly is enough to stop an overrun.
        if (position == limit) throw new IOException("out of space");
        buffer[position++] = (byte) b;
    }

    /**
     * Low seven bits first, high bit set on every byte but the last; 300 becomes 0xAC 0x02. The
     * unsigned shift makes a negative int end after five bytes.
     */
    private void writeRawVarint(int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            writeRawByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte(value);
    }

    /**
     * Field 1 with wire type 2 gives tag 10.
     */
    private void writeTag(int field, int wireType) throws IOException {
        writeRawVarint(field << 3 | wireType);
    }

    /**
     * Must count exactly the bytes writeRawVarint emits: 127 takes 1, 300 takes 2.
     */
    static int computeVarintSize(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /**
     * Tag, length prefix and payload: field 1 with 5 bytes needs 1 + 1 + 5 = 7.
     */
    private static int computeLengthDelimitedSize(int field, int length) {
        return computeVarintSize(field << 3) + computeVarintSize(length) + length;
    }

    public void writeString(int field, String value) throws IOException {
        // The prefix is the UTF-8 byte count, not the char count.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeTag(field, 2);
        writeRawVarint(bytes.length);
        for (byte b : bytes) writeRawByte(b);
    }

    public static int computeStringSize(int field, String value) {
        return computeLengthDelimitedSize(field, value.getBytes(StandardCharsets.UTF_8).length);
    }

    /**
     * Writes the enum as a varint field, its ordinal.
     */
    public void writeEnum(int field, MessageType value) throws IOException {
        writeTag(field, 0);
        // Reordering MessageType changes the written values; CodedInput.readEnum maps the same
        // ordinals back.
        writeRawVarint(value.ordinal());
    }

    public static int computeEnumSize(int field, MessageType value) {
        return computeVarintSize(field << 3) + computeVarintSize(value.ordinal());
    }

    public void writeMessage(int field, MessageBase value) throws IOException {
        writeTag(field, 2);
        // getSerializedSize must equal the bytes writeTo then writes, or the prefix misframes the
        // field.
        writeRawVarint(value.getSerializedSize());
        value.writeTo(this);
    }

    public static int computeMessageSize(int field, MessageBase value) {
        return computeLengthDelimitedSize(field, value.getSerializedSize());
    }

    public void checkNoSpaceLeft() {
        // Throws unless every byte of the slice was written.
        if (position != limit) throw new IllegalStateException("Did not write as much data as expected.");
    }
}
