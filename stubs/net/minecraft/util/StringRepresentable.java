// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.util;

/** Something with a lower-case serialized name (block-state values, directions). */
public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
