// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
}
