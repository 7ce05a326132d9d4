// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		Runnable task;
		long due, period;
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/**
	 * Returns nothing in this stub, unlike Bukkit, where scheduling a task returns its int task
	 * id.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		Task t = new Task();
		t.task = task;
		t.due = now + delay;
		t.period = period;
		tasks.add(t);
	}

	// One tick: runs the tasks that are due.
	public void tick() {
		now++;
		for (Task t : new ArrayList<>(tasks))
			if (t.due <= now) {
				if (t.period > 0)
					t.due += t.period;
				else
					tasks.remove(t);
				try {
					t.task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
	}
}
