// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects boxes (pixel units) with their texture offsets. */
public class CubeListBuilder {
    private final List<float[]> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        this.xTexOffs = u;
        this.yTexOffs = v;
        return this;
    }

    /** addBox(x, y, z, width, height, depth) */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new float[]{xTexOffs, yTexOffs, x, y, z, width, height, depth});
        return this;
    }

    /** host-internal: the boxes as {u, v, x, y, z, w, h, d} */
    public List<float[]> standinCubes() {
        return Collections.unmodifiableList(cubes);
    }
}
