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
public class VortexBeamEffect {

    // Store all active beams
    private static final List<BeamInstance> activeBeams = new ArrayList<>();
    /**
     * 5 ticks of growth, 10 at full length, 5 of shrinking, so a beam lasts 20 ticks.
     */
    private static final int PHASE_1_DURATION = 5;   // Spawn
    private static final int PHASE_2_DURATION = 10;  // Sustain
    private static final int PHASE_3_DURATION = 5;   // Despawn
    private static final int TOTAL_DURATION = PHASE_1_DURATION + PHASE_2_DURATION + PHASE_3_DURATION;

    /**
     * Crée un beam évolutif entre deux positions.
     */
    public static void createBeam(Vec3 start, Vec3 end) {
        // Call from the client thread only, since the tick handler iterates this list concurrently
        // with no locking.
        activeBeams.add(new BeamInstance(start, end));
    }

    /**
     * Tick le rendu du beam évolutif.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Skipping the START phase keeps the advance to once per game tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // While no level exists, beams are left untouched and resume afterwards.
        if (level == null) return;

        Iterator<BeamInstance> iterator = activeBeams.iterator();
        while (iterator.hasNext()) {
            BeamInstance beam = iterator.next();
            // The increment comes first, so the beam draws on ticks 1 to 20 and is dropped on tick
            // 21.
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
        // Example: tick 3 gives 0.6, tick 10 gives 1.0, tick 18 gives 0.4, tick 20 gives 0.0.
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

        // Both growth and retraction pass through here, with the near end pinned at start and the
        // far end at the progress fraction.
        if (progress < 1.0f) {
            // Still extending or retracting
            currentStart = start;
            currentEnd = start.m_82549_(end.m_82546_(start).m_82490_(progress));
        } else if (progress >= 1.0f) {
            // Full length
            currentStart = start.m_82549_(end.m_82546_(start).m_82490_(1.0f - progress));
            // 1 - progress is 0 at full length, so currentStart equals start.
            currentEnd = end;
        } else {
            currentStart = start;
            currentEnd = end;
        }

        double distance = currentStart.m_82554_(currentEnd);
        // Density is five particles per block with a floor of one. A 6 block beam gets 30
        // particles. At progress 0 a single particle marks start.
        int particleCount = Math.max(1, (int)(distance * 5));

        for (int i = 0; i < particleCount; i++) {
            // The loop never places t at 1, so the far end itself gets no particle.
            double t = (double) i / particleCount;
            Vec3 particlePos = currentStart.m_82549_(currentEnd.m_82546_(currentStart).m_82490_(t));

            // Spawned with zero velocity so the beam line holds its shape.
            level.m_7106_(
                ParticleTypes.f_175827_,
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
