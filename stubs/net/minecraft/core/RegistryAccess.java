// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

/** Access to the registries (only passed around by the mod, never asked). */
public interface RegistryAccess {
}
