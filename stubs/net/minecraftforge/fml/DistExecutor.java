// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // FMLEnvironment.dist is fixed to CLIENT in these stubs, so only CLIENT work ever runs
        // here.
        if (dist == FMLEnvironment.dist) {
            toRun.get().run();
        }
    }
}
