/*
 * Holds saved dimension-event state: a next-event time, ash storm, fog and Sablier burst flags,
 * and a Sablier day time. Callers read and write the public fields directly. load and m_7176_ map
 * the fields to NBT keys, and get fetches or creates the instance.
 */
package com.melvelio.slidersmod.dimension;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DimState extends SavedData {
    private static final String DATA_NAME = "slidersmod_dimstate";

    public long nextEvent = 0L;
    public boolean ashStorm = false;
    public boolean fogOn    = false;
    public boolean sablierBurst = false;
    /**
     * -1 means no time is set: m_7176_ writes sablier_time only when the value is 0 or more, and
     * load gives -1 when the key is absent, so -1 survives a save and reload.
     */
    public long sablierDayTime = -1;

    // --- Load from disk (used as SavedData factory)
    public static DimState load(CompoundTag nbt) {
        DimState d = new DimState();
        d.nextEvent = nbt.m_128454_("next");
        d.ashStorm  = nbt.m_128471_("ash");
        d.fogOn     = nbt.m_128471_("fog");
        d.sablierBurst = nbt.m_128471_("burst");
        d.sablierDayTime = nbt.m_128441_("sablier_time") ? nbt.m_128454_("sablier_time") : -1;
        return d;
    }

    // --- Save to disk
    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        nbt.m_128356_("next", nextEvent);
        nbt.m_128379_("ash",  ashStorm);
        nbt.m_128379_("fog",  fogOn);
        nbt.m_128379_("burst", sablierBurst);
        if (sablierDayTime >= 0) nbt.m_128356_("sablier_time", sablierDayTime);
        return nbt;
    }

    // --- Access per-dimension storage
    public static DimState get(ServerLevel overworld) {
        // The state lives in whichever level is passed in, so callers must pass the same level
        // each time to share one instance.
        return overworld.m_8895_().m_164861_(
                DimState::load,      // Function<CompoundTag, DimState>
                DimState::new,       // Supplier<DimState>
                DATA_NAME            // storage key
        );
    }
}
