// Stand-in for Bukkit's scheduler on a simulated clock of 20 ticks a second that only tick() advances.
// Tasks due on the same tick run in the order they were scheduled; "asynchronous" ones run on the next
// tick like the rest.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;
    private int nextId = 1;

    public long getCurrentTick() { return now; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(1, delay), period, nextId++);
        tasks.add(t);
        return t;
    }

    /** Advances the clock one tick at a time, running what is due on each. */
    public void tick(long count) {
        for (long i = 0; i < count; i++) {
            now++;
            List<BukkitTask> due = tasks.stream().filter(t -> t.due <= now)
                .sorted(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingInt(t -> t.id)).toList();
            for (BukkitTask t : due) {
                if (t.isCancelled()) continue;
                t.runnable.run();
                if (t.period > 0) t.due += t.period; else t.cancel();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
