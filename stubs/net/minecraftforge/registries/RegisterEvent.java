// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry during the loader's registry phase. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
