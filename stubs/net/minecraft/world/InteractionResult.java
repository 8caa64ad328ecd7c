// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    // SUCCESS and CONSUME used the action up.
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME;
    }
}
