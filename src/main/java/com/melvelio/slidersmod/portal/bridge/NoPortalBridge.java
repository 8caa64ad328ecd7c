/*
 * Used when Immersive Portals is off or missing. Every operation does nothing, spawnPortal returns
 * an empty Optional and both queries return false, so callers see no portal at all.
 */
package com.melvelio.slidersmod.portal.bridge;

import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class NoPortalBridge implements PortalBridge {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Optional<UUID> spawnPortal(ServerLevel level, VortexPortalPlacement placement, VortexPortalTargets.ShowcaseTarget target, double initialSize, boolean visible) {
        // With no id returned, callers have nothing to pass to the update, visibility or discard
        // methods.
        return Optional.empty();
    }

    @Override
    public void updatePortalSize(ServerLevel level, UUID portalId, VortexPortalTargets.ShowcaseTarget target, double size) {
        // no-op
    }

    @Override
    public void updatePortalSize(ServerLevel level, UUID portalId, double width, double height) {
        // no-op
    }

    @Override
    public void setPortalVisibility(ServerLevel level, UUID portalId, boolean visible) {
        // no-op
    }

    @Override
    public void discardPortal(ServerLevel level, UUID portalId) {
        // no-op
    }

    @Override
    public boolean isPortalValid(ServerLevel level, UUID portalId) {
        // Every id, including one issued by another bridge, is reported invalid.
        return false;
    }

    @Override
    public void cleanupResidualPortals(ServerLevel level, Vec3 center, double radius, double maxSize) {
        // no-op
    }

    @Override
    public void cleanupOrphanedPortals(ServerLevel level, double scanRadius, double vortexRadius) {
        // no-op
    }
}
