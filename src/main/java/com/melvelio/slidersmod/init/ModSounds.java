/*
 * Declares the mod's sound events in one deferred register under the slidersmod namespace. Every
 * field goes through registerSound, which uses the same string as both the registry name and the
 * sound location path. The registry objects hold no sound until this register has been attached to
 * mod loading and registration has run.
 */
package com.melvelio.slidersmod.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * This must stay above every sound field: static fields initialise in source order, and
     * registerSound reads this field, so moving it lower would leave it null during those calls.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "slidersmod");

    public static final RegistryObject<SoundEvent> VORTEX_OPEN = registerSound("vortex_open");
    public static final RegistryObject<SoundEvent> VORTEX_AMBIENT = registerSound("vortex_ambient");
    public static final RegistryObject<SoundEvent> VORTEX_GO = registerSound("vortex_go");
    public static final RegistryObject<SoundEvent> VORTEX_CLOSE = registerSound("vortex_close");
    public static final RegistryObject<SoundEvent> VORTEX_INCOMING = registerSound("vortex_incoming");
    public static final RegistryObject<SoundEvent> VORTEX_ANNOUNCEMENT = registerSound("vortex_announcement");

    public static final RegistryObject<SoundEvent> TIMER_BEEP = registerSound("timer_beep");
    public static final RegistryObject<SoundEvent> TIMER_BURNOUT = registerSound("burnout_timer");
    public static final RegistryObject<SoundEvent> REMAINING_TIME_30SEC = registerSound("remainingtime30sec");
    public static final RegistryObject<SoundEvent> REMAINING_TIME_15SEC = registerSound("remainingtime15sec");

    public static final RegistryObject<SoundEvent> EGYPTIAN_OPEN = registerSound("egyptian_open");
    public static final RegistryObject<SoundEvent> EGYPTIAN_AMBIENT = registerSound("egyptian_ambient");

    public static final RegistryObject<SoundEvent> PROTO_LOADING = registerSound("protoloading");
    public static final RegistryObject<SoundEvent> PROTO_SOUND = registerSound("protosound");

    public static final RegistryObject<SoundEvent> QUANTUM_LOADING = registerSound("quantum_loading");

    /**
     * Dotted names pass through unchanged, so this id is slidersmod:block.timer_recycler.active
     * and every lookup must use that exact string.
     */
    public static final RegistryObject<SoundEvent> TIMER_RECYCLER_ACTIVE = registerSound("block.timer_recycler.active");
    public static final RegistryObject<SoundEvent> TIMER_WORKBENCH_ACTIVE = registerSound("block.timer_workbench.active");
    public static final RegistryObject<SoundEvent> PROTO_SYNCHRONIZER_ACTIVE = registerSound("block.proto_synchronizer.active");
    public static final RegistryObject<SoundEvent> RESEARCH_TABLE_ACTIVE = registerSound("block.research_table.active");
    public static final RegistryObject<SoundEvent> QUANTUM_RECALL_STATION_ACTIVE = registerSound("block.quantum_recall_station.active");
    public static final RegistryObject<SoundEvent> ANALYZER_STATION_ACTIVE = registerSound("block.analyzer_station.active");

    /**
     * The supplier runs later, when the register fires, so the location built here is only
     * captured at class load and not yet turned into a sound.
     */
    private static RegistryObject<SoundEvent> registerSound(String name) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("slidersmod", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(location));
    }
}
