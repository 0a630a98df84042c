// Stand-in for Minecraft's PacketByteBuf (class_2540): wraps a netty ByteBuf and writes UUIDs as two
// longs, strings and byte arrays with a VarInt length, as Minecraft does.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    /** A copy of the readable bytes, as a packet crosses the connection. */
    public class_2540 copy() {
        byte[] bytes = new byte[parent.readableBytes()];
        parent.getBytes(parent.readerIndex(), bytes);
        return new class_2540(Unpooled.wrappedBuffer(bytes));
    }

    public int readInt() {
        return parent.readInt();
    }

    public class_2540 writeInt(int value) {
        parent.writeInt(value);
        return this;
    }

    public UUID method_10790() {
        return new UUID(parent.readLong(), parent.readLong());
    }

    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public byte[] method_10795() {
        // The length is not checked here; Minecraft rejects one larger than the readable bytes.
        byte[] bytes = new byte[readVarInt()];
        parent.readBytes(bytes);
        return bytes;
    }

    public class_2540 method_10813(byte[] bytes) {
        writeVarInt(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return new String(method_10795(), StandardCharsets.UTF_8);
    }

    public class_2540 method_10814(String string) {
        return method_10813(string.getBytes(StandardCharsets.UTF_8));
    }

    private int readVarInt() {
        int value = 0;
        // There is no limit here, unlike Minecraft, which throws once a VarInt runs past five
        // bytes.
        for (int shift = 0; ; shift += 7) {
            byte b = parent.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
    }
}
