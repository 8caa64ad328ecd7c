package com.melvelio.slidersmod.client.effect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/**
 * Beam évolutif rouge entre deux positions.
 *
 * 3 phases:
 * 1. Spawn (5 ticks) - Beam s'étend depuis le départ
 * 2. Sustain (10 ticks) - Beam reste solid
 * 3. Despawn (5 ticks) - Beam se rétracte
 */
@OnlyIn(Dist.CLIENT)
public class ExodusVortexBeamEffect {

    /**
     * Only safe to touch from the client thread, because createBeam adds while onClientTick
     * iterates.
     */
    private static final List<BeamInstance> activeBeams = new ArrayList<>();
    private static final int PHASE_1_DURATION = 5;   // Spawn
    private static final int PHASE_2_DURATION = 10;  // Sustain
    private static final int PHASE_3_DURATION = 5;   // Despawn
    /**
     * 20 ticks in all. calculateProgress turns each tick from 1 to 20 into a beam length.
     */
    private static final int TOTAL_DURATION = PHASE_1_DURATION + PHASE_2_DURATION + PHASE_3_DURATION;

    // Redstone red dust particle for beam effect
    private static final DustParticleOptions REDSTONE_RED =
        new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);

    /**
     * Crée un beam évolutif (red) entre deux positions.
     */
    public static void createBeam(Vec3 start, Vec3 end) {
        // The endpoints are fixed at creation and never updated.
        activeBeams.add(new BeamInstance(start, end));
    }

    /**
     * Tick le rendu du beam évolutif.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only END is used, so each beam advances once per game tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // Without a level, beams keep their tick and resume later.
        if (level == null) return;

        Iterator<BeamInstance> iterator = activeBeams.iterator();
        while (iterator.hasNext()) {
            BeamInstance beam = iterator.next();
            // Raised before the check, so the beam draws on ticks 1 to 20 and is removed on the
            // 21st.
            beam.tick++;

            // Despawn after total duration
            if (beam.tick > TOTAL_DURATION) {
                iterator.remove();
                continue;
            }

            // Calculate beam length based on current phase
            float progress = calculateProgress(beam.tick);

            // Spawn beam particles
            spawnBeamParticles(level, beam.start, beam.end, progress);
        }
    }

    /**
     * Calcule la progression du beam (0.0 à 1.0).
     */
    private static float calculateProgress(int tick) {
        // Ticks 1-5 give 0.2, 0.4 ... 1.0, ticks 6-15 give 1.0, and ticks 16-20 give 0.8 down to
        // 0.0.
        if (tick <= PHASE_1_DURATION) {
            // Phase 1: Spawn - beam extends from start to end
            return (float) tick / PHASE_1_DURATION;
        } else if (tick <= PHASE_1_DURATION + PHASE_2_DURATION) {
            // Phase 2: Sustain - beam stays at full length
            return 1.0f;
        } else {
            // Phase 3: Despawn - beam retracts from end to start
            int phaseTickRelative = tick - PHASE_1_DURATION - PHASE_2_DURATION;
            return 1.0f - ((float) phaseTickRelative / PHASE_3_DURATION);
        }
    }

    /**
     * Spawn particles le long du beam en fonction de la progression.
     */
    private static void spawnBeamParticles(Level level, Vec3 start, Vec3 end, float progress) {
        Vec3 currentStart, currentEnd;

        // Growing and shrinking both land here. The beam always begins at start, and its far end
        // sits at the progress fraction along the line.
        if (progress < 1.0f) {
            // Still extending or retracting
            currentStart = start;
            currentEnd = start.m_82549_(end.m_82546_(start).m_82490_(progress));
        } else if (progress >= 1.0f) {
            // Full length
            currentStart = start.m_82549_(end.m_82546_(start).m_82490_(1.0f - progress));
            // At progress 1.0 the factor 1 - progress is 0, so the whole span from start to end is
            // drawn.
            currentEnd = end;
        } else {
            currentStart = start;
            currentEnd = end;
        }

        double distance = currentStart.m_82554_(currentEnd);
        // Five particles per block, with at least one. 10 blocks gives 50 particles 0.2 apart. At
        // tick 20 the distance is 0, so one particle appears at start.
        int particleCount = Math.max(1, (int)(distance * 5));

        for (int i = 0; i < particleCount; i++) {
            // t stops at (n-1)/n, so the current far end gets no particle of its own.
            double t = (double) i / particleCount;
            Vec3 particlePos = currentStart.m_82549_(currentEnd.m_82546_(currentStart).m_82490_(t));

            // Zero velocity keeps each red dust particle where it spawned.
            level.m_7106_(
                REDSTONE_RED,
                particlePos.f_82479_,
                particlePos.f_82480_,
                particlePos.f_82481_,
                0,
                0,
                0
            );
        }
    }

    /**
     * Représente une instance active du beam.
     */
    private static class BeamInstance {
        final Vec3 start;   // Start position
        final Vec3 end;     // Target position
        int tick = 0;

        BeamInstance(Vec3 start, Vec3 end) {
            this.start = start;
            this.end = end;
        }
    }
}
