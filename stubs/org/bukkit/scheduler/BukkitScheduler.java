// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run when the host advances ticks, in the order they fall due; a delay of 0 means the next tick. */
public class BukkitScheduler {

    private static final class Task {
        final JavaPlugin plugin;
        final Runnable body;
        final long period;
        final long id;
        long due;

        Task(JavaPlugin plugin, Runnable body, long due, long period, long id) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
            this.id = id;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long nextId;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), period, nextId++));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    /** One server tick (host). */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) {
            if (t.due <= currentTick) due.add(t);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.id));
        for (Task t : due) {
            if (!tasks.contains(t)) continue;
            if (t.period > 0) {
                t.due += t.period;
            } else {
                tasks.remove(t);
            }
            t.body.run();
        }
    }
}
