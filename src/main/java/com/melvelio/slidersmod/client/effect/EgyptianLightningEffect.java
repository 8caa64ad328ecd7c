package com.melvelio.slidersmod.client.effect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Effet de lightning en particules entre deux positions fixes.
 *
 * MECHANIC:
 * - Dure 20 ticks (1 seconde)
 * - Les branches sont redessinées un tick sur deux pour un effet de scintillement
 */
@OnlyIn(Dist.CLIENT)
public class EgyptianLightningEffect {

    // Store all active lightning instances
    private static final List<LightningInstance> activeLightnings = new ArrayList<>();
    private static final Random random = new Random();

    // Total duration: 20 ticks (1 second)
    private static final int TOTAL_DURATION = 20;
    /**
     * With 2 and a 20 tick life, particles appear on ticks 2, 4 ... 20, which gives ten bursts per
     * bolt. A value of 0 would make the modulo throw.
     */
    private static final int FLICKER_FREQUENCY = 2; // Particles are only spawned every N ticks for flicker effect

    /**
     * Represents a single lightning bolt with its start/end points and tick counter.
     */
    private static class LightningInstance {
        final Vec3 start;          // Start position
        final Vec3 end;            // Target position
        /**
         * Raised before the duration check, so a bolt is drawn on ticks 1 to 20 and removed on its
         * 21st client tick.
         */
        int tick = 0;

        LightningInstance(Vec3 start, Vec3 end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Crée une lightning bolt entre deux positions.
     */
    public static void createLightning(Vec3 start, Vec3 end) {
        // Must be called on the client thread. onClientTick walks this list with an iterator, so
        // an add from another thread during that walk breaks the iteration. The positions are kept
        // as given, so the bolt never follows anything that moves.
        activeLightnings.add(new LightningInstance(start, end));
    }

    /**
     * Tick le rendu des lightnings actives.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The client tick fires in both the START and END phases. Keeping only END advances each
        // bolt once per game tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // With no level loaded nothing advances, so pending bolts keep their age until a level
        // exists again.
        if (level == null) return;

        Iterator<LightningInstance> iterator = activeLightnings.iterator();
        while (iterator.hasNext()) {
            LightningInstance lightning = iterator.next();
            lightning.tick++;

            if (lightning.tick > TOTAL_DURATION) {
                iterator.remove();
                continue;
            }

            // Spawn lightning particles with flicker effect
            spawnLightningParticles(level, lightning.start, lightning.end, lightning.tick);
        }
    }

    /**
     * Spawn lightning effect particles avec flicker effect.
     * Creates branching lightning from several particle trails.
     */
    private static void spawnLightningParticles(Level level, Vec3 start, Vec3 end, int tick) {
        // Apply flicker effect: only spawn every FLICKER_FREQUENCY ticks
        boolean shouldFlicker = (tick % FLICKER_FREQUENCY == 0);
        if (!shouldFlicker) return;

        // Create branching lightning with multiple particle trails
        int branchCount = 3 + random.nextInt(3); // 3-5 branches

        // nextInt(3) yields 0 to 2, so each visible tick draws 3, 4 or 5 branches, each with its
        // own jitter.
        for (int branch = 0; branch < branchCount; branch++) {
            createLightningBranch(level, start, end);
        }
    }

    /**
     * Create a single lightning branch with particles.
     */
    private static void createLightningBranch(Level level, Vec3 start, Vec3 end) {
        double distance = start.m_82554_(end);
        // Always at least 5 segments, even for a zero-length bolt. Otherwise there is one per half
        // block, so 10 blocks gives 20 segments.
        int segments = Math.max(5, (int)(distance / 0.5));

        Vec3 direction = end.m_82546_(start);
        // The normal is horizontal, with x and z swapped and one negated, so the jitter only moves
        // sideways. For a purely vertical bolt this vector has zero length before normalising.
        Vec3 perpendicular = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();

        for (int i = 0; i < segments; i++) {
            // Runs from 0 to (segments-1)/segments and never reaches the end point. The spark
            // after the loop covers it.
            double progress = (double) i / segments;
            Vec3 basePos = start.m_82549_(direction.m_82490_(progress));

            // Add random offset for lightning bolt effect
            double turbulence = (random.nextDouble() - 0.5) * 0.5;
            // The offset lies in [-0.25, 0.25) blocks along the normal.
            Vec3 particlePos = basePos.m_82549_(perpendicular.m_82490_(turbulence));

            // Spawn main spark particle
            level.m_7106_(
                ParticleTypes.f_175830_,
                particlePos.f_82479_,
                particlePos.f_82480_,
                particlePos.f_82481_,
                random.nextGaussian() * 0.05,
                random.nextGaussian() * 0.05,
                random.nextGaussian() * 0.05
            );

            // Spawn occasional secondary particles
            if (random.nextDouble() < 0.3) {
                // About 30% of segments also get a slower secondary particle.
                level.m_7106_(
                    ParticleTypes.f_123745_,
                    particlePos.f_82479_,
                    particlePos.f_82480_,
                    particlePos.f_82481_,
                    random.nextGaussian() * 0.02,
                    random.nextGaussian() * 0.02,
                    random.nextGaussian() * 0.02
                );
            }
        }

        // Bright spark at the end
        level.m_7106_(
            ParticleTypes.f_175830_,
            end.f_82479_,
            end.f_82480_,
            end.f_82481_,
            random.nextGaussian() * 0.1,
            random.nextGaussian() * 0.1,
            random.nextGaussian() * 0.1
        );
    }
}
