// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.standin.EventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
