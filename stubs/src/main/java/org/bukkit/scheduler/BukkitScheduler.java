// Stand-in for the Bukkit API (not the real one): tasks run on the main thread on their tick.
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long tick;

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
        scheduleSyncDelayedTask(plugin, task, 0);
    }

    /** A delay under one tick runs the task on the next tick. */
    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        // Bukkit returns the task's id; this returns nothing.
        tasks.add(new SimpleEntry<>(tick + Math.max(delay, 1), task));
    }

    /** Moves to the next tick and returns the tasks due on it. */
    public List<Runnable> tick() {
        tick++;
        List<Runnable> due = new ArrayList<>();
        tasks.removeIf(task -> task.getKey() <= tick && due.add(task.getValue()));
        return due;
    }
}
