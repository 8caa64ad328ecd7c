/*
 * Shared base for timer items. It refuses block attacks and block breaking, and offers helpers to
 * save a vortex portal's three basis vectors into a tag and read them back, plus a check whether a
 * player already owns a queued spawn. storePortalBasis writes each vector as a nested compound
 * under its TAG_PORTAL_AXIS key, and readPortalAxis reads one back by the same key, so writer and
 * reader must use matching constants.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.portal.VortexPortalPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Function;

public class TimerItemBase extends Item {
    public static final String TAG_PORTAL_AXIS_W = "VortexAxisW";
    public static final String TAG_PORTAL_AXIS_H = "VortexAxisH";
    public static final String TAG_PORTAL_AXIS_NORMAL = "VortexAxisNormal";

    public TimerItemBase(Properties properties) {
        super(properties);
    }
    
    /**
     * Timer items cannot attack (start mining) blocks.
     */
    @Override
    public boolean m_6777_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, 
                           net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return false;
    }
    
    /**
     * Prevent block breaking with timer items (they're not tools).
     */
    @Override
    public boolean onBlockStartBreak(ItemStack stack, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        // Returning true here prevents breaking blocks
        return true;
    }

    protected static void storePortalBasis(CompoundTag tag, VortexPortalPlacement placement) {
        writeVec(tag, TAG_PORTAL_AXIS_W, placement.axisW());
        writeVec(tag, TAG_PORTAL_AXIS_H, placement.axisH());
        writeVec(tag, TAG_PORTAL_AXIS_NORMAL, placement.normal());
    }

    /**
     * Returns the fallback when the key is absent; otherwise it rebuilds the Vec3 from the nested
     * X, Y and Z doubles that writeVec stored.
     */
    public static Vec3 readPortalAxis(CompoundTag tag, String key, Vec3 fallback) {
        if (!tag.m_128441_(key)) {
            return fallback;
        }
        CompoundTag vecTag = tag.m_128469_(key);
        return new Vec3(vecTag.m_128459_("X"), vecTag.m_128459_("Y"), vecTag.m_128459_("Z"));
    }

    /**
     * Whether one of a timer's scheduled vortex spawns still belongs to this player, so that a
     * second swing before the spawn does not queue another vortex.
     */
    protected static <S> boolean hasPendingSpawn(Collection<S> spawns, Function<S, ? extends Player> owner, Player player) {
        UUID playerId = player.m_20148_();
        for (S spawn : spawns) {
            // Compares UUIDs rather than object identity, so a different Player instance for the
            // same player still counts; owner must return a non-null player for every spawn.
            if (owner.apply(spawn).m_20148_().equals(playerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each axis gets its own compound, so the three vectors don't overwrite one another under the
     * shared X, Y and Z key names.
     */
    private static void writeVec(CompoundTag tag, String key, Vec3 vec) {
        CompoundTag vecTag = new CompoundTag();
        vecTag.m_128347_("X", vec.f_82479_);
        vecTag.m_128347_("Y", vec.f_82480_);
        vecTag.m_128347_("Z", vec.f_82481_);
        tag.m_128365_(key, vecTag);
    }
}
