// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.client.event;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus events through which renderers and model layers are registered. */
public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            EntityRenderDispatcher.standinRegister(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            EntityRenderDispatcher.standinRegisterBlock(type, provider);
        }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public RegisterLayerDefinitions() {
        }

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            EntityRenderDispatcher.standinRegisterLayer(location, supplier);
        }
    }
}
