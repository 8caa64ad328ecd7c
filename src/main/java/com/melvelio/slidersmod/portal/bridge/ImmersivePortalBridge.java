/*
 * Controls Immersive Portals entities for vortex showcases. spawnPortal builds a tagged,
 * non-teleporting elliptical portal whose far side shows a target dimension, registers it with
 * VortexPortalTracker and returns its UUID. The other methods look the portal up by that UUID to
 * resize it, hide it or discard it. Sizes are the target's width and height scaled by size / 3,
 * and every resize rebuilds the shape and syncs it to clients. Two sweeps discard tagged portals
 * that are invisible, too small or have no nearby VortexEntity.
 */
package com.melvelio.slidersmod.portal.bridge;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.portal.VortexPortalTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.GeometryPortalShape;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalManipulation;
import qouteall.q_misc_util.my_util.DQuaternion;

public class ImmersivePortalBridge implements PortalBridge {
    /**
     * Number of fan triangles used to approximate the ellipse; a higher count gives a smoother rim
     * but more geometry.
     */
    private static final int CIRCLE_SEGMENTS = 40;

    /**
     * Half-turn about the unit Y vector, right-multiplied onto orientation quaternions to turn a
     * side around.
     */
    private static final DQuaternion FLIP_AXIS_W = DQuaternion.rotationByDegrees(new Vec3(0, 1, 0), 180)
            .fixFloatingPointErrorAccumulation();

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Optional<UUID> spawnPortal(ServerLevel level,
                                      VortexPortalPlacement placement,
                                      VortexPortalTargets.ShowcaseTarget target,
                                      double initialSize,
                                      boolean visible) {
        Portal portal = (Portal) ((EntityType) IPRegistry.PORTAL.get()).m_20615_(level);
        // A null entity is logged and yields an empty Optional, so callers get no id to act on.
        if (portal == null) {
            SlidersMod.LOGGER.error("Unable to create Immersive Portal entity for vortex showcase.");
            return Optional.empty();
        }

        // isTrackedPortal matches this tag, so both cleanup sweeps only touch portals made here.
        portal.portalTag = "slidersmod:vortex_portal";
        // An initialSize of 3 keeps the target's own dimensions; for example, a target width of 4
        // with initialSize 1.5 gives scale 0.5 and width 2.
        double scale = initialSize / 3.0D;
        double width = target.width() * scale;
        double height = target.height() * scale;

        portal.setOriginPos(placement.center());
        Vec3 srcW = placement.axisW().m_82541_();
        Vec3 srcH = placement.axisH().m_82541_();
        // The normal comes from the two axes; placement.normal() only decides its sign below.
        Vec3 srcN = srcW.m_82537_(srcH).m_82541_();

        // If the target asks for placement axes and the derived normal points against
        // placement.normal(), negating the width axis reverses the derived normal so the portal
        // faces the requested way.
        if (target.usePlacementAxes() && srcN.m_82526_(placement.normal()) < 0.0D) {
            srcW = srcW.m_82490_(-1.0D);
            srcN = srcW.m_82537_(srcH).m_82541_();
        }

        portal.setOrientationAndSize(srcW, srcH, width, height);

        portal.setDestinationDimension(target.dimension());
        portal.setDestination(target.anchorCenter());
        portal.teleportable = false;
        portal.setInteractable(false);
        portal.setIsVisible(visible);
        portal.setScaleTransformation(0.90D);

        // The shape uses the same scaled width and height that setOrientationAndSize received.
        applyCircularShape(portal, width, height);
        alignDestinationOrientation(portal, target.axisW(), target.axisH(), target.flipFacing(), target.rollDegrees());

        PortalAPI.spawnServerEntity(portal);
        // Registration happens after spawning so VortexPortalTracker can discard the portal when
        // its chunk unloads.
        VortexPortalTracker.register(level, portal.m_20148_(), portal.m_20182_());
        SlidersMod.LOGGER.debug("Spawned vortex Immersive Portal at {} looking towards {}",
                placement.center(), placement.normal());
        return Optional.of(portal.m_20148_());
    }

