// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
