package com.melvelio.slidersmod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;

/**
 * What the server-side job tests share: the booted host and its player, emptying the player's
 * inventory, and the output (chat, action bar, errors, logs) printed while an action runs.
 */
public abstract class HostTestSupport {
    protected static Host host;
    protected static ServerPlayer player;
    /** What {@link #capture} last caught (tests that collect output add {@link #captured} to it). */
    protected String out = "";

    @BeforeAll
    protected static void bootHost() {
        host = Host.boot();
        player = host.player();
    }

    /** Empties the main inventory and the offhand, and selects the first hotbar slot. */
    protected static void emptyInventory() {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            inv.f_35974_.set(i, ItemStack.f_41583_);
        }
        inv.f_35976_.set(0, ItemStack.f_41583_);
        inv.f_35977_ = 0;
    }

    /** Runs the command as the player and keeps what was printed (chat, action bar, errors) in {@link #out}. */
    protected int run(String command) {
        return capture(() -> host.runCommand(command));
    }

    /** Runs the action; what it printed becomes {@link #out} and is echoed to the console. */
    protected int capture(IntSupplier action) {
        return printed(action, text -> {
            out = text;
            System.out.print(text);
        });
    }

    protected void capture(Runnable action) {
        capture(() -> {
            action.run();
            return 0;
        });
    }

    /** Runs the action and returns what it printed (not echoed). */
    protected static String captured(Runnable action) {
        StringBuilder text = new StringBuilder();
        printed(() -> {
            action.run();
            return 0;
        }, text::append);
        return text.toString();
    }

    /** Runs the action with System.out caught; once System.out is back, hands what was printed to {@code sink}, also when the action throws. */
    private static int printed(IntSupplier action, Consumer<String> sink) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            return action.getAsInt();
        } finally {
            System.setOut(old);
            sink.accept(buf.toString(StandardCharsets.UTF_8));
        }
    }
}
