// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client of the single-player game run in the same process as the server: one local player,
 * the level it is in, the open screen, sounds (remembered, not played) and the renderers (nothing is
 * drawn).
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();

    private final ServerPlayer serverPlayer;
    private final Window window = new Window(1280, 720, 2);
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = ResourceManager.standinClasspath("assets");
    private final EntityRenderDispatcher entityRenderDispatcher;
    private GuiGraphics lastHud = new GuiGraphics();
    private long clientTicks;

    private Minecraft(MinecraftServer server, ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.f_91073_ = new ClientLevel((ServerLevel) serverPlayer.m_9236_());
        this.f_91074_ = new LocalPlayer(this, this.f_91073_, serverPlayer);
        this.entityRenderDispatcher = new EntityRenderDispatcher();
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * host-internal: starts the client for the logged-in server player (idempotent: returns the
     * running client). Renderers are built here, as at the game's first resource load.
     */
    public static synchronized Minecraft standinStart(MinecraftServer server, ServerPlayer serverPlayer) {
        if (instance != null) {
            return instance;
        }
        instance = new Minecraft(server, serverPlayer);
        instance.entityRenderDispatcher.standinBuild();
        return instance;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.standinInit(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /**
     * host-internal: one client tick: follow the server player (level, position), ClientTickEvent
     * START, screen tick, sounds, block-entity tickers and entity copies on the client side,
     * ClientTickEvent END, then one frame: HUD overlays (RenderGuiOverlayEvent.Post) and the open
     * screen.
     */
    public void standinTick() {
        followServerPlayer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        soundManager.standinTick();
        f_91073_.standinTickBlockEntities();
        f_91073_.standinTickEntities(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        clientTicks++;
        standinRenderFrame();
    }

    /** host-internal: one frame of the GUI: HUD overlays, then the open screen */
    public void standinRenderFrame() {
        GuiGraphics hud = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(hud, 0.0F));
        lastHud = hud;
        if (f_91080_ != null) {
            f_91080_.standinRender();
        }
    }

    private void followServerPlayer() {
        if (serverPlayer.m_9236_() != f_91073_.standinServerLevel()) {
            f_91073_.standinTickEntities(true);
            f_91073_ = new ClientLevel((ServerLevel) serverPlayer.m_9236_());
            f_91074_.standinSetLevel(f_91073_);
        }
        f_91074_.standinFollow(serverPlayer);
    }

    /** host-internal: the entity and block-entity renderers */
    public EntityRenderDispatcher standinRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** host-internal: what the HUD overlays drew in the last frame */
    public GuiGraphics standinLastHud() {
        return lastHud;
    }

    /** host-internal: the client menu now open (set when a menu screen opens) */
    public void standinSetContainerMenu(AbstractContainerMenu menu) {
        f_91074_.standinSetContainerMenu(menu);
    }
}
