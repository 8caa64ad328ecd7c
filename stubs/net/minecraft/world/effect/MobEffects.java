// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.effect;

/**
 * Plain unregistered objects here; the game registers each effect in its registry.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed");
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19598_ = new MobEffect("haste");
    public static final MobEffect f_19600_ = new MobEffect("strength");
    public static final MobEffect f_19603_ = new MobEffect("jump_boost");
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    public static final MobEffect f_19610_ = new MobEffect("blindness");
    public static final MobEffect f_19611_ = new MobEffect("night_vision");
    public static final MobEffect f_19591_ = new MobEffect("slow_falling");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}
