package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum Relocator
 * 
 * Blank until a seed is encoded into it (Proto-Synchronizer with an Exodus Timer);
 * an encoded relocator shows its seed in the tooltip and glows.
 */
public class QuantumRelocatorItem extends Item {
    
    private static final String TAG_ENCODED_SEED = "EncodedSeed";

    public QuantumRelocatorItem(Properties properties) {
        super(properties);
    }

    // Check if this Relocator has an encoded seed
    public static boolean hasEncodedSeed(ItemStack stack) {
        // Uses the create-on-read accessor, so even a query leaves the stack with a tag.
        CompoundTag tag = stack.m_41784_();
        // An empty seed string counts as not encoded.
        return tag.m_128441_(TAG_ENCODED_SEED) && !tag.m_128461_(TAG_ENCODED_SEED).isEmpty();
    }

    // Get the encoded seed
    public static String getEncodedSeed(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Returns an empty string when no seed is stored.
        return tag.m_128461_(TAG_ENCODED_SEED);
    }

    // Encode a seed into this Relocator
    public static void encodeSeed(ItemStack stack, String seed) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_ENCODED_SEED, seed);
    }

    // Clear the encoded seed
    public static void clearSeed(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128473_(TAG_ENCODED_SEED);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (hasEncodedSeed(stack)) {
            // Active relocator with encoded seed
            String seed = getEncodedSeed(stack);
            tooltip.add(Component.m_237113_("§6  Active Quantum Relocator"));
            tooltip.add(Component.m_237113_("§7Encoded Seed: §e" + seed));
        } else {
            // Empty relocator
            tooltip.add(Component.m_237113_("§7Blank Quantum Relocator"));
            tooltip.add(Component.m_237113_("§7Use in Proto-Synchronizer with"));
            tooltip.add(Component.m_237113_("§7an Exodus Timer to encode a seed"));
        }
        // Base tooltip lines come after the seed lines.
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Glow when encoded with seed
        return hasEncodedSeed(stack);
    }
}
