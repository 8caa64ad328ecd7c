// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The integrated server of the stand-in: levels for the three vanilla dimensions and for every
 * data/<ns>/dimension/<path>.json of the data packs (the classpath), one player list, the command
 * tree, game rules, advancements, recipes, tick count and queued tasks.
 */
public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements;
    private final RecipeManager recipes;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer() {
        addLevel(Level.f_46428_);
        addLevel(Level.f_46429_);
        addLevel(Level.f_46430_);
        try (ScanResult scan = new ClassGraph().acceptPaths("data").scan()) {
            List<String> paths = new ArrayList<>(scan.getResourcesMatchingPattern(DIMENSION_FILE).getPaths());
            Collections.sort(paths);
            for (String path : paths) {
                Matcher m = DIMENSION_FILE.matcher(path);
                if (!m.matches()) continue;
                addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(m.group(1), m.group(2))));
            }
        }
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
        this.advancements = new ServerAdvancementManager();
        this.recipes = new RecipeManager();
    }

    private void addLevel(ResourceKey<Level> key) {
        if (!levels.containsKey(key)) levels.put(key, new ServerLevel(this, key));
    }

    // ---- levels ---------------------------------------------------------------------------

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }

    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }

    // ---- players, commands, rules, advancements, resources --------------------------------

    public PlayerList m_6846_() { return playerList; }

    public PlayerList getPlayerList() { return m_6846_(); }

    /** Host-internal: the command tree made with the server. */
    public Commands standinCommands() { return commands; }

    public GameRules m_129900_() { return gameRules; }

    public ServerAdvancementManager m_129889_() { return advancements; }

    /** Host-internal: the recipes of the data packs, loaded with the server. */
    public RecipeManager standinRecipes() { return recipes; }

    // ---- tasks ----------------------------------------------------------------------------

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** tell: queued; a TickTask waits for its tick, anything else runs at the next tick. */
    public void m_6937_(TickTask task) { tasks.add(task); }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    private void runDueTasks() {
        List<Runnable> due = new ArrayList<>();
        for (Iterator<Runnable> it = tasks.iterator(); it.hasNext(); ) {
            Runnable r = it.next();
            if (!(r instanceof TickTask t) || t.m_136254_() <= tickCount) {
                due.add(r);
                it.remove();
            }
        }
        for (Runnable r : due) {
            try {
                r.run();
            } catch (RuntimeException e) {
                System.out.println("[server] Error executing task: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    // ---- ticking and saving ---------------------------------------------------------------

    /**
     * Host-internal: one server tick: due tasks, ServerTickEvent START, each level's tick,
     * ServerTickEvent END.
     */
    public void standinTick() {
        tickCount++;
        runDueTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            level.standinTick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host-internal: writes every level's saved data (what a world save does). */
    public void standinSave() {
        for (ServerLevel level : m_129785_()) level.m_8895_().m_78151_();
    }

    /** Host-internal: saves, then forgets every loaded saved-data object, so the next use loads it back. */
    public void standinSaveAndReload() {
        standinSave();
        for (ServerLevel level : m_129785_()) level.m_8895_().standinDropCache();
    }
}
