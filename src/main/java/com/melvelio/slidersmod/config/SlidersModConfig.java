/*
 * Defines the mod's common settings as ForgeConfigSpec entries, grouped into the TOML sections
 * timers, portals, dimensions, machines, raids and debug. The static block fills each final field
 * in turn between a push and a pop of its section name. It then builds SPEC from the same builder,
 * so SPEC holds exactly the entries defined before that call. Each setting is read through its
 * field's get(), and its default and bounds are stated only here.
 */
package com.melvelio.slidersmod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config (slidersmod-common.toml). Every value throws IllegalStateException from get()
 * until the config is loaded; PortalBridgeManager relies on that during early init.
 */
public class SlidersModConfig {
    /**
     * Declared above the static block, because static initialisers run in text order and the block
     * needs the builder to exist already.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // Timers
    public static final ForgeConfigSpec.DoubleValue OVERHEAT_DURATION_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue OVERHEAT_PROBABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DAMAGED_TIMER_DURATION_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DAMAGED_TIMER_OVERWORLD_CHANCE;

    // Portals
    public static final ForgeConfigSpec.IntValue PORTAL_STABILITY_MIN_SECONDS;
    public static final ForgeConfigSpec.IntValue PORTAL_STABILITY_MAX_SECONDS;
    public static final ForgeConfigSpec.IntValue RETURN_STABILITY_MIN_SECONDS;
    public static final ForgeConfigSpec.IntValue RETURN_STABILITY_MAX_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_IMMERSIVE_PORTALS;

    // Dimensions
    public static final ForgeConfigSpec.IntValue MAX_TIER_ACCESSIBLE;
    public static final ForgeConfigSpec.DoubleValue CHIP_DROP_RATE;

    // Machines
    public static final ForgeConfigSpec.DoubleValue TIMER_RECYCLER_ENERGY_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue PROTO_VORTEX_DURATION_MINUTES;

    // Raids
    public static final ForgeConfigSpec.DoubleValue RAID_DAMAGED_TIMER_DROP_RATE;
    public static final ForgeConfigSpec.IntValue RAID_TIMER_DROP_TYPE;
    public static final ForgeConfigSpec.DoubleValue RAID_PROBABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_WARDEN_RAIDS;

    // Debug
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_LOGGING;

    /**
     * Assigned only at the very end of the static block, after every entry has been defined on
     * BUILDER.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // push opens a TOML section, so this key is stored as timers.overheatDurationMultiplier.
        // Each push below is closed by a pop before the next section opens.
        BUILDER.push("timers");
        OVERHEAT_DURATION_MULTIPLIER = BUILDER
                .comment("Multiplier on how long an overheated timer stays locked (e.g. 1.5 = 50% longer)")
                .defineInRange("overheatDurationMultiplier", 1.0, 0.1, 10.0);
        // Unlike the 0.1 floor on the duration multipliers, this range starts at 0.0, and 0.0
        // times any chance is zero.
        OVERHEAT_PROBABILITY_MULTIPLIER = BUILDER
                .comment("Multiplier on the chance that a slide overheats the timer (the result is capped at 100%)")
                .defineInRange("overheatProbabilityMultiplier", 1.0, 0.0, 10.0);
        DAMAGED_TIMER_DURATION_MULTIPLIER = BUILDER
                .comment("Multiplier on the countdown rolled for damaged timers")
                .defineInRange("damagedTimerDurationMultiplier", 1.0, 0.1, 10.0);
        DAMAGED_TIMER_OVERWORLD_CHANCE = BUILDER
                .comment("Chance (0-1) that a damaged timer's vortex leads back to the Overworld")
                .defineInRange("damagedTimerOverworldChance", 0.1, 0.0, 1.0);
        BUILDER.pop();

        BUILDER.push("portals");
        // The defaults of 10 and 60 give a 10 to 60 second window. Each bound accepts 1 to 3600
        // seconds, which is at most one hour.
        PORTAL_STABILITY_MIN_SECONDS = BUILDER
                .comment("Shortest outbound vortex window, in seconds (default window: 30)")
                .defineInRange("portalStabilityMinSeconds", 10, 1, 3600);
        PORTAL_STABILITY_MAX_SECONDS = BUILDER
                .comment("Longest outbound vortex window, in seconds")
                .defineInRange("portalStabilityMaxSeconds", 60, 1, 3600);
        // The return window defaults to 5 to 30 seconds and uses the same 1 to 3600 bounds as the
        // outbound pair.
        RETURN_STABILITY_MIN_SECONDS = BUILDER
                .comment("Shortest return vortex window, in seconds (default window: 10)")
                .defineInRange("returnStabilityMinSeconds", 5, 1, 3600);
        RETURN_STABILITY_MAX_SECONDS = BUILDER
                .comment("Longest return vortex window, in seconds")
                .defineInRange("returnStabilityMaxSeconds", 30, 1, 3600);
        ENABLE_IMMERSIVE_PORTALS = BUILDER
                .comment("Use Immersive Portals for see-through vortices when that mod is installed")
                .define("enableImmersivePortals", true);
        BUILDER.pop();

        BUILDER.push("dimensions");
        // The maximum of the range equals the default of 5, so this setting can only lower the
        // reachable tier, down to 1.
        MAX_TIER_ACCESSIBLE = BUILDER
                .comment("Highest dimension tier timers can reach (5 = all dimensions)")
                .defineInRange("maxTierAccessible", 5, 1, 5);
        CHIP_DROP_RATE = BUILDER
                .comment("Chance (0-1) that a Warden drops a Slide Enhancement Chip (e.g. 0.05 = 5%)")
                .defineInRange("chipDropRate", 0.05, 0.0, 1.0);
        BUILDER.pop();

        BUILDER.push("machines");
        TIMER_RECYCLER_ENERGY_MULTIPLIER = BUILDER
                .comment("Multiplier on the Timer Recycler's energy cost per operation (e.g. 1.5 = 12000 FE)")
                .defineInRange("timerRecyclerEnergyMultiplier", 1.0, 0.1, 10.0);
        // The range runs from 1 to 120 minutes, at most two hours, with a default of 5.
        PROTO_VORTEX_DURATION_MINUTES = BUILDER
                .comment("How long a prototype vortex exploration lasts, in minutes")
                .defineInRange("protoVortexDurationMinutes", 5, 1, 120);
        BUILDER.pop();

        BUILDER.push("raids");
        RAID_DAMAGED_TIMER_DROP_RATE = BUILDER
                .comment("Chance (0-1) that a raider carrying a timer drops it")
                .defineInRange("raidDamagedTimerDropRate", 0.25, 0.0, 1.0);
        // Stored as an int code rather than an enum. Only 0, 1 or 2 are accepted, and the default
        // of 1 means damaged.
        RAID_TIMER_DROP_TYPE = BUILDER
                .comment("Timer dropped by raiders: 0 = normal, 1 = damaged, 2 = stuck")
                .defineInRange("raidTimerDropType", 1, 0, 2);
        // The ceiling of 100.0 is ten times that of the other multipliers in this file.
        RAID_PROBABILITY_MULTIPLIER = BUILDER
                .comment("Multiplier on the per-tick chance that a raid starts")
                .defineInRange("raidProbabilityMultiplier", 1.0, 0.0, 100.0);
        ENABLE_WARDEN_RAIDS = BUILDER
                .comment("Allow Warden-themed raids")
                .define("enableWardenRaids", true);
        BUILDER.pop();

        BUILDER.push("debug");
        ENABLE_DEBUG_LOGGING = BUILDER
                .comment("Log extra details about drops and raids")
                .define("enableDebugLogging", false);
        BUILDER.pop();

        // Runs after the final pop, so every section is closed before the spec is built.
        SPEC = BUILDER.build();
    }
}
