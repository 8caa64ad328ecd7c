// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

/** Builds an entity renderer. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final Map<ModelLayerLocation, LayerDefinition> layers;

        public Context(EntityRenderDispatcher dispatcher, Map<ModelLayerLocation, LayerDefinition> layers) {
            this.dispatcher = dispatcher;
            this.layers = layers;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation location) {
            LayerDefinition definition = layers.get(location);
            if (definition == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            return definition.standinBake();
        }
    }
}
