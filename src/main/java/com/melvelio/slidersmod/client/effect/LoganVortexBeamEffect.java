package com.melvelio.slidersmod.client.effect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Beam évolutif entre deux positions.
 *
 * 3 phases:
 * 1. Spawn (5 ticks) - Beam s'étend depuis le départ
 * 2. Sustain (10 ticks) - Beam reste solid
 * 3. Despawn (5 ticks) - Beam se rétracte
 */
@OnlyIn(Dist.CLIENT)
public class LoganVortexBeamEffect {

    /**
     * Read and written only from the client thread. createBeam adds to it while the tick handler
     * iterates over it.
     */
    private static final List<BeamInstance> activeBeams = new ArrayList<>();
    private static final int PHASE_1_DURATION = 5;   // Spawn
    private static final int PHASE_2_DURATION = 10;  // Sustain
    private static final int PHASE_3_DURATION = 5;   // Despawn
    /**
     * The three phases total 20 ticks, and beam.tick runs from 1 to 20 while visible.
     */
    private static final int TOTAL_DURATION = PHASE_1_DURATION + PHASE_2_DURATION + PHASE_3_DURATION;

    /**
     * Crée un beam évolutif entre deux positions.
     */
    public static void createBeam(Vec3 start, Vec3 end) {
        // Start and end are stored once and never follow later movement.
        activeBeams.add(new BeamInstance(start, end));
    }

    /**
     * Tick le rendu du beam.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at START and END. Filtering to END keeps one step per game tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // No world is loaded, so beams pause with their tick unchanged.
        if (level == null) return;

        Iterator<BeamInstance> iterator = activeBeams.iterator();
        while (iterator.hasNext()) {
            BeamInstance beam = iterator.next();
            // Raised before the check, so removal happens on the 21st client tick after creation.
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
        // Worked values: ticks 1-5 give 0.2 to 1.0, ticks 6-15 hold 1.0, and ticks 16-20 drop 0.8
        // to 0.0.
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

        // Handles both extension and retraction. Only the far end moves, the near end stays at
        // start.
        if (progress < 1.0f) {
            // Still extending or retracting
            currentStart = start;
            currentEnd = start.m_82549_(end.m_82546_(start).m_82490_(progress));
        } else if (progress >= 1.0f) {
            // Full length
            currentStart = start.m_82549_(end.m_82546_(start).m_82490_(1.0f - progress));
            // At progress 1.0 the scale 1 - progress is 0, so the near end stays at start.
            currentEnd = end;
        } else {
            currentStart = start;
            currentEnd = end;
        }

        double distance = currentStart.m_82554_(currentEnd);
        // Five particles per block, minimum one. A 4 block beam gets 20 particles. A zero-length
        // beam at tick 20 still shows one at start.
        int particleCount = Math.max(1, (int)(distance * 5));

        for (int i = 0; i < particleCount; i++) {
            // t goes from 0 to (n-1)/n, so no particle sits exactly on the far end.
            double t = (double) i / particleCount;
            Vec3 particlePos = currentStart.m_82549_(currentEnd.m_82546_(currentStart).m_82490_(t));

            // Zero motion arguments leave particles static along the line.
            level.m_7106_(
                ParticleTypes.f_123744_,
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
