// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Builds a block-entity renderer. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final Map<ModelLayerLocation, LayerDefinition> layers;

        /**
         * Minecraft's Context takes render dispatchers, the entity model set and a font, while
         * this stub takes only layer definitions.
         */
        public Context(Map<ModelLayerLocation, LayerDefinition> layers) {
            this.layers = layers;
        }

        /** bakeLayer: fails for a layer nobody registered */
        public ModelPart m_173582_(ModelLayerLocation location) {
            LayerDefinition definition = layers.get(location);
            if (definition == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            return definition.standinBake();
        }
    }
}
