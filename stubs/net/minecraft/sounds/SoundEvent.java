// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id; sounds are never played. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** Host-internal: the sound's id. */
    public ResourceLocation standinLocation() { return location; }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
