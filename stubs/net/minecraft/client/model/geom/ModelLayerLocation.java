// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The name of a model layer: a model id plus a layer name. */
public final class ModelLayerLocation {
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelLayerLocation other && other.model.equals(model) && other.layer.equals(layer);
    }

    @Override
    public int hashCode() {
        return 31 * model.hashCode() + layer.hashCode();
    }

    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
