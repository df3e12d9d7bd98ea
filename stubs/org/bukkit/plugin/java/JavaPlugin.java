// Stand-in for Bukkit's JavaPlugin: what the host hands a plug-in, and the methods a plug-in overrides.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {
	private Server server;
	private Logger logger;
	private File dataFolder;

	public void init(Server server, Logger logger, File dataFolder) {
		this.server = server;
		this.logger = logger;
		this.dataFolder = dataFolder;
	}

	public Server getServer() { return server; }
	public Logger getLogger() { return logger; }
	public File getDataFolder() { return dataFolder; }

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
