// Stand-in for the blaze3d API used by slidersmod.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** GL state calls: nothing is drawn, so they do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShader(Supplier<?> shader) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
