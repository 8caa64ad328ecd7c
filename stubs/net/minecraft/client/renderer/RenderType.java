// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** A named render state (with its texture, if any). Nothing is drawn. */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entity cutout (no cull) */
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** lines */
    public static RenderType m_110467_() {
        return new RenderType("lines", null);
    }

    /** entity translucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    /** eyes (full-bright glow) */
    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }
}
