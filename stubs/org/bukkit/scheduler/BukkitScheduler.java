// Stand-in for Bukkit's scheduler: the stand-in runs no tasks, so there are none to cancel.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	public void cancelTasks(JavaPlugin plugin) {
	}
}
