// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
