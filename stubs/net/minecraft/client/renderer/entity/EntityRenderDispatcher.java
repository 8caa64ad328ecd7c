// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds the renderers of entity and block-entity types (registered through EntityRenderersEvent)
 * and the baked model layers, and renders into a buffer that only counts vertices.
 */
public class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_PROVIDERS = new LinkedHashMap<>();
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_SUPPLIERS = new LinkedHashMap<>();
    /** full-bright packed light */
    public static final int FULL_BRIGHT = 0xF000F0;

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockRenderers = new LinkedHashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** host-internal: an entity renderer registration (EntityRenderersEvent.RegisterRenderers) */
    public static synchronized void standinRegister(EntityType<?> type, EntityRendererProvider<?> provider) {
        ENTITY_PROVIDERS.put(type, provider);
    }

    /** host-internal: a block-entity renderer registration (EntityRenderersEvent.RegisterRenderers) */
    public static synchronized void standinRegisterBlock(BlockEntityType<?> type, BlockEntityRendererProvider<?> provider) {
        BLOCK_PROVIDERS.put(type, provider);
    }

    /** host-internal: a model layer registration (EntityRenderersEvent.RegisterLayerDefinitions) */
    public static synchronized void standinRegisterLayer(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        LAYER_SUPPLIERS.put(location, supplier);
    }

    /** host-internal: the resource-load step: builds the layer definitions, then every renderer */
    public synchronized void standinBuild() {
        layers.clear();
        for (Map.Entry<ModelLayerLocation, Supplier<LayerDefinition>> e : LAYER_SUPPLIERS.entrySet()) {
            layers.put(e.getKey(), e.getValue().get());
        }
        renderers.clear();
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(this);
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : ENTITY_PROVIDERS.entrySet()) {
            renderers.put(e.getKey(), e.getValue().create(entityContext));
        }
        blockRenderers.clear();
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(layers);
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : BLOCK_PROVIDERS.entrySet()) {
            blockRenderers.put(e.getKey(), e.getValue().create(blockContext));
        }
    }

    /** host-internal: the renderer of a block-entity type (null if none registered) */
    public BlockEntityRenderer<?> standinBlockRenderer(BlockEntityType<?> type) {
        return blockRenderers.get(type);
    }

    /** host-internal: the entity types that have a renderer */
    public java.util.Set<EntityType<?>> standinEntityTypes() {
        return java.util.Collections.unmodifiableSet(renderers.keySet());
    }

    /**
     * host-internal: renders one entity as the level renderer would (pose at the entity, full-bright)
     * and returns the number of vertices emitted; -1 when its type has no renderer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int standinRender(Entity entity, float partialTick) {
        EntityRenderer renderer = renderers.get(entity.m_6095_());
        if (renderer == null) {
            return -1;
        }
        CountingBuffer buffer = new CountingBuffer();
        PoseStack poseStack = new PoseStack();
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffer, FULL_BRIGHT);
        if (poseStack.standinDepth() != 1) {
            throw new IllegalStateException("Pose stack not balanced by " + renderer.getClass().getName());
        }
        return buffer.vertices;
    }

    /** host-internal: renders one block entity; returns the vertices emitted, -1 with no renderer */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int standinRenderBlockEntity(BlockEntity blockEntity, float partialTick) {
        BlockEntityRenderer renderer = blockRenderers.get(blockEntity.m_58903_());
        if (renderer == null) {
            return -1;
        }
        CountingBuffer buffer = new CountingBuffer();
        PoseStack poseStack = new PoseStack();
        renderer.m_6922_(blockEntity, partialTick, poseStack, buffer, FULL_BRIGHT, OverlayTexture.f_118083_);
        if (poseStack.standinDepth() != 1) {
            throw new IllegalStateException("Pose stack not balanced by " + renderer.getClass().getName());
        }
        return buffer.vertices;
    }

    /** A buffer source whose consumers count finished vertices and draw nothing. */
    private static final class CountingBuffer implements MultiBufferSource, VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer m_6299_(net.minecraft.client.renderer.RenderType renderType) {
            return this;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            vertices++;
        }
    }
}