    @Override
    public void updatePortalSize(ServerLevel level, UUID portalId, VortexPortalTargets.ShowcaseTarget target, double size) {
        Portal portal = findPortal(level, portalId);
        if (portal == null) {
            return;
        }
        // Uses the same size / 3 rule as spawnPortal, so passing initialSize again restores the
        // spawned dimensions.
        double scale = size / 3.0D;
        double width = target.width() * scale;
        double height = target.height() * scale;
        applySize(portal, width, height);
    }

    @Override
    public void updatePortalSize(ServerLevel level, UUID portalId, double width, double height) {
        // Width and height are applied as given, with no target scaling.
        Portal portal = findPortal(level, portalId);
        if (portal == null) {
            return;
        }
        applySize(portal, width, height);
    }

    @Override
    public void setPortalVisibility(ServerLevel level, UUID portalId, boolean visible) {
        Portal portal = findPortal(level, portalId);
        if (portal == null) {
            return;
        }
        portal.setIsVisible(visible);
        portal.reloadAndSyncToClientNextTick();
    }

    @Override
    public void discardPortal(ServerLevel level, UUID portalId) {
        // An unknown id, or an entity that is not a Portal, is ignored. The tracker entry is left
        // unchanged.
        Portal portal = findPortal(level, portalId);
        if (portal != null) {
            portal.m_146870_();
        }
    }

    @Override
    public boolean isPortalValid(ServerLevel level, UUID portalId) {
        Portal portal = findPortal(level, portalId);
        // A portal that is still found but flagged by m_213877_ counts as invalid.
        return portal != null && !portal.m_213877_();
    }

    @Override
    public void cleanupResidualPortals(ServerLevel level, Vec3 center, double radius, double maxSize) {
        if (radius <= 0.0D || maxSize <= 0.0D) {
            return;
        }
        // An axis-aligned cube with half-side radius around center.
        AABB box = new AABB(
                center.f_82479_ - radius,
                center.f_82480_ - radius,
                center.f_82481_ - radius,
                center.f_82479_ + radius,
                center.f_82480_ + radius,
                center.f_82481_ + radius);

        List<Portal> portals = level.m_45976_(Portal.class, box);
        for (Portal portal : portals) {
            if (!isTrackedPortal(portal)) {
                continue;
            }

            // A portal survives only if it is visible and larger than maxSize in both width and
            // height. For example, with maxSize 2, a visible 3 by 1.5 portal is discarded because
            // its height of 1.5 is not larger than 2.
            double width = portal.width;
            double height = portal.height;

            // Destroy if invisible or if not larger than maxSize in both dimensions
            if (!portal.isVisible() || width <= maxSize || height <= maxSize) {
                portal.m_146870_();
            }
        }
    }

    @Override
    public void cleanupOrphanedPortals(ServerLevel level, double scanRadius, double vortexRadius) {
        if (scanRadius <= 0.0D || vortexRadius <= 0.0D) {
            return;
        }

        // With no players there are no scan boxes, so nothing is checked.
        if (level.m_6907_().isEmpty()) {
            return;
        }

        // The scan distance is capped at 96. For example, a scanRadius of 200 scans with 96.
        double clampedScan = Math.min(scanRadius, 96.0D);
        for (ServerPlayer player : level.m_6907_()) {
            AABB scan = player.m_20191_().m_82400_(clampedScan);
            List<Portal> portals = level.m_45976_(Portal.class, scan);
            if (portals.isEmpty()) {
                continue;
            }
            for (Portal portal : portals) {
                if (!isTrackedPortal(portal)) {
                    continue;
                }

                // A tagged portal is kept only if it is visible and at least one VortexEntity lies
                // in the box around it sized by vortexRadius; otherwise it is discarded.
                boolean hasNearbyVortex = !level.m_45976_(VortexEntity.class, portal.m_20191_().m_82400_(vortexRadius)).isEmpty();
                if (portal.isVisible() && hasNearbyVortex) {
                    continue;
                }
                portal.m_146870_();
            }
        }
    }

    private static boolean isTrackedPortal(Portal portal) {
        return portal.portalTag != null && portal.portalTag.equals("slidersmod:vortex_portal");
    }

    /**
     * Returns null for a null id, an unknown id or a non-Portal entity, so one null check in each
     * caller covers all three cases.
     */
    private static Portal findPortal(ServerLevel level, @Nullable UUID portalId) {
        if (portalId == null) {
            return null;
        }
        Entity entity = level.m_8791_(portalId);
        if (entity instanceof Portal portal) {
            return portal;
        }
        return null;
    }

