package app.net;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A command frame: name, id, flags and data, each string and the data behind its length.
 */
public abstract class CommandBase {
    private byte[] command = new byte[0];
    private byte[] id = new byte[0];
    private int flags;
    private byte[] data = new byte[0];

    /**
     * Null data is kept as empty.
     */
    public void setCommand(String name, byte[] data) {
        this.command = name.getBytes(StandardCharsets.UTF_8);
        this.data = data == null ? new byte[0] : data;
    }

    public void setId(String id) {
        this.id = id.getBytes(StandardCharsets.UTF_8);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The buffer needs at least getEncodedLength() bytes left, or put throws
     * BufferOverflowException.
     */
    ByteBuffer encode(ByteBuffer buffer) {
        buffer.putShort((short) command.length).put(command);
        buffer.putShort((short) id.length).put(id);
        buffer.putInt(flags);
        buffer.putInt(data.length).put(data);
        return buffer;
    }

    public int getEncodedLength() {
        // Must match encode. "ping" with id "1" and no data gives 2 + 4 + 2 + 1 + 4 + 4 + 0 = 17.
        return 2 + command.length + 2 + id.length + 4 + 4 + data.length;
    }
}
