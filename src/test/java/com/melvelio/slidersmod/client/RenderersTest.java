/*
 * Renders every entity type the dispatcher holds a renderer for, plus the Quantum Recall Station
 * block entity, counting the vertices each draw emits. It also reads the timer_appearance item
 * property for three timer stacks. It starts the vortex ambient sound and checks that it stops
 * when the vortex is gone. It parses a small OBJ text to check texture coordinates. Each test
 * begins with reset(), so output() holds only what that test printed.
 */
package com.melvelio.slidersmod.client;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.client.sound.VortexAmbientSoundInstance;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModBlocks;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerAppearance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every registered entity renderer and the Quantum Recall Station block-entity renderer
 * render once without error; the timer_appearance item property answers; the vortex ambient sound
 * plays through ClientSideAccess and stops with its vortex.
 */
class RenderersTest {
    /**
     * Property key read from the item stacks; ORIGINAL_TIMER has none under it.
     */
    private static final ResourceLocation TIMER_APPEARANCE = new ResourceLocation("slidersmod", "timer_appearance");

    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void everyEntityRendererRendersOnce() {
        EntityRenderDispatcher dispatcher = mc().standinRenderDispatcher();
        // A fixed count: adding or removing a mod entity renderer means changing 19 here.
        assertEquals(19, dispatcher.standinEntityTypes().size(), "renderers for the 19 mod entity types");
        int total = 0;
        for (EntityType<?> type : dispatcher.standinEntityTypes()) {
            // Each entity is created but never added to the level, and is placed 3 blocks from the
            // player along x before rendering.
            Entity entity = type.m_20615_(player().m_9236_());
            assertNotNull(entity, "create " + type);
            entity.m_6034_(player().m_20185_() + 3, player().m_20186_(), player().m_20189_());
            // A renderer may draw nothing (the vortex returns 0, see VortexVisualsTest), so only
            // the sum must be positive.
            total += dispatcher.standinRender(entity, 0.5F);
        }
        assertTrue(total > 0, "the OBJ meshes were drawn");
        // A mesh that failed to open prints "Missing resource" instead of throwing, so the
        // captured output is searched as well.
        assertFalse(output().contains("Missing resource"), "every OBJ mesh opened: " + output());
    }

    @Test
    void quantumRecallStationRendererDrawsItsModel() {
        assertNotNull(mc().standinRenderDispatcher().standinBlockRenderer(ModBlockEntities.QUANTUM_RECALL_STATION.get()),
                "the block-entity renderer is registered");
        // The station goes 3 blocks off the player on x and z, so it does not overlap the player's
        // own block.
        BlockPos pos = player().m_20183_().m_7918_(-3, 0, 3);
        place(ModBlocks.QUANTUM_RECALL_STATION.get(), pos);
        // If place left a different block entity there, this cast throws instead of failing the
        // assertion.
        QuantumRecallStationBlockEntity be = (QuantumRecallStationBlockEntity) player().m_9236_().m_7702_(pos);
        assertNotNull(be);
        int vertices = mc().standinRenderDispatcher().standinRenderBlockEntity(be, 0.5F);
        // Any extra geometry in the model changes this exact count.
        assertEquals(24, vertices, "one 16x16x16 box: 6 faces of 4 vertices");
    }

    @Test
    void timerAppearancePropertyFollowsTheStack() {
        ItemStack custom = new ItemStack(ModItems.CUSTOM_TIMER.get());
        CustomTimerItem.setTimerAppearance(custom, TimerAppearance.LOGAN);
        // The property value is the model index divided by 10, e.g. an index of 3 gives 0.3; the
        // tolerance absorbs the float division.
        assertEquals(TimerAppearance.LOGAN.getModelIndex() / 10.0F, ItemProperties.standinValue(custom, TIMER_APPEARANCE), 1.0e-6);

        ItemStack damaged = new ItemStack(ModItems.CUSTOM_TIMER_DAMAGED.get());
        CustomTimerItem.setTimerAppearance(damaged, TimerAppearance.EXODUS);
        assertEquals(TimerAppearance.EXODUS.getModelIndex() / 10.0F, ItemProperties.standinValue(damaged, TIMER_APPEARANCE), 1.0e-6);

        // Null means no property is registered for the plain timer, as opposed to one returning 0.
        assertNull(ItemProperties.standinGet(ModItems.ORIGINAL_TIMER.get(), TIMER_APPEARANCE));
    }

    @Test
    void vortexAmbientSoundFollowsItsVortex() {
        VortexEntity vortex = ModEntities.VORTEX_ENTITY.get().m_20615_(player().m_9236_());
        // Placed 10 blocks from the player along z, and added to the level so that removing it can
        // be seen.
        vortex.m_6034_(player().m_20185_(), player().m_20186_(), player().m_20189_() + 10);
        player().m_9236_().m_7967_(vortex);
        ClientSideAccess.playVortexAmbientSound(vortex);
        // If several vortex loops are playing, the one nearest the end of the list is taken.
        SoundInstance loop = mc().m_91106_().standinPlaying().stream().filter(s -> s instanceof VortexAmbientSoundInstance)
                .reduce((first, last) -> last).orElse(null);
        assertNotNull(loop, "the ambient loop plays");

        // Discarding the vortex must be enough; the test does not stop the sound itself.
        vortex.m_146870_();
        tick(1);
        assertFalse(mc().m_91106_().m_120403_(loop), "it stops once the vortex is gone");
    }

    /**
     * In the second face, -4 of the 8 vt entries resolves to entry 5, so that face uses entries 5
     * to 8: (0 0), (1 0), (1 1), (0 1). Each quad becomes two triangles. If the negative indices
     * were resolved wrongly, a triangle would no longer span the full 0..1 range.
     */
    @Test
    void objMeshKeepsEachFaceMappedOverTheWholeTexture() throws Exception {
        // Two quads each mapped 0..1, meeting at x = 1 with their own vt entries; the second
        // face names them relative to the end of the list.
        String obj = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 2 0 0\nv 2 1 0\n"
                + "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"
                + "f 1/1 2/2 3/3 4/4\nf 2/-4 5/-3 6/-2 3/-1\n";
        // Only the (u, v) pairs are kept; every other call on the sink is ignored.
        List<float[]> uvs = new ArrayList<>();
        VertexConsumer sink = new VertexConsumer() {
            public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            public VertexConsumer m_7421_(float u, float v) { uvs.add(new float[]{u, v}); return this; }
            public VertexConsumer m_86008_(int overlay) { return this; }
            public VertexConsumer m_85969_(int light) { return this; }
            public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            public void m_5752_() { }
        };
        ObjMesh.fromStream(new ByteArrayInputStream(obj.getBytes(StandardCharsets.US_ASCII))).draw(sink, new Matrix4f(), 0, 0f, 0f);
        // Two quads of two triangles each give 12 vertices. The loop below takes them in
        // consecutive threes, one triangle at a time.
        assertTrue(uvs.size() >= 12, "four triangles drawn");
        for (int t = 0; t < uvs.size(); t += 3) {
            for (int c = 0; c < 2; c++) {
                float a = uvs.get(t)[c], b = uvs.get(t + 1)[c], d = uvs.get(t + 2)[c];
                // Over the three corners of a triangle, the largest minus the smallest coordinate
                // must be 1 on each axis.
                assertEquals(1f, Math.max(a, Math.max(b, d)) - Math.min(a, Math.min(b, d)), 1.0e-4f,
                        "triangle " + t / 3 + " spans the whole texture in " + (c == 0 ? "u" : "v"));
            }
        }
    }
}
