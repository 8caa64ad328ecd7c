// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("IEnergyStorage");
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler");
}
