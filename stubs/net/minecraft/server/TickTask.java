// Stand-in for Minecraft's TickTask: only the members familiarsmod calls.
package net.minecraft.server;

/** Work for the server to run once its tick count has reached the given tick. */
public class TickTask {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    /** The server tick at which the task is due. */
    public int tick() {
        return tick;
    }

    public void run() {
        runnable.run();
    }
}
