// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId = "minecraft";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        synchronized (configs) {
            configs.add(new ModConfig(type, spec, activeModId));
        }
    }

    /** Host-internal: the mod whose constructor is running. */
    public void standinSetActiveMod(String modId) {
        activeModId = modId;
    }

    /** Host-internal: the configs registered so far. */
    public List<ModConfig> standinConfigs() {
        synchronized (configs) {
            return new ArrayList<>(configs);
        }
    }
}
