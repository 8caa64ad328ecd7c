// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Binds menu types to the screen built when such a menu opens on the client. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** register */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        ScreenConstructor<?, ?> old = SCREENS.put(type, constructor);
        if (old != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /**
     * host-internal: opens the screen bound to the menu's type (the client side of opening a menu);
     * returns it, or null when no screen is bound.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen standinCreate(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory,
                                       Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            System.out.println("[client] no screen registered for menu type " + type);
            return null;
        }
        Screen screen = constructor.create(menu, inventory, title);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.standinSetContainerMenu(menu);
            mc.m_91152_(screen);
        }
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
