package me.renririx.challenges;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;

/**
 * Names mapped to locations, kept in a text file with one entry a line: the world's name, x, y, z,
 * yaw and pitch, then the name, which may be empty. The world comes back by name from the server.
 */
public class FlatfileTable {
	private File file;
	private Server server;
	private Hashtable<String, Location> table = new Hashtable<String, Location>();
	
	public FlatfileTable(File file, Server server) {
		this.file = file;
		this.server = server;
	}
	
	/**
	 * Returns the live table, so callers change it and then save.
	 */
	public Hashtable<String, Location> getTable() {
		return table;
	}
	
	public void load() {
		if(!file.exists()) {
			return;
		}
		try {
			for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] s = line.split(" ", 7);
				table.put(s[6], new Location(server.getWorld(s[0]), Double.parseDouble(s[1]), Double.parseDouble(s[2]),
						Double.parseDouble(s[3]), Float.parseFloat(s[4]), Float.parseFloat(s[5])));
			}
		} catch (IOException e) {
			Logger.getLogger("Challenges").warning("Could not load " + file + ": " + e);
		}
	}
	
	public void save() {
		StringBuilder text = new StringBuilder();
		for(Map.Entry<String, Location> entry : table.entrySet()) {
			Location l = entry.getValue();
			text.append(l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw()
					+ " " + l.getPitch() + " " + entry.getKey() + "\n");
		}
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.getLogger("Challenges").warning("Could not save " + file + ": " + e);
		}
	}
}
