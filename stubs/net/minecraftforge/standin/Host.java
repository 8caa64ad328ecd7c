// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import io.github.classgraph.AnnotationInfo;
import io.github.classgraph.AnnotationParameterValueList;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The stand-in's loader and game: loads the mod as Forge does, starts the server with one player
 * logged in and the client beside it (single player), and ticks both.
 * boot() is idempotent per JVM: every caller shares the one running host.
 */
public final class Host {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("standin");
    private static final String MODS_TOML = "META-INF/mods.toml";
    // Vanilla holders that register their constants into ForgeRegistries when they load.
    private static final String[] VANILLA = {
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
    };
    // Other mods present as stand-ins: their id and the class that registers their content.
    private static final String[][] OTHER_MODS = {
            {"patchouli", "vazkii.patchouli.common.item.ItemModBook"},
    };

    private static Host running;

    private String modId;
    private Object modInstance;
    private final List<Class<?>> subscribers = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;

    private Host() {
    }

    /** Boots once; later calls (also from inside the boot) return the same host. */
    public static synchronized Host boot() {
        if (running != null) {
            return running;
        }
        Host host = new Host();
        running = host;
        try {
            host.start();
        } catch (RuntimeException | Error e) {
            running = null;
            throw e;
        }
        return host;
    }

    private void start() {
        modId = readModId();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registries exist (in their fill order) and vanilla content is in them before any mod code.
        ForgeRegistries.ITEMS.getClass();
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, Host.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // this holder has no stand-in
            }
        }
        for (String[] mod : OTHER_MODS) {
            try {
                Class.forName(mod[1], true, Host.class.getClassLoader());
                ModList.get().standinAdd(mod[0]);
            } catch (ClassNotFoundException e) {
                // that mod is not installed
            }
        }

        // Construction: the @Mod class, then its event subscribers.
        Class<?> modClass;
        List<Class<?>> modSubs = new ArrayList<>();
        List<Class<?>> forgeSubs = new ArrayList<>();
        try (ScanResult scan = new ClassGraph().enableClassInfo().enableAnnotationInfo()
                .rejectPackages("java", "javax", "jdk", "sun", "org", "io", "it", "com.google", "net.minecraft",
                        "net.minecraftforge", "com.mojang", "qouteall", "kotlin")
                .scan()) {
            modClass = findModClass(scan);
            String modPackage = modClass.getPackageName();
            for (ClassInfo ci : scan.getClassesWithAnnotation(Mod.EventBusSubscriber.class.getName())) {
                AnnotationParameterValueList params = ci.getAnnotationInfo(Mod.EventBusSubscriber.class.getName()).getParameterValues();
                Object owner = params.getValue("modid");
                boolean ours = owner == null || owner.toString().isEmpty()
                        ? ci.getPackageName().startsWith(modPackage) : owner.toString().equals(modId);
                if (!ours || !onThisDist(params.getValue("value"))) continue;
                Object bus = params.getValue("bus");
                boolean onModBus = bus != null && bus.toString().endsWith("MOD");
                (onModBus ? modSubs : forgeSubs).add(ci.loadClass());
            }
        }

        ModList.get().standinAdd(modId);
        ModLoadingContext.get().standinSetActiveMod(modId);
        try {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Constructing @Mod class " + modClass.getName() + " failed", cause);
        } finally {
            ModLoadingContext.get().standinSetActiveMod("minecraft");
        }
        for (Class<?> c : forgeSubs) {
            MinecraftForge.EVENT_BUS.register(c);
            subscribers.add(c);
        }
        for (Class<?> c : modSubs) {
            modBus.register(c);
            subscribers.add(c);
        }

        // Registry phase: each registry is filled in turn by the DeferredRegisters listening for it.
        for (ForgeRegistry<?> registry : ForgeRegistry.standinAll()) {
            modBus.post(new RegisterEvent(registry));
            long count = registry.getKeys().stream().filter(k -> k.m_135827_().equals(modId)).count();
            if (count > 0) LOG.info("Registered {} {} entries into {}", count, modId, registry.getRegistryName());
        }

        modBus.post(new FMLCommonSetupEvent());

        for (ModConfig config : ModLoadingContext.get().standinConfigs()) {
            config.getSpec().standinLoad();
            modBus.post(new ModConfigEvent.Loading(config));
        }

        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());

        // The integrated server, then the player joining it, then the client.
        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.standinCommands().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        server.m_6846_().standinPlaceNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        Minecraft.standinStart(server, player);
    }

    private static boolean onThisDist(Object value) {
        if (value == null) return true; // default: both dists
        Object[] dists = value instanceof Object[] arr ? arr : new Object[] {value};
        for (Object d : dists) {
            String name = d instanceof io.github.classgraph.AnnotationEnumValue ev ? ev.getValueName() : d.toString();
            if (name.endsWith(FMLEnvironment.dist.name())) return true;
        }
        return false;
    }

    private Class<?> findModClass(ScanResult scan) {
        List<String> found = new ArrayList<>();
        for (ClassInfo ci : scan.getClassesWithAnnotation(Mod.class.getName())) {
            AnnotationInfo ai = ci.getAnnotationInfo(Mod.class.getName());
            Object value = ai.getParameterValues().getValue("value");
            found.add(ci.getName() + "(" + value + ")");
            if (modId.equals(value)) {
                return ci.loadClass();
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the class path; found " + found);
    }

    private static String readModId() {
        String toml = null;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            if (in != null) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        if (toml == null) {
            Path file = Path.of("src", "main", "resources", MODS_TOML);
            try {
                toml = Files.readString(file);
            } catch (IOException e) {
                throw new IllegalStateException("No " + MODS_TOML + " on the class path nor at " + file.toAbsolutePath(), e);
            }
        }
        // The first modId inside the [[mods]] table (dependency tables come later and name others).
        int mods = toml.indexOf("[[mods]]");
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (mods >= 0 && m.find(mods)) {
            return m.group(1);
        }
        throw new IllegalStateException("No modId in the [[mods]] table of " + MODS_TOML);
    }

    /** Runs n game ticks: the server's, then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.standinTick();
            Minecraft.m_91087_().standinTick();
        }
    }

    /**
     * Saves the world and loads it again, as leaving it and opening it again does: menus close,
     * every level's saved data is written and later read back, the player's inventory goes through
     * NBT, then the server has started again and the player logs back in.
     */
    public void reload() {
        Minecraft.m_91087_().f_91074_.m_6915_();
        server.standinSaveAndReload();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            inventory.m_6836_(i, ItemStack.m_41712_(inventory.m_8020_(i).m_41739_(new CompoundTag())));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs a command as the player (leading '/' optional); returns the command's result. */
    public int runCommand(String command) {
        return server.standinCommands().standinRun(CommandSourceStack.standinPlayer(player), command);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public String modId() {
        return modId;
    }

    public Object modInstance() {
        return modInstance;
    }

    /** The @Mod.EventBusSubscriber classes registered, Forge-bus ones first. */
    public List<Class<?>> subscribers() {
        return List.copyOf(subscribers);
    }

    @Override
    public String toString() {
        return "Host[" + modId + ", subscribers=" + Arrays.toString(subscribers.toArray()) + "]";
    }
}
