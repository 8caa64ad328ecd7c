// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] ints;

    public SimpleContainerData(int size) {
        this.ints = new int[size];
    }

    @Override
    public int m_6413_(int index) {
        return this.ints[index];
    }

    @Override
    public void m_8050_(int index, int value) {
        this.ints[index] = value;
    }

    @Override
    public int m_6499_() {
        return this.ints.length;
    }
}
