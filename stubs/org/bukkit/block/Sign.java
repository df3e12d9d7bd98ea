// Stand-in for Bukkit's Sign: a snapshot of a block's lines that update() writes back.
package org.bukkit.block;

import org.bukkit.Location;

public class Sign {
	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public Location getLocation() {
		return new Location(block.world, block.x, block.y, block.z, 0, 0);
	}

	public boolean update() {
		System.arraycopy(lines, 0, block.lines, 0, lines.length);
		return true;
	}
}
