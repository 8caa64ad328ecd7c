// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * The client's own player. It shares the server player's Inventory object (the single-player game
 * keeps both in step) and follows the server player's level, position and rotation each tick.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final List<String> messages = new ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.f_36093_ = serverPlayer.m_150109_();
        this.f_36095_ = new InventoryMenu(this.f_36093_, false, this);
        this.f_36096_ = this.f_36095_;
        standinFollow(serverPlayer);
    }

    /** displayClientMessage: shown on the client (printed) */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String text = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(text);
        System.out.println(text);
    }

    /** closeContainer: the server closes its menu, the client drops its menu and screen */
    @Override
    public void m_6915_() {
        serverPlayer.m_6915_();
        this.f_36096_ = this.f_36095_;
        minecraft.m_91152_(null);
    }

    /** host-internal: follows the server player's position and rotation */
    public void standinFollow(ServerPlayer sp) {
        this.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
    }

    /** host-internal: the client menu now open */
    public void standinSetContainerMenu(AbstractContainerMenu menu) {
        this.f_36096_ = menu;
    }
}
