// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_) {
}
