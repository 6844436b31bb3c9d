// Stand-in for Minecraft's PacketByteBuf: each string as its byte length and its UTF-8 bytes on a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return buf.readCharSequence(buf.readInt(), StandardCharsets.UTF_8).toString();
    }

    public boolean isReadable() {
        return buf.isReadable();
    }

    /** The bytes as they cross the connection, read back as a new buffer on the other side. */
    class_2540 sent() {
        return new class_2540(Unpooled.wrappedBuffer(ByteBufUtil.getBytes(buf)));
    }
}
