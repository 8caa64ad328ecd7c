// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
