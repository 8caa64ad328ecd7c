// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    /**
     * Forge also defines CLIENT and SERVER config types; this stub has only COMMON.
     */
    public enum Type {
        COMMON;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }
}
