// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity implements ICapabilityProvider {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    /** Official name of f_58857_; both are kept equal. */
    protected Level level;
    protected final BlockPos f_58858_;
    /** Official name of f_58858_. */
    protected final BlockPos worldPosition;
    protected boolean f_58859_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.worldPosition = this.f_58858_;
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }

    public Level m_58904_() { return f_58857_; }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
        this.level = level;
    }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockPos getBlockPos() { return m_58899_(); }

    public BlockState m_58900_() { return blockState; }

    public BlockState getBlockState() { return m_58900_(); }

    public void m_155250_(BlockState state) { this.blockState = state; }

    /** load: the base block entity keeps no data of its own. */
    public void m_142466_(CompoundTag tag) {
    }

    /** saveAdditional: the base block entity keeps no data of its own. */
    protected void m_183515_(CompoundTag tag) {
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public CompoundTag saveWithoutMetadata() { return m_187482_(); }

    /** setChanged: the stand-in keeps no chunk to mark dirty. */
    public void m_6596_() {
    }

    public void setChanged() { m_6596_(); }

    public boolean m_58901_() { return f_58859_; }

    public void m_7651_() {
        this.f_58859_ = true;
        this.invalidateCaps();
    }

    public void m_6339_() {
        this.f_58859_ = false;
    }

    /** getUpdatePacket (official name holds the body; mod classes override either name). */
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }

    /** getUpdateTag (official name holds the body). */
    public CompoundTag getUpdateTag() { return new CompoundTag(); }

    public CompoundTag m_5995_() { return getUpdateTag(); }

    public void load(CompoundTag tag) { m_142466_(tag); }

    public void handleUpdateTag(CompoundTag tag) { this.m_142466_(tag); }

    public void onLoad() {
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
    }

    public void reviveCaps() {
    }
}