    /**
     * The shape is rebuilt because its triangles are computed from the width and height.
     */
    private static void applySize(Portal portal, double width, double height) {
        portal.setWidth(width);
        portal.setHeight(height);
        applyCircularShape(portal, width, height);
        portal.reloadAndSyncToClientNextTick();
    }

    /**
     * Builds a fan of CIRCLE_SEGMENTS triangles from the center to consecutive points on an
     * ellipse with half-axes hw and hh, so unequal sizes give an oval. For example, width 4 and
     * height 2 put the point for i = 10 at angle pi/2, giving coordinates (0, 1).
     */
    private static void applyCircularShape(Portal portal, double width, double height) {
        GeometryPortalShape shape = new GeometryPortalShape();
        List<GeometryPortalShape.TriangleInPlane> triangles = new ArrayList<>(CIRCLE_SEGMENTS);
        double twoPi = Math.PI * 2.0D;
        double hw = width * 0.5D;
        double hh = height * 0.5D;

        for (int i = 0; i < CIRCLE_SEGMENTS; ++i) {
            double angleA = (twoPi * i) / CIRCLE_SEGMENTS;
            double angleB = (twoPi * (i + 1)) / CIRCLE_SEGMENTS;
            triangles.add(new GeometryPortalShape.TriangleInPlane(
                    0.0D, 0.0D,
                    Math.cos(angleA) * hw, Math.sin(angleA) * hh,
                    Math.cos(angleB) * hw, Math.sin(angleB) * hh));
        }

        shape.triangles = triangles;
        shape.normalize(width, height);
        portal.specialShape = shape;
        portal.cullableXStart = 0.0D;
        portal.cullableXEnd = 0.0D;
        portal.cullableYStart = 0.0D;
        portal.cullableYEnd = 0.0D;
    }

    private static void alignDestinationOrientation(Portal portal, Vec3 targetAxisW, Vec3 targetAxisH,
                                                    boolean flipFacing, int rollDegrees) {
        // Read before anything else because the final delta is measured from this side's
        // orientation, so setOrientationAndSize must already have run.
        DQuaternion thisSideOrientation = PortalAPI.getPortalOrientationQuaternion(portal);

        // --- Axes handling (degenerate axes fall back to a default frame) ---
        Vec3 tW = targetAxisW.m_82541_();
        Vec3 tH = targetAxisH.m_82541_();

        Vec3 tN = tW.m_82537_(tH);

        // If the target axes are parallel or zero, the normal falls back to +Z and the height axis
        // is rebuilt from it. If the width axis is itself along Z or zero, the whole frame becomes
        // X, Y, Z.
        if (tN.m_82556_() < 1.0e-6D) {
            // Build a fallback frame
            tN = new Vec3(0.0D, 0.0D, 1.0D);
            tH = tN.m_82537_(tW);

            if (tH.m_82556_() < 1.0e-6D) {
                tW = new Vec3(1.0D, 0.0D, 0.0D);
                tH = new Vec3(0.0D, 1.0D, 0.0D);
                tN = new Vec3(0.0D, 0.0D, 1.0D);
            }
        }

        // The height axis is recomputed from the normal and the width axis, so the frame is
        // perpendicular even when the inputs were not.
        tN = tN.m_82541_();
        tH = tN.m_82537_(tW).m_82541_();

        DQuaternion targetOrientation = PortalManipulation.getPortalOrientationQuaternion(tW, tH);

        // Optionally turn the destination side around
        if (flipFacing) {
            // With flipFacing set, this half-turn and the one applied to delta below make a full
            // turn, so delta rotates straight to the unflipped target orientation.
            targetOrientation = targetOrientation.hamiltonProduct(FLIP_AXIS_W);
        }

        if (rollDegrees != 0) {
            // Rolls about the target normal by rollDegrees, after any flip.
            DQuaternion rollRotation = DQuaternion.rotationByDegrees(tN, rollDegrees);
            targetOrientation = targetOrientation.hamiltonProduct(rollRotation);
        }

        // Rotation from this side's orientation to the flipped target orientation
        DQuaternion delta = targetOrientation.hamiltonProduct(FLIP_AXIS_W)
                .hamiltonProduct(thisSideOrientation.getConjugated());

        portal.setRotationTransformationD(delta);
    }
}
