// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.eventbus.api;

/** Listeners run from NORMAL to LOWEST. */
public enum EventPriority {
    NORMAL,
    LOWEST
}
