// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing, but remembers what is playing; tickable sounds are ticked until they stop. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> history = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        if (sound == null || playing.contains(sound)) {
            return;
        }
        if (sound instanceof AbstractTickableSoundInstance t && t.m_7801_()) {
            return;
        }
        playing.add(sound);
        history.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** host-internal: one client tick of the playing sounds (one-shot sounds end, tickables tick) */
    public void standinTick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof AbstractTickableSoundInstance t) {
                t.m_7788_();
                if (t.m_7801_()) {
                    playing.remove(sound);
                }
            } else if (!sound.m_7775_()) {
                playing.remove(sound);
            }
        }
    }

    /** host-internal: the sounds playing now */
    public List<SoundInstance> standinPlaying() {
        return Collections.unmodifiableList(playing);
    }
}
