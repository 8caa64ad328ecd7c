/*
 * Holds the layer location that the station renderer passes to its context to obtain the baked
 * root for the model; the private constructor leaves it as a constant holder only.
 */
package com.melvelio.slidersmod.client.render;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public class ModModelLayers {
    public static final ModelLayerLocation QUANTUM_RECALL_STATION = new ModelLayerLocation(
            new ResourceLocation("slidersmod", "quantum_recall_station"),
            "main");
    
    private ModModelLayers() {} // Prevent instantiation
}
