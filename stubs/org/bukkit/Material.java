// Stand-in for Bukkit's Material: the block types the plug-in and the host use.
package org.bukkit;

public enum Material { AIR, STONE, SIGN_POST, WALL_SIGN }
