// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A model drawn with a render type chosen from its texture. */
public abstract class Model {
    public Model(Function<ResourceLocation, RenderType> renderType) {
    }

    /** renderToBuffer */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                                 float red, float green, float blue, float alpha);
}
