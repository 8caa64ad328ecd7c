// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** getBaseValue */
    public double m_22115_() {
        return this.baseValue;
    }
}
