// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0D);
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.25D);
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0D);
}
