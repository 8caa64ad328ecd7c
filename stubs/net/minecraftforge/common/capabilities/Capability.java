// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common.capabilities;

// A capability key: providers compare the one asked for by identity.
public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Capability[" + this.name + "]";
    }
}
