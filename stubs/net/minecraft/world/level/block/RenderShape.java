// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
