// Stand-in for Bukkit's BukkitTask: one scheduled run, or repeating runs every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    final long period;
    final int id;
    long due;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long due, long period, int id) {
        this.runnable = runnable;
        this.due = due;
        this.period = period;
        this.id = id;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
