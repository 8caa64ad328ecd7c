// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Client and integrated server run in one process, as in single player. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
