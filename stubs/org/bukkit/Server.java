// Stand-in for a Bukkit server, and the host's part: main loads the plug-in that plugin.yml names
// and turns typed lines into what players do (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> defaults = new HashSet<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File folder;
	private PluginManager pluginManager;
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;

	private Server(File folder) {
		this.folder = folder;
	}

	/**
	 * Only the one world named "world" exists here, and any other name gives null, where Bukkit
	 * returns each loaded world by its name.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Prints to standard output and returns nothing, whereas Bukkit sends the message to players
	 * and returns how many received it.
	 */
	public void broadcastMessage(String message) {
		System.out.println(message);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.type(line.trim());
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		server.plugin.onDisable();
	}

	@SuppressWarnings("unchecked")
	private void enable() throws ReflectiveOperationException {
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		((Map<String, Map<String, Object>>) yml.get("permissions")).forEach((permission, declared) -> {
			if (Boolean.TRUE.equals(declared.get("default"))) {
				defaults.add(permission);
			}
		});
		pluginManager = new PluginManager();
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		String name = (String) yml.get("name");
		plugin.init(this, Logger.getLogger(name), new File(folder, "plugins" + File.separator + name));
		plugin.onEnable();
	}

	private void type(String line) throws ReflectiveOperationException {
		String[] w = line.split(" ");
		if (w[0].equals("restart")) {
			plugin.onDisable();
			enable();
		} else if (w[0].equals("block")) {
			Block block = block(w, 1);
			Sign sign = block.getState();
			if (w.length > 4) {
				block.setType(Material.valueOf(w[4]));
				String[] text = w.length > 5 ? line.split(" ", 6)[5].split("\\|", -1) : new String[0];
				for (int i = 0; i < 4; i++) {
					sign.setLine(i, i < text.length ? text[i] : "");
				}
				sign.update();
			} else {
				boolean isSign = block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN;
				System.out.println(line + " " + block.getType() + (isSign
						? " " + String.join("|", sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3)) : ""));
			}
		} else if (w[0].equals("console")) {
			command(new CommandSender("console"), w);
		} else if (w.length > 1) {
			Location spawn = new Location(world, 0.5, 64, 0.5, 0, 0);
			Player player = players.computeIfAbsent(w[0], name -> new Player(name, spawn, defaults));
			if (w[1].equals("at")) {
				float yaw = w.length > 6 ? Float.parseFloat(w[5]) : 0, pitch = w.length > 6 ? Float.parseFloat(w[6]) : 0;
				player.location = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
						Double.parseDouble(w[4]), yaw, pitch);
			} else if (w[1].equals("op")) {
				player.op = true;
			} else if (w[1].equals("click")) {
				pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(w, 2)));
			} else if (w[1].equals("break")) {
				BlockBreakEvent event = new BlockBreakEvent(block(w, 2), player);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					event.getBlock().setType(Material.AIR);
				}
			} else if (w[1].equals("respawn")) {
				PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn);
				pluginManager.callEvent(event);
				player.teleport(event.getRespawnLocation());
			} else if (w[1].startsWith("/")) {
				command(player, w);
			}
		}
	}

	private Block block(String[] w, int i) {
		return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
	}

	private void command(CommandSender sender, String[] w) {
		String label = w[1].substring(1);
		if (!commands.containsKey(label)) {
			System.out.println("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(w, 2, w.length))) {
			System.out.println(commands.get(label).get("usage"));
		}
	}
}
