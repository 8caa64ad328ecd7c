/*
 * Declares the portal operations the vortex code relies on, each addressing a portal by the UUID
 * that spawnPortal returned. PortalBridgeManager chooses between the Immersive Portals
 * implementation and one that does nothing.
 */
package com.melvelio.slidersmod.portal.bridge;

import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public interface PortalBridge {
    boolean isAvailable();

    Optional<UUID> spawnPortal(ServerLevel level,
                               VortexPortalPlacement placement,
                               VortexPortalTargets.ShowcaseTarget target,
                               double initialSize,
                               boolean visible);

    /**
     * Here size is scaled against the target's dimensions, while the overload below takes absolute
     * width and height.
     */
    void updatePortalSize(ServerLevel level, UUID portalId, VortexPortalTargets.ShowcaseTarget target, double size);

    void updatePortalSize(ServerLevel level, UUID portalId, double width, double height);

    void setPortalVisibility(ServerLevel level, UUID portalId, boolean visible);

    void discardPortal(ServerLevel level, UUID portalId);

    boolean isPortalValid(ServerLevel level, UUID portalId);

    /**
     * In the Immersive Portals implementation, both cleanup calls do nothing when given a
     * non-positive distance or size.
     */
    void cleanupResidualPortals(ServerLevel level, Vec3 center, double radius, double maxSize);

    void cleanupOrphanedPortals(ServerLevel level, double scanRadius, double vortexRadius);
}
