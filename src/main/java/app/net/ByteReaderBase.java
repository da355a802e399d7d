package app.net;

/**
 * A reader over bytes held in memory, read from a position up to a limit.
 */
public abstract class ByteReaderBase {
    /**
     * Positions are indices into getBuffer(); CodedInput reads that array directly at
     * getPosition().
     */
    public abstract int getPosition();

    public abstract int read(byte[] dst, int pos, int len);

    public abstract void skip(int len);

    public abstract void write(byte[] src, int pos, int len);

    public abstract byte[] getBuffer();

    public abstract int remaining();
}
