// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Builds an entity renderer. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;

        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }
    }
}
