// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    // Host-internal: builds the client-side menu from the extra data the server wrote.
    public T standinCreate(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        return this.factory.create(containerId, inventory, extraData);
    }
}
