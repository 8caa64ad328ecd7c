package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.Host;

/**
 * The README's start: boots the stand-in (loader, server, one player), then reads commands from
 * standard input until EOF, ticking the game one tick between lines.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        Host host = Host.boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(host, line);
            } catch (Usage e) {
                System.out.println("[error] " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
                e.printStackTrace(System.out);
            }
            host.tick(1);
        }
    }

    static void run(Host host, String line) {
        String[] w = line.split("\\s+");
        ServerPlayer player = host.player();
        switch (w[0]) {
            case "tick" -> host.tick(w.length > 1 ? number(w, 1) : 1);
            case "pick" -> pick(host, arg(w, 1), w.length > 2 ? number(w, 2) : 1);
            case "use" -> use(player);
            case "swing" -> swing();
            case "useon" -> useOn(player, new BlockPos(number(w, 1), number(w, 2), number(w, 3)));
            case "screen" -> {
                Screen screen = Minecraft.m_91087_().f_91080_;
                String text = screen == null ? "[screen] none" : screen.standinDescribe();
                System.out.print(text.endsWith("\n") ? text : text + "\n");
            }
            case "click" -> {
                Screen screen = requireScreen();
                arg(w, 1);
                String label = line.substring(line.indexOf(' ') + 1).strip();
                if (!screen.standinClick(label)) System.out.println("[error] no button '" + label + "'");
            }
            case "type" -> {
                Screen screen = requireScreen();
                String[] parts = line.split("\\s+", 3);
                if (!screen.standinType(number(parts, 1), parts.length > 2 ? parts[2] : "")) {
                    System.out.println("[error] no edit box #" + parts[1]);
                }
            }
            case "close" -> requireScreen().m_7379_();
            case "where" -> System.out.printf("[where] %s %.2f %.2f %.2f%n",
                    player.m_9236_().m_46472_().m_135782_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
            case "hand" -> {
                ItemStack stack = player.m_21205_();
                System.out.println("[hand] " + (stack.m_41619_() ? "empty" : describe(stack)));
            }
            // What the game shows, and the screen's keys, wheel and sliders (hud, status, key, scroll, slide)
            case "hud" -> hud();
            case "status" -> status(player);
            case "key" -> key(number(w, 1));
            case "scroll" -> scroll(decimal(w, 1));
            case "slide" -> slide(line, w);
            // Items, menus and crafting (swap, tooltip, slots, shift, energy, craft)
            case "swap" -> {
                if (w.length > 1) {
                    menuSlot(player, number(w, 1)).standinSwap(player, number(w, 1), hotbar(w, 2));
                } else {
                    ItemStack main = player.m_21205_();
                    player.m_21008_(InteractionHand.MAIN_HAND, player.m_21206_());
                    player.m_21008_(InteractionHand.OFF_HAND, main);
                }
            }
            case "tooltip" -> tooltip(player.m_21205_());
            case "slots" -> slots(player.f_36096_);
            case "shift" -> {
                int moved = menuSlot(player, number(w, 1)).standinQuickMove(player, number(w, 1));
                System.out.println("[shift] " + moved + " moved out of slot " + w[1]);
            }
            case "energy" -> energy(player, new BlockPos(number(w, 1), number(w, 2), number(w, 3)), number(w, 4));
            case "craft" -> craft(host, player, w);
            // The player's moves (tp, sneak, swingon, attack, spawn, drop) and reload
            case "tp" -> tp(host, w);
            case "sneak" -> sneak(player, arg(w, 1));
            case "swingon" -> swingOn(player, new BlockPos(number(w, 1), number(w, 2), number(w, 3)));
            case "attack" -> attack(player);
            case "spawn" -> spawn(player, arg(w, 1), decimal(w, 2), decimal(w, 3), decimal(w, 4));
            case "drop" -> drop(player);
            case "reload" -> {
                host.reload();
                System.out.println("[reload] saved and loaded again");
            }
            default -> {
                if (line.startsWith("/")) {
                    host.runCommand(line);
                } else {
                    System.out.println("[error] unknown verb: " + w[0]);
                }
            }
        }
    }

    /** A mistake in the input line: reported without a stack trace. */
    static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new Usage(w[0] + ": missing argument " + i);
        return w[i];
    }

    private static int number(String[] w, int i) {
        try {
            return Integer.parseInt(arg(w, i));
        } catch (NumberFormatException e) {
            throw new Usage(w[0] + ": not a number: " + w[i]);
        }
    }

    private static Screen requireScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new Usage("no screen is open");
        return screen;
    }

    /** What the creative inventory does: a stack of one of the mod tab's items, or of any registered item (the search tab), into the main hand. */
    static void pick(Host host, String id, int count) {
        ResourceLocation wanted = id.contains(":") ? new ResourceLocation(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1))
                : new ResourceLocation(host.modId(), id);
        ItemStack stack = ItemStack.f_41583_;
        for (CreativeModeTab tab : ForgeRegistries.CREATIVE_MODE_TABS.getValues()) {
            ResourceLocation tabId = ForgeRegistries.CREATIVE_MODE_TABS.getKey(tab);
            if (!tabId.m_135827_().equals(host.modId())) continue;
            List<ItemStack> items = tab.standinDisplayItems();
            for (ItemStack shown : items) {
                if (stack.m_41619_() && wanted.equals(ForgeRegistries.ITEMS.getKey(shown.m_41720_()))) {
                    stack = shown.m_41777_();
                }
            }
        }
        Item item = ForgeRegistries.ITEMS.getValue(wanted);
        if (stack.m_41619_() && item != null && item != Items.f_41852_) {
            stack = new ItemStack(item);
        }
        if (stack.m_41619_()) {
            System.out.println("[error] " + wanted + " is not a registered item");
            return;
        }
        stack.m_41764_(count);
        host.player().m_21008_(InteractionHand.MAIN_HAND, stack);
        System.out.println("[pick] " + count + " x " + wanted);
    }

    /** Right-click in the air: the client uses the item first, then the server, as the game does. */
    static void use(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        useItem(local, mc.f_91073_, "client");
        useItem(player, player.m_9236_(), "server");
    }

    private static void useItem(Player p, Level level, String side) {
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) return;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, p, InteractionHand.MAIN_HAND);
        ItemStack after = result.m_19095_();
        if (after != stack) {
            p.m_21008_(InteractionHand.MAIN_HAND, after);
        }
        System.out.println("[use " + side + "] " + result.m_19089_());
    }

    /** Left-click in the air: only the client sees it (Forge's LeftClickEmpty); the mod sends its own packet. */
    static void swing() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(local));
    }

    /** Right-click on the top face of a block: client first, then server, as the game does. */
    static void useOn(ServerPlayer player, BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        useItemOn(mc.f_91074_, mc.f_91073_, hit, "client");
        useItemOn(player, player.m_9236_(), hit, "server");
    }

    private static void useItemOn(Player p, Level level, BlockHitResult hit, String side) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = p.m_21120_(hand);
        // The block gets the click first (a machine opens its menu), unless the player sneaks
        // while holding something.
        if (!(p.m_6144_() && !stack.m_41619_())) {
            InteractionResult blockResult = level.m_8055_(hit.m_82425_()).m_60664_(level, p, hand, hit);
            if (blockResult.m_19077_()) {
                System.out.println("[useon " + side + "] block " + blockResult);
                return;
            }
        }
        if (stack.m_41619_()) {
            System.out.println("[useon " + side + "] PASS");
            return;
        }
        InteractionResult itemResult = stack.m_41661_(new UseOnContext(p, hand, hit));
        System.out.println("[useon " + side + "] item " + itemResult);
    }

    /** What the HUD overlays drew in the last frame, as the game shows it over the world. */
    static void hud() {
        List<String> drawn = Minecraft.m_91087_().standinLastHud().standinDrawnText();
        if (drawn.isEmpty()) System.out.println("[hud] nothing drawn");
        for (String text : drawn) System.out.println("[hud] " + text.replaceAll("\u00a7.", "").strip());
    }

    /** The player's health and effects, the level's time and weather, the client's particles and sounds. */
    static void status(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        System.out.printf("[status] health %.1f/%.1f%n", player.m_21223_(), player.m_21233_());
        for (Object effect : player.standinEffects()) System.out.println("[status] effect " + effect);
        Level level = player.m_9236_();
        System.out.println("[status] " + level.m_46472_().m_135782_() + " day time " + level.m_46468_() + ", " + level.standinWeather());
        System.out.println("[status] particles " + mc.f_91073_.standinParticleCount());
        for (Object sound : mc.m_91106_().standinPlaying()) System.out.println("[status] sound " + sound);
    }

    /** A key press on the open screen (GLFW key code: 257 Enter, 256 Escape, 259 Backspace, 262/263 arrows). */
    static void key(int code) {
        System.out.println("[key] " + (requireScreen().m_7933_(code, 0, 0) ? "handled" : "ignored"));
    }

    /** The mouse wheel over the middle of the open screen (positive is up). */
    static void scroll(double delta) {
        Screen screen = requireScreen();
        System.out.println("[scroll] " + (screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, delta) ? "handled" : "ignored"));
    }

    /** Moves the slider whose label starts with the given words to a value in 0..1. */
    static void slide(String line, String[] w) {
        Screen screen = requireScreen();
        double value = decimal(w, Math.max(2, w.length - 1));
        String label = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).strip();
        if (!screen.standinSlide(label, value)) System.out.println("[error] no slider '" + label + "'");
    }

    private static double decimal(String[] w, int i) {
        try {
            return Double.parseDouble(arg(w, i));
        } catch (NumberFormatException e) {
            throw new Usage(w[0] + ": not a number: " + w[i]);
        }
    }

    private static int hotbar(String[] w, int i) {
        int slot = number(w, i);
        if (slot < 0 || slot > 8) throw new Usage(w[0] + ": hotbar slot is 0-8: " + w[i]);
        return slot;
    }

    /** The open menu (the player's own inventory when none is), checked to have slot n. */
    private static AbstractContainerMenu menuSlot(Player player, int n) {
        AbstractContainerMenu menu = player.f_36096_;
        if (n < 0 || n >= menu.f_38839_.size()) throw new Usage("the open menu has slots 0-" + (menu.f_38839_.size() - 1));
        return menu;
    }

    private static String describe(ItemStack stack) {
        return stack.m_41613_() + " x " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.m_41783_() != null ? " " + stack.m_41783_() : "");
    }

    /** What the client shows for the stack: its tooltip, durability bar, glint and item model properties. */
    static void tooltip(ItemStack stack) {
        if (stack.m_41619_()) throw new Usage("the hand is empty");
        Minecraft mc = Minecraft.m_91087_();
        for (Component line : stack.standinTooltipLines(mc.f_91073_, TooltipFlag.f_256752_)) {
            System.out.println("[tooltip] " + line.getString());
        }
        Item item = stack.m_41720_();
        System.out.println(item.m_142522_(stack)
                ? String.format("[bar] shown, width %d of 13, colour #%06X", item.m_142158_(stack), item.m_142159_(stack) & 0xFFFFFF)
                : "[bar] hidden");
        System.out.println("[glint] " + (item.m_5812_(stack) ? "yes" : "no"));
        for (ResourceLocation name : ItemProperties.standinNames(item)) {
            System.out.println("[property] " + name + " = " + ItemProperties.standinValue(stack, name));
        }
    }

    /** The open menu's non-empty slots, then its data values. */
    static void slots(AbstractContainerMenu menu) {
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            ItemStack stack = menu.f_38839_.get(i).m_7993_();
            if (!stack.m_41619_()) System.out.println("[slot " + i + "] " + describe(stack));
        }
        System.out.println("[data] " + menu.standinDataValues());
    }

    /** A generator's cable: offers FE to the block's energy capability until it takes no more. */
    static void energy(ServerPlayer player, BlockPos pos, int fe) {
        BlockEntity be = player.m_9236_().m_7702_(pos);
        IEnergyStorage storage = be == null ? null : be.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
        if (storage == null) throw new Usage("no energy storage at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        int given = 0;
        for (int took = -1; given < fe && took != 0; given += took) {
            took = storage.receiveEnergy(fe - given, false);
        }
        System.out.println("[energy] took " + given + " FE, stored " + storage.getEnergyStored() + " / " + storage.getMaxEnergyStored());
    }

    /** A crafting table's 3x3 grid: item ids, '-' for empty, 'hand' for the held stack; the result goes into the hand, what it held into the inventory. */
    static void craft(Host host, ServerPlayer player, String[] w) {
        if (w.length != 10) throw new Usage("craft: give 9 cells, row by row");
        ItemStack hand = player.m_21205_();
        List<ItemStack> cells = new ArrayList<>();
        int fromHand = 0;
        for (int i = 1; i < 10; i++) {
            if (w[i].equals("-")) {
                cells.add(ItemStack.f_41583_);
            } else if (w[i].equals("hand")) {
                if (hand.m_41613_() <= fromHand++) throw new Usage("craft: the hand holds too few for the grid");
                ItemStack one = hand.m_41777_();
                one.m_41764_(1);
                cells.add(one);
            } else {
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(w[i].contains(":") ? w[i] : host.modId() + ":" + w[i]));
                if (item == null || item == Items.f_41852_) throw new Usage("craft: no item " + w[i]);
                cells.add(new ItemStack(item));
            }
        }
        ItemStack result = host.server().standinRecipes().standinCraft(player, cells);
        if (result.m_41619_()) {
            System.out.println("[craft] no recipe matches");
            return;
        }
        hand.m_41774_(fromHand);
        player.m_21008_(InteractionHand.MAIN_HAND, result);
        if (!hand.m_41619_() && !player.m_150109_().m_36054_(hand)) {
            player.m_36176_(hand, false);
        }
        System.out.println("[craft] " + describe(result));
    }

    /** A coordinate, or ~ / ~N: relative to the player's own, as in the vanilla teleport. */
    private static double coordinate(String[] w, int i, double own) {
        String a = arg(w, i);
        boolean relative = a.startsWith("~");
        try {
            double value = relative && a.length() == 1 ? 0.0D : Double.parseDouble(relative ? a.substring(1) : a);
            return relative ? own + value : value;
        } catch (NumberFormatException e) {
            throw new Usage(w[0] + ": not a coordinate: " + a);
        }
    }

    /** Moves the player within its level, or into the named level, as the vanilla teleport does. */
    static void tp(Host host, String[] w) {
        ServerPlayer player = host.player();
        double x = coordinate(w, 1, player.m_20185_()), y = coordinate(w, 2, player.m_20186_()), z = coordinate(w, 3, player.m_20189_());
        ServerLevel level = player.m_284548_();
        if (w.length > 4) {
            ResourceLocation id = ResourceLocation.m_135820_(w[4]);
            level = id == null ? null : host.server().m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_, id));
            if (level == null) throw new Usage("tp: no dimension " + w[4]);
        }
        player.m_264318_(level, x, y, z, Set.of(), player.m_146908_(), player.m_146909_());
        player.m_20334_(0.0D, 0.0D, 0.0D);
    }

    /** The sneak key, held (on) or released (off), on both sides. */
    static void sneak(ServerPlayer player, String state) {
        if (!state.equals("on") && !state.equals("off")) throw new Usage("sneak: on or off");
        player.setShiftKeyDown(state.equals("on"));
        Minecraft.m_91087_().f_91074_.setShiftKeyDown(state.equals("on"));
    }

    /**
     * Left-click on a block: Forge's LeftClickBlock on the client, then on the server; unless one is
     * cancelled, the player breaks the block (the stand-in has no mining time).
     */
    static void swingOn(ServerPlayer player, BlockPos pos) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(local, pos, Direction.UP))
                || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP))) {
            System.out.println("[swingon] cancelled");
            return;
        }
        ResourceLocation block = player.m_284548_().m_8055_(pos).m_60734_().standinId();
        boolean broken = player.m_284548_().standinBreakBlock(player, pos);
        System.out.println("[swingon] " + block + (broken ? " broken" : " stays"));
    }

    /**
     * Left-click on the nearest living entity in front of the player within reach: the player
     * attacks it. With none in reach, tells where the nearest one stands (what the player would see).
     */
    static void attack(ServerPlayer player) {
        double reach = 3.0D;
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        LivingEntity target = null, seen = null;
        double best = reach, nearest = Double.MAX_VALUE;
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(32.0D), e -> e != player && e.m_6084_())) {
            AABB box = e.m_20191_();
            double dx = Math.max(0.0D, Math.max(box.f_82288_ - eye.f_82479_, eye.f_82479_ - box.f_82291_));
            double dy = Math.max(0.0D, Math.max(box.f_82289_ - eye.f_82480_, eye.f_82480_ - box.f_82292_));
            double dz = Math.max(0.0D, Math.max(box.f_82290_ - eye.f_82481_, eye.f_82481_ - box.f_82293_));
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            Vec3 centre = box.m_82399_();
            boolean inFront = (centre.f_82479_ - eye.f_82479_) * look.f_82479_ + (centre.f_82481_ - eye.f_82481_) * look.f_82481_ > 0.0D;
            if (inFront && distance <= best) {
                best = distance;
                target = e;
            }
            if (distance < nearest) {
                nearest = distance;
                seen = e;
            }
        }
        if (target == null) {
            System.out.println("[attack] nothing in reach" + (seen == null ? "" : String.format("; nearest: %s at %.2f %.2f %.2f",
                    ForgeRegistries.ENTITY_TYPES.getKey(seen.m_6095_()), seen.m_20185_(), seen.m_20186_(), seen.m_20189_())));
            return;
        }
        player.attack(target);
        System.out.printf("[attack] %s %s%n", ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()),
                target.m_6084_() ? "health " + target.m_21223_() : "killed");
    }

    /** As a spawn egg: the entity type creates the entity, a mob is finalized (Forge's FinalizeSpawn first), it joins the level. */
    static void spawn(ServerPlayer player, String id, double x, double y, double z) {
        ResourceLocation typeId = ResourceLocation.m_135820_(id);
        EntityType<?> type = typeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        if (type == null) throw new Usage("spawn: no entity type " + id);
        ServerLevel level = player.m_284548_();
        Entity entity = type.m_20615_(level);
        if (entity == null) throw new Usage("spawn: " + typeId + " cannot be spawned");
        entity.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            var event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z,
                    MobSpawnType.SPAWN_EGG);
            boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) {
                System.out.println("[spawn] " + typeId + " not spawned");
                return;
            }
            if (!cancelled) {
                mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(entity.m_20182_())), MobSpawnType.SPAWN_EGG, null, null);
            }
        }
        System.out.println("[spawn] " + typeId + (level.m_7967_(entity) ? " spawned" : " not spawned"));
    }

    /** The Q key with the whole held stack: thrown as an item entity in front of the player. */
    static void drop(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            System.out.println("[drop] nothing in hand");
            return;
        }
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_36176_(stack, false);
        System.out.println("[drop] " + stack.m_41613_() + " x " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }
}
