// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

/** A growable heap byte buffer with the game's extra encodings (var-ints, UTF-8 strings, block positions). */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    /** Starts with a copy of the source's readable bytes. */
    public FriendlyByteBuf(ByteBuf source) {
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(64, source.readableBytes()), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    /** writeVarInt: 7 bits per byte, low bits first, high bit set while more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf: var-int byte length, then the UTF-8 bytes. */
    public FriendlyByteBuf m_130070_(String string) {
        if (string.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int length = m_130242_();
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > readableBytes()) {
            throw new IllegalStateException("Bad string length " + length + " (" + readableBytes() + " bytes readable)");
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** writeBlockPos: the three coordinates as ints. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeInt(pos.m_123341_());
        writeInt(pos.m_123342_());
        writeInt(pos.m_123343_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        int x = readInt();
        int y = readInt();
        int z = readInt();
        return new BlockPos(x, y, z);
    }
}
