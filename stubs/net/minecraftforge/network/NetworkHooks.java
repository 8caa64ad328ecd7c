// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    private NetworkHooks() {
    }

    /** The packet that makes a client show a newly added entity; client and server share entities here, so it just names it. */
    private record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    /**
     * Server side: a menu already open is closed, the provider makes the menu under a fresh container
     * id and it becomes the player's open menu. Client side: the menu type rebuilds its menu from the
     * extra data (the position), the two menus are linked for data sync, and the screen bound to that
     * type opens.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;

        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraData.m_130064_(pos);
        MenuType<?> type = menu.m_6772_();
        AbstractContainerMenu clientMenu = type.standinCreate(id, player.m_150109_(), extraData);
        menu.standinLink(clientMenu);
        MenuScreens.standinCreate(type, clientMenu, player.m_150109_(), containerSupplier.m_5446_());
    }
}
