// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T m_7020_(T value);
}
