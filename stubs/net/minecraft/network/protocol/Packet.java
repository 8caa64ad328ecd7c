// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.protocol;

/** A message to a listener of type T; in the stand-in packets are only carried, never serialized. */
public interface Packet<T> {
}
