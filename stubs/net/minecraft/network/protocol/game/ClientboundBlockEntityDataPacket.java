// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag, taken when the packet is made, with its position. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** create */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_5995_());
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return m_195640_(blockEntity);
    }
}
