// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

/** Marker for the registry types named by registry keys (Registries). */
public interface Registry<T> {
}
