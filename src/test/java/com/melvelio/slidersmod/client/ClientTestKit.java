package com.melvelio.slidersmod.client;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.standin.Host;

/**
 * Drives the game the way a player at the client does: items used client-then-server, screens
 * clicked and typed into, ticks. Output printed meanwhile (chat, action bar, logs) is captured so
 * tests can look for the messages a player would see.
 */
public final class ClientTestKit {
    private static Capture capture;
    private static PrintStream capturing;

    private ClientTestKit() {
    }

    public static synchronized Host host() {
        // (Re)installs the capture if something else replaced System.out meanwhile.
        if (capturing == null || System.out != capturing) {
            capture = new Capture(System.out);
            capturing = new PrintStream(capture, true, StandardCharsets.UTF_8);
            System.setOut(capturing);
        }
        return Host.boot();
    }

    public static Minecraft mc() {
        host();
        return Minecraft.m_91087_();
    }

    public static ServerPlayer player() {
        return host().player();
    }

    /** Closes any screen, empties the inventory and starts a fresh capture of the output. */
    public static void reset() {
        Minecraft mc = mc();
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_7379_();
        }
        mc.m_91152_(null);
        player().m_150109_().m_6211_();
        capture.clear();
    }

    /** Puts a fresh stack of the item in the main hand and returns the stack now held. */
    public static ItemStack hold(Item item) {
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player().m_21205_();
    }

    /** Right-click with the main hand: the client uses the item first, then the server. */
    public static void use() {
        Minecraft mc = mc();
        useItem(mc.f_91074_, mc.f_91073_);
        useItem(player(), player().m_9236_());
    }

    private static void useItem(Player p, Level level) {
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) {
            return;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, p, InteractionHand.MAIN_HAND);
        if (result.m_19095_() != stack) {
            p.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        }
    }

    /** Sets a block (its default state) in the player's level, replacing what was there. */
    public static void place(net.minecraft.world.level.block.Block block, net.minecraft.core.BlockPos pos) {
        player().m_9236_().m_7731_(pos, block.m_49966_(), 3);
    }

    /** Right-click on the top face of a block with the main hand: the block gets it, client then server. */
    public static void useOn(net.minecraft.core.BlockPos pos) {
        Minecraft mc = mc();
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5),
                net.minecraft.core.Direction.UP, pos, false);
        mc.f_91073_.m_8055_(pos).m_60664_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND, hit);
        Level level = player().m_9236_();
        level.m_8055_(pos).m_60664_(level, player(), InteractionHand.MAIN_HAND, hit);
    }

    /** Left-click in the air: only the client sees it (Forge's LeftClickEmpty); the mod sends its own packet. */
    public static void swing() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickEmpty(mc().f_91074_));
    }

    /** Discards every entity but players in the player's level (vortices and visuals of earlier tests). */
    public static void clearEntities() {
        for (net.minecraft.world.entity.Entity e : player().m_9236_().standinEntities()) {
            if (!(e instanceof Player)) {
                e.m_146870_();
            }
        }
    }

    public static Screen screen() {
        return mc().f_91080_;
    }

    public static void tick(int n) {
        host().tick(n);
    }

    /** Everything printed since the last reset(). */
    public static String output() {
        host();
        return capture.text();
    }

    private static final class Capture extends OutputStream {
        private final PrintStream original;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        Capture(PrintStream original) {
            this.original = original;
        }

        @Override
        public synchronized void write(int b) {
            original.write(b);
            buffer.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            original.write(b, off, len);
            buffer.write(b, off, len);
        }

        synchronized String text() {
            return buffer.toString(StandardCharsets.UTF_8);
        }

        synchronized void clear() {
            buffer.reset();
        }
    }
}
