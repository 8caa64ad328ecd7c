// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("forge");
        try {
            Class.forName("qouteall.imm_ptl.core.api.PortalAPI", false, ModList.class.getClassLoader());
            loaded.add("immersive_portals");
        } catch (ClassNotFoundException e) {
            // the Immersive Portals stand-in is not on the class path
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        synchronized (loaded) {
            return loaded.contains(modId);
        }
    }

    /** Host-internal: the loader adds each mod it constructs. */
    public void standinAdd(String modId) {
        synchronized (loaded) {
            loaded.add(modId);
        }
    }
}
