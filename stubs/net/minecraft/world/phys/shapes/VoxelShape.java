// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block's shape as a list of boxes in block-local coordinates (0..1); made by Shapes. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }
}
