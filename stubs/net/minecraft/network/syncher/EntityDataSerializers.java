// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.syncher;

import org.joml.Vector3f;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = v -> v;
    public static final EntityDataSerializer<Float> f_135029_ = v -> v;
    public static final EntityDataSerializer<String> f_135030_ = v -> v;
    public static final EntityDataSerializer<Boolean> f_135035_ = v -> v;
    public static final EntityDataSerializer<Vector3f> f_268676_ = v -> new Vector3f(v);
}
