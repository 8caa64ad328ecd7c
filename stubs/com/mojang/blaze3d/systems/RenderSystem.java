// Stand-in for the blaze3d API used by slidersmod.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** GL state calls: nothing is drawn, so they only remember the last shader colour and texture. */
public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static boolean blend;

    private RenderSystem() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void setShader(Supplier<?> shader) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }
}
