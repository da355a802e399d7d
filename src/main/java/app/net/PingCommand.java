/*
 * PING command with id "0" and no flags; with empty data it encodes nothing and reports zero
 * length, otherwise CommandBase does the work.
 */
package app.net;

import java.nio.ByteBuffer;

public final class PingCommand extends CommandBase {
    public PingCommand() {
        setCommand("PING", null);
        setId("0");
        setFlags(0);
    }

    @Override
    ByteBuffer encode(ByteBuffer byteBuffer) {
        if (getData().length == 0) return byteBuffer;

        return super.encode(byteBuffer);
    }

    @Override
    public int getEncodedLength() {
        if (getData().length == 0) return 0;

        return super.getEncodedLength();
    }
}
