/*
 * Swings a timer with ConfiguredTime 60 and follows the vortex it opens under each setting of
 * ENABLE_IMMERSIVE_PORTALS. Each setting is followed by PortalBridgeManager.markConfigReady()
 * before get() is checked. restoreConfig puts the setting back to true the same way, so later
 * tests see the portal bridge. The preview is examined one tick after the swing and the vortex
 * after 40 more. Entity and portal searches are limited to the area around() returns.
 */
package com.melvelio.slidersmod.client;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.entity.OgVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.portal.bridge.ImmersivePortalBridge;
import com.melvelio.slidersmod.portal.bridge.NoPortalBridge;
import com.melvelio.slidersmod.portal.bridge.PortalBridgeManager;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * A timer's vortex gets its visuals through the Immersive Portals bridge (a view-only portal
 * that grows from the preview size to full size) or, with the portals disabled, through the
 * NoPortalBridge fallback (OBJ border/back entities, drawn by their renderers).
 */
class VortexVisualsTest {

    @BeforeEach
    void setUp() {
        reset();
        // Leftover vortices and visuals from earlier tests would break the exact counts of 1
        // below.
        clearEntities();
        tick(1);
    }

    @AfterEach
    void restoreConfig() {
        SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.set(true);
        // The setting alone is not enough; the bridge from get() is only checked after this call.
        PortalBridgeManager.markConfigReady();
        clearEntities();
    }

    private static AABB around() {
        return player().m_20191_().m_82400_(24.0);
    }

    private static List<Portal> vortexPortals() {
        // Only portals carrying this tag count, so other Portal entities nearby are ignored.
        return player().m_9236_().m_45976_(Portal.class, around()).stream()
                .filter(p -> "slidersmod:vortex_portal".equals(p.portalTag)).toList();
    }

    private static void swingConfiguredTimer() {
        ItemStack held = hold(ModItems.ORIGINAL_TIMER.get());
        CompoundTag tag = held.m_41784_();
        // Only ConfiguredTime is set, with no IsActive or ReturnDimension, so the swing opens a
        // vortex instead of the force warning seen in HudTest.
        tag.m_128356_("ConfiguredTime", 60L);
        swing();
        tick(1);
    }

    @Test
    void immersivePortalBridgeShowsAGrowingPortal() {
        SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.set(true);
        PortalBridgeManager.markConfigReady();
        assertInstanceOf(ImmersivePortalBridge.class, PortalBridgeManager.get());

        swingConfiguredTimer();
        assertTrue(output().contains("Vortex opening"), output());
        List<Portal> preview = vortexPortals();
        assertEquals(1, preview.size(), "one preview portal");
        Portal portal = preview.get(0);
        // While only the preview exists, it is hidden, narrower than 1, cannot be walked through
        // and has a shape of 40 triangles.
        assertFalse(portal.isVisible(), "the preview starts hidden");
        assertTrue(portal.width < 1.0, "preview size " + portal.width);
        assertFalse(portal.teleportable);
        assertEquals(40, portal.specialShape.triangles.size());
        assertNotNull(portal.standinRotation());

        // 40 ticks is long enough for the vortex to replace the preview; the same portal is then
        // expected to be shown at 3 by 3.
        tick(40);
        List<VortexEntity> vortices = player().m_9236_().m_45976_(VortexEntity.class, around());
        assertEquals(1, vortices.size(), "the vortex spawned");
        VortexEntity vortex = vortices.get(0);
        assertTrue(vortex.usesImmersivePortalVisual());
        List<Portal> portals = vortexPortals();
        assertEquals(1, portals.size());
        assertTrue(portals.get(0).isVisible(), "shown once the vortex is there");
        assertEquals(3.0, portals.get(0).width, 1.0e-6, "grown to full size");
        assertEquals(3.0, portals.get(0).height, 1.0e-6);

        // The vortex itself draws nothing: the portal is its visual.
        EntityRenderDispatcher dispatcher = mc().standinRenderDispatcher();
        // Zero vertices: the portal is the vortex's only visual.
        assertEquals(0, dispatcher.standinRender(vortex, 0.5F));
    }

    @Test
    void withoutPortalsTheObjFallbackIsUsed() {
        // With the setting off, the same swing must go through NoPortalBridge.
        SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.set(false);
        PortalBridgeManager.markConfigReady();
        assertInstanceOf(NoPortalBridge.class, PortalBridgeManager.get());

        swingConfiguredTimer();
        tick(40);
        // Checked after the full 40 ticks, so no portal appears at any point of the opening.
        assertTrue(vortexPortals().isEmpty(), "no portal entity");
        List<VortexEntity> vortices = player().m_9236_().m_45976_(VortexEntity.class, around());
        assertEquals(1, vortices.size());
        assertFalse(vortices.get(0).usesImmersivePortalVisual());

        List<OgVortexBorderObjEntity> borders = player().m_9236_().m_45976_(OgVortexBorderObjEntity.class, around());
        assertFalse(borders.isEmpty(), "an OBJ border decoration stands in for the portal");
        // Only the first border found is rendered; it must draw at least one vertex.
        int vertices = mc().standinRenderDispatcher().standinRender(borders.get(0), 0.5F);
        assertTrue(vertices > 0, "the border mesh is drawn: " + vertices);
    }
}
