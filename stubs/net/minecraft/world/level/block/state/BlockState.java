// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    /** Host-internal: the definition of a block's states (every combination, made once). */
    public static StateDefinition<Block, BlockState> standinDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        return builder.standinBuild(BlockState::new);
    }

    public Block m_60734_() { return owner; }

    public boolean m_60713_(Block block) { return owner == block; }

    public boolean m_60795_() { return owner instanceof AirBlock; }

    /** canHarvestBlock (Forge): the stand-in has no tool tiers, so only a block that needs no special tool. */
    public boolean canHarvestBlock(net.minecraft.world.level.BlockGetter level, BlockPos pos, Player player) {
        return !owner.standinProperties().standinRequiresCorrectTool();
    }

    /** canBeReplaced: air and replaceable blocks (light) give way to a placed block. */
    public boolean m_247087_() { return m_60795_() || owner.standinProperties().standinIsReplaceable(); }

    /**
     * Ignores the context and answers as the plain canBeReplaced does. The public class also
     * refuses when the item being placed is this block's own item, but here any replaceable block
     * gives way.
     */
    public boolean m_60629_(BlockPlaceContext context) { return m_247087_(); }

    /** isSolid: a block with collision that is not replaceable. */
    public boolean m_280296_() {
        return !m_60795_() && owner.standinProperties().standinHasCollision() && !owner.standinProperties().standinIsReplaceable();
    }

    /** isFaceSturdy: the stand-in's solid blocks are full cubes. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) { return m_280296_(); }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }

    public boolean m_155947_() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public boolean hasProperty(Property<?> property) { return m_61138_(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.m_61709_().cast(v));
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return this;
        if (!property.m_6908_().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return definition.standinLookup(m);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(owner.standinId()).append('}');
        if (!values.isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Property p = e.getKey();
                parts.add(p.m_61708_() + "=" + p.m_6940_((Comparable) e.getValue()));
            }
            sb.append('[').append(String.join(",", parts)).append(']');
        }
        return sb.toString();
    }
}
