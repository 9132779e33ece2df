// Stand-in for Minecraft's TickTask: only the members familiarsmod calls.
package net.minecraft.server;

/** Work for the server to run after a number of ticks. */
public class TickTask {
    private final int delay;
    private final Runnable runnable;

    public TickTask(int delay, Runnable runnable) {
        this.delay = delay;
        this.runnable = runnable;
    }

    public int delay() {
        return delay;
    }

    public void run() {
        runnable.run();
    }
}
