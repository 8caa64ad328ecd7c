/*
 * Picks the active PortalBridge lazily: get() runs initialize() on first use. initialize() starts
 * from the do-nothing fallback and upgrades only if config allows it, the mod is loaded, and the
 * bridge constructs and reports itself available. markConfigReady() clears the choice so the next
 * get() decides again using the config at that time.
 */
package com.melvelio.slidersmod.portal.bridge;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.config.SlidersModConfig;

import net.minecraftforge.fml.ModList;

public final class PortalBridgeManager {
    private static final PortalBridge FALLBACK = new NoPortalBridge();
    private static PortalBridge active = FALLBACK;
    private static boolean initialized = false;

    private PortalBridgeManager() {
    }

    public static PortalBridge get() {
        if (!initialized) {
            initialize();
        }
        return active;
    }

    public static void markConfigReady() {
        // Only the flag and bridge are reset here; the new choice is made lazily on the next
        // get().
        initialized = false;
        active = FALLBACK;
    }

    public static void initialize() {
        initialized = true;
        // Reset first so that every early return below leaves the fallback active.
        active = FALLBACK;

        if (!isImmersivePortalsEnabled()) {
            SlidersMod.LOGGER.info("Immersive Portals disabled via config - using fallback portal bridge");
            return;
        }

        if (!ModList.get().isLoaded("immersive_portals")) {
            SlidersMod.LOGGER.info("Immersive Portals mod not found - using fallback portal bridge");
            return;
        }

        try {
            // The bridge class is loaded by name only after the mod check, so its Immersive
            // Portals references are never resolved when the mod is absent.
            Class<?> implClass = Class.forName("com.melvelio.slidersmod.portal.bridge.ImmersivePortalBridge");
            Object instance = implClass.getDeclaredConstructor().newInstance();
            if (instance instanceof PortalBridge bridge && bridge.isAvailable()) {
                active = bridge;
                SlidersMod.LOGGER.info("Immersive Portal bridge activated");
            } else {
                SlidersMod.LOGGER.warn("Immersive Portal bridge reported unavailable, using fallback");
            }
        } catch (Throwable error) {
            SlidersMod.LOGGER.error("Failed to initialize Immersive Portal bridge, falling back to OBJ visuals", error);
            active = FALLBACK;
        }
    }

    private static boolean isImmersivePortalsEnabled() {
        try {
            return SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.get();
        } catch (IllegalStateException ex) {
            // Config not loaded yet (early initialization) - assume true
            // The runtime will handle failures gracefully with fallback visuals
            SlidersMod.LOGGER.warn("Immersive Portal config not loaded yet, assuming enabled (fallback visuals will be used if bridge fails)");
            return true;
        }
    }
}
