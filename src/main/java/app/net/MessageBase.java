/*
 * Base for messages encoded with CodedInput and CodedOutput. Subclasses supply field parsing,
 * writing and size computation, and this class wraps them for byte arrays.
 */
package app.net;

import java.io.IOException;

public abstract class MessageBase {
    public abstract int getCachedSize();// 最近一次计算出的序列化长度

    public abstract MessageBase mergeFrom(CodedInput input);// 从输入中解析字段并写入当前消息

    public abstract void writeTo(CodedOutput output) throws IOException;// 将已设置的字段序列化写入输出

    public abstract int getSerializedSize();// 计算已设置字段的序列化长度

    /**
     * A null array throws NullPointerException at bytes.length.
     */
    public MessageBase mergeFrom(byte[] bytes) {
        return mergeFrom(bytes, 0, bytes.length);
    }

    public MessageBase mergeFrom(byte[] bytes, int offset, int length) {
        try {
            // 下面的调用未声明该受检异常，这里让编译器允许捕获它
            if (false) {
                throw (InvalidMessageException) null;
            }
            CodedInput input = CodedInput.newInstance(bytes, offset, length);
            mergeFrom(input);
            // Requires that parsing stopped on a zero tag, which is what the subclass mergeFrom
            // returns on at a normal end.
            input.checkLastTag(0);
            return this;
        } catch (InvalidMessageException e) {
            // sneakyThrow never returns. The throw only satisfies flow analysis, and the checked
            // exception escapes undeclared.
            throw MessageBase.<RuntimeException>sneakyThrow(e);
        } catch (IOException e) {
            throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).");
        }
    }

    /**
     * Returning false makes TrackingMessage.mergeFrom stop early.
     */
    protected boolean parseUnknownField(CodedInput input, int tag) {
        return input.skipField(tag);
    }

    public void writeTo(byte[] bytes, int offset, int length) {
        try {
            CodedOutput output = CodedOutput.newInstance(bytes, offset, length);
            writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");
        }
    }

    /**
     * The array is sized exactly to getSerializedSize, and checkNoSpaceLeft in writeTo confirms
     * the writer filled it.
     */
    public byte[] toByteArray() {
        int serializedSize = getSerializedSize();
        byte[] bytes = new byte[serializedSize];
        writeTo(bytes, 0, serializedSize);
        return bytes;
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
