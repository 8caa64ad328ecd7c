package com.melvelio.slidersmod.portal;

import com.melvelio.slidersmod.world.VortexShowcaseManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Where each vortex family looks through to: its statue in the showcase dimension. The anchors are
 * the showcase manager's spawn centres; the statues spawn at yaw 0, so the frame is +X wide and +Y
 * tall. Exodus is the wide model (4.2 x 3.0), the others 3.0 x 3.0.
 */
public final class VortexPortalTargets {
    private static final Vec3 AXIS_W = new Vec3(1.0D, 0.0D, 0.0D);
    private static final Vec3 AXIS_H = new Vec3(0.0D, 1.0D, 0.0D);

    public static final ShowcaseTarget ORIGINAL = new ShowcaseTarget(
            VortexShowcaseManager.dimensionKey(), VortexShowcaseManager.getOgAnchorCenter(),
            AXIS_W, AXIS_H, 3.0D, 3.0D, false, false, 0);

    public static final ShowcaseTarget LOGAN = new ShowcaseTarget(
            VortexShowcaseManager.dimensionKey(), VortexShowcaseManager.getLoganAnchorCenter(),
            AXIS_W, AXIS_H, 3.0D, 3.0D, false, false, 0);

    public static final ShowcaseTarget EGYPTIAN = new ShowcaseTarget(
            VortexShowcaseManager.dimensionKey(), VortexShowcaseManager.getEgyptianAnchorCenter(),
            AXIS_W, AXIS_H, 3.0D, 3.0D, false, false, 0);

    public static final ShowcaseTarget PROTO = new ShowcaseTarget(
            VortexShowcaseManager.dimensionKey(), VortexShowcaseManager.getProtoAnchorCenter(),
            AXIS_W, AXIS_H, 3.0D, 3.0D, false, false, 0);

    public static final ShowcaseTarget EXODUS = new ShowcaseTarget(
            VortexShowcaseManager.dimensionKey(), VortexShowcaseManager.getExodusAnchorCenter(),
            AXIS_W, AXIS_H, 4.2D, 3.0D, false, false, 0);

    private VortexPortalTargets() {}

    /**
     * One Immersive Portals destination: the dimension and centre it shows, the destination frame
     * (width and height axes, sizes), whether the destination side is flipped, whether the source
     * side is turned to the placement normal, and the roll in degrees.
     */
    public record ShowcaseTarget(ResourceKey<Level> dimension, Vec3 anchorCenter, Vec3 axisW, Vec3 axisH,
                                 double width, double height, boolean flipFacing, boolean usePlacementAxes,
                                 int rollDegrees) {
    }
}
