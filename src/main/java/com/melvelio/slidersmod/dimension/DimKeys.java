/*
 * Holds the level keys for the mod's dimensions, each built by key() in the slidersmod namespace
 * of the Registries.f_256858_ registry. The class only holds constants, and its private
 * constructor stops it from being created.
 */
package com.melvelio.slidersmod.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class DimKeys {
    private DimKeys() {}

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("slidersmod", path));
    }

    public static final ResourceKey<Level> ILES_INVERSES  = key("iles_inverses");
    public static final ResourceKey<Level> SABLIER = key("sablier");
    public static final ResourceKey<Level> MYCELIUM_PRIME = key("mycelium_prime");
    public static final ResourceKey<Level> BRUMES_FUNEBRES = key("brumes_funebres");
    public static final ResourceKey<Level> SOMMETS_AURORE = key("sommets_aurore");
    public static final ResourceKey<Level> MOUSSON = key("mousson");
    public static final ResourceKey<Level> ECLIPSE = key("eclipse");
    /**
     * The path here is vendavel, spelled differently from the constant; only the path ends up in
     * the key.
     */
    public static final ResourceKey<Level> VENDADEL = key("vendavel");
    public static final ResourceKey<Level> CENDRES = key("cendres");
    public static final ResourceKey<Level> NECROPOLE = key("necropole");
    public static final ResourceKey<Level> FELINA = key("felina");
    public static final ResourceKey<Level> ELDOGGO = key("eldoggo");
    /**
     * The key path is void, not a form of the constant's name.
     */
    public static final ResourceKey<Level> VORTEX_SHOWCASE = key("void");
    
}
