// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, each printing as its colour code.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), YELLOW('e'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
