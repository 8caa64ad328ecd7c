// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A model part before baking: its boxes, pose and named children. */
public class PartDefinition {
    private final List<float[]> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<float[]> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** addOrReplaceChild */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(new ArrayList<>(cubes.standinCubes()), pose);
        // A child replaced under the same name loses its own children here; the game's
        // addOrReplaceChild copies the old child's children onto the new one.
        children.put(name, child);
        return child;
    }

    /** bake */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (float[] c : cubes) {
            baked.add(new ModelPart.Cube(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], texWidth, texHeight));
        }
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> e : children.entrySet()) {
            bakedChildren.put(e.getKey(), e.getValue().m_171583_(texWidth, texHeight));
        }
        ModelPart part = new ModelPart(baked, bakedChildren);
        part.m_171322_(pose);
        return part;
    }
}
