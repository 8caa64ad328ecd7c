// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod plays. Sounds are silent here and no vanilla sound id is looked up,
 * so each constant is identified by its field name.
 */
public final class SoundEvents {
    public static final SoundEvent f_11671_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11671_"));
    public static final SoundEvent f_11928_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11928_"));
    public static final Holder.Reference<SoundEvent> f_12215_ = reference("f_12215_");

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> reference(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        ResourceKey<SoundEvent> key = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event")), id);
        return new Holder.Reference<>(key, SoundEvent.m_262824_(id));
    }
}
