// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;

import net.minecraft.client.model.geom.PartPose;

/** A mesh: its root part. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(new ArrayList<>(), PartPose.f_171404_);

    public MeshDefinition() {
    }

    /** getRoot */
    public PartDefinition m_171576_() {
        return root;
    }
}
