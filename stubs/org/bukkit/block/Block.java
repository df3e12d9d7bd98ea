// Stand-in for Bukkit's Block: a type and a sign's four lines.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	final World world;
	final int x, y, z;
	final String[] lines = { "", "", "", "" };
	private Material type = Material.AIR;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public Sign getState() {
		return new Sign(this);
	}
}
