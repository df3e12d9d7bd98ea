// Stand-in for Bukkit's Player: a location and a facing, op or holding only the default permissions.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Location location;
	public boolean op;
	private final Set<String> defaults;

	public Player(String name, Location location, Set<String> defaults) {
		super(name);
		this.location = location;
		this.defaults = defaults;
	}

	public Location getLocation() {
		Location l = location;
		return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}

	public boolean hasPermission(String permission) {
		return op || defaults.contains(permission);
	}

	/**
	 * Walks along the facing in steps of 0.1 block; yaw 0 faces +z, yaw 90 faces -x, pitch 90 faces down.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		Location l = location;
		double yaw = Math.toRadians(l.getYaw()), pitch = Math.toRadians(l.getPitch());
		Block block = l.getBlock();
		for (int i = 1; i <= maxDistance * 10 && block.getType() == Material.AIR; i++) {
			double d = i / 10.0, flat = Math.cos(pitch) * d;
			block = new Location(l.getWorld(), l.getX() - Math.sin(yaw) * flat, l.getY() - Math.sin(pitch) * d,
					l.getZ() + Math.cos(yaw) * flat, 0, 0).getBlock();
		}
		return block;
	}

	public void teleport(Location to) {
		location = to;
		System.out.println(getName() + " at " + to.getX() + " " + to.getY() + " " + to.getZ());
	}
}
