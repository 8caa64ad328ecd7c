/*
 * Holds a vortex portal's center and axes; construction rescales each direction vector to unit
 * length.
 */
package com.melvelio.slidersmod.portal;

import net.minecraft.world.phys.Vec3;

public record VortexPortalPlacement(Vec3 center, Vec3 axisW, Vec3 axisH, Vec3 normal, boolean surfaceAligned) {
    public VortexPortalPlacement {
        axisW = normalize(axisW);
        axisH = normalize(axisH);
        normal = normalize(normal);
    }

    private static Vec3 normalize(Vec3 vec) {
        double length = vec.m_82553_();
        // Near-zero vectors become unit X instead of being divided by a tiny length.
        if (length < 1.0E-5D) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }
        return vec.m_82490_(1.0D / length);
    }
}
