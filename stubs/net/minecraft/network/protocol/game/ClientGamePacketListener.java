// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
