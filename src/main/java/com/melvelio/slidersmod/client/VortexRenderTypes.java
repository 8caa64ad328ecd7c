/*
 * Static wrappers that return the engine's RenderType for a given texture; the class keeps no
 * state and cannot be instantiated.
 */
package com.melvelio.slidersmod.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class VortexRenderTypes {
    private VortexRenderTypes() {}

    public static RenderType vortex(ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }

    public static RenderType vortexEmissive(ResourceLocation texture) {
        return RenderType.m_110488_(texture);
    }
}
