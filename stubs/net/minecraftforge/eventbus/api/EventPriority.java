// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
