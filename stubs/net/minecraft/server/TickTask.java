// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server;

/** A task to run on the server thread once the server's tick count reaches its tick. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int m_136254_() { return tick; }

    @Override
    public void run() { runnable.run(); }
}
