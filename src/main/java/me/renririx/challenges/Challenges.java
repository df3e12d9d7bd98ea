/*
 * Runs a sign-based checkpoint system. Right-clicking a sign headed [Checkpoint] saves it as the
 * player's respawn point, a [Reset] sign clears that point, and the respawn handler sends the
 * player back to the saved spot. Three stores are loaded at enable and saved after each change:
 * player name to respawn location, checkpoint key to sign location, and the set of challenges with
 * their ordered checkpoint names. A checkpoint key is the sign's second line joined to its third
 * line (the challenge name, or empty), so registering, clicking, warping and deregistering must
 * all build it the same way. The /ch command edits these stores, and breaking a sign deregisters
 * it.
 */
package me.renririx.challenges;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Challenges extends JavaPlugin implements Listener {
	private Logger log;
	/**
	 * Maps player name to the location that player respawns at.
	 */
	private FlatfileTable playerData;
	/**
	 * Maps checkpoint key (name line plus challenge name) to the sign's block location.
	 */
	private FlatfileTable checkPointData;
	private ChallengeFile challengeData;
	
	private enum SignType { CHECKPOINT, RESET };

	/**
	 * When true, debug() broadcasts trace messages to every online player.
	 */
	private boolean debug = false;

	@Override
	public void onEnable() {
		log = this.getLogger();
		log.info("Challenges has been enabled!");
		this.getServer().getPluginManager().registerEvents(this, this);

		// The folder is created before any store tries to load a file from it.
		String pluginFolder = getDataFolder().getAbsolutePath();
		(new File(pluginFolder)).mkdirs();

		playerData = new FlatfileTable(new File(pluginFolder + File.separator + "playerdata.txt"), this.getServer());
		playerData.load();

		checkPointData = new FlatfileTable(new File(pluginFolder + File.separator + "signdata.txt"), this.getServer());
		checkPointData.load();

		challengeData = new ChallengeFile(new File(pluginFolder + File.separator + "challengedata.txt"));
		challengeData.load();
	}

	@Override
	public void onDisable() {
		this.getServer().getScheduler().cancelTasks(this);
		log.info("Challenges has been disabled.");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Stays null for console senders, which are refused further down.
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		
		if (cmd.getName().equalsIgnoreCase("ch")) {
			if (player != null) {
				if(args.length <= 0) {
					player.sendMessage(ChatColor.YELLOW + "/ch [spawnhere/create/list/remove/warp/info/reset]");
					return true;
				} else if(args[0].equalsIgnoreCase("spawnhere")) {
					if(player.hasPermission("challenges.spawnhere")) {
						player.sendMessage(ChatColor.GREEN + "You will now spawn here");
						// Replaces any earlier respawn point with the player's current location.
						playerData.getTable().put(player.getName(), player.getLocation());
						playerData.save();
					}
					return true;
				} else if(args[0].equalsIgnoreCase("register")) {
					if(player.hasPermission("challenges.create")) {
						// Takes the first non-air block within 10 blocks along the player's view.
						Block targetBlock = player.getTargetBlock(null, 10);
						if(checkpointType(targetBlock) == SignType.CHECKPOINT || checkpointType(targetBlock) == SignType.RESET) {
							Sign sign = (Sign)targetBlock.getState();
							// Line index 1, the sign's second line, holds the checkpoint name.
							if(sign.getLine(1).contains(" ")) {
								player.sendMessage(ChatColor.RED + "Only signs with no spaces can be registered.");
							} else {
								// Each branch drops any earlier registration under the sign's current
								// line 2 once the challenge and position are valid, so moving a sign
								// to another challenge leaves no stale key or list entry.
								if(args.length > 1) {
									HashSet<Challenge> challenges = challengeData.getSet();
									boolean found = false;
									for(Challenge c : challenges) {
										if(c.getName().equals(args[1])) {
											if(args.length > 2) {
												int index;
												try {
													// Positions are 1-based in the command and converted
													// to a list index below.
													index = Integer.parseInt(args[2]);
												} catch (Exception e) {
													player.sendMessage("Invalid position number.");
													return true;
												}
												// Valid positions run from 1 to the list size, so a
												// given position inserts before an existing
												// checkpoint. For example, with 3 checkpoints,
												// position 2 goes to index 1 and shifts the old
												// second and third entries back; to append, omit the
												// position.
												if(index > c.getCheckpointList().size() || index < 1) {
													player.sendMessage("Invalid position number.");
													return true;
												}
												// This must run before the line is rewritten,
												// because it reads the old challenge name from the
												// sign. It also drops the name from the list first,
												// so re-registering to the same challenge adds no
												// duplicate.
												deregister(sign);
												c.getCheckpointList().add(index - 1, sign.getLine(1));
											} else {
												deregister(sign);
												c.getCheckpointList().add(sign.getLine(1));
											}
											found = true;
											challengeData.save();
											checkPointData.getTable().put(sign.getLine(1) + c.getName(), sign.getLocation());
											checkPointData.save();
											// The challenge name goes on the third line, so a
											// later click rebuilds the same key stored just above.
											sign.setLine(2, c.getName());
											sign.update();
											player.sendMessage(ChatColor.GREEN + "This sign is now registered to " + c.getName() + "!");
											break;
										}
									}
									if(!found) {
										player.sendMessage(ChatColor.RED + "That challenge does not exist.");
									}
								} else {
									// Without a challenge, the third line is cleared, so the key
									// stored next is the name line alone.
									deregister(sign);
									sign.setLine(2, "");
									sign.update();
									checkPointData.getTable().put(sign.getLine(1), sign.getLocation());
									checkPointData.save();
									player.sendMessage(ChatColor.GREEN + "This sign is now registered!");
								}
							}
						}
					}
				} else if(args[0].equalsIgnoreCase("list")) {
					if(player.hasPermission("challenges.list")) {
						player.sendMessage(ChatColor.GREEN + "Challenges:");
						String list = "";
						int n = 0;
						for(Challenge c : challengeData.getSet()) {
							// The last name ends with a period and the others with a comma, as in
							// "a, b.".
							if(n == challengeData.getSet().size() - 1) {
								list+= c.getName() + ".";
							} else {
								list += c.getName() + ", ";
							}
							n++;
						}
						// An empty set leaves n at 0, so a hint replaces the empty list.
						if(n == 0) {
							list = ChatColor.YELLOW + "None! Use /ch create <name> to make one!";
						}
						player.sendMessage(list);
						return true;
					}
				} else if(args[0].equalsIgnoreCase("remove")) {
					if(player.hasPermission("challenges.remove")) {
						if(args.length > 1) {
							HashSet<Challenge> set = challengeData.getSet();
							boolean found = false;
							for(Challenge c : set) {
								if(c.getName().equals(args[1])) {
									found = true;
									for(String s : c.getCheckpointList()) {
										// This drops each checkpoint's key and clears its sign from the
										// world. A name listed twice finds no key the second time.
										Location location = checkPointData.getTable().remove(s + c.getName());
										if(location != null) {
											// Setting the block to air removes the sign itself
											// from the world.
											location.getBlock().setType(Material.AIR);
										}
									}
									checkPointData.save();
									// Removing from the set mid-iteration is followed at once by
									// break, so the iterator is never advanced after the change.
									set.remove(c);
									challengeData.save();
									player.sendMessage(ChatColor.YELLOW + "Challenge removed.");
									break;
								}
							}
							if(!found) {
								player.sendMessage(ChatColor.RED + "There is no such challenge");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You must specify a challenge");
						}
					}
				} else if(args[0].equalsIgnoreCase("reset")) {
					if(player.hasPermission("challenges.use")) {
						playerData.getTable().remove(player.getName());
						playerData.save();
						player.sendMessage(ChatColor.YELLOW + "Your spawn has been reset.");
					}
				} else if(args[0].equalsIgnoreCase("warp")) {
					if(player.hasPermission("challenges.warp")) {
						if(args.length > 1) {
							Hashtable<String, Location> table = checkPointData.getTable();
							String name;
							// With two arguments the key is checkpoint plus challenge name, so
							// "/ch warp start run" looks up "startrun". With one argument, only
							// signs registered without a challenge can match.
							if(args.length > 2) {
								name = args[1] + args[2];
							} else {
								name = args[1];
							}
							if(table.get(name) != null) {
								player.teleport(table.get(name));
							} else {
								player.sendMessage(ChatColor.RED + "There is no such checkpoint");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You must specify a checkpoint");
						}
					}
				} else if(args[0].equalsIgnoreCase("create")) {
					if(player.hasPermission("challenges.warp")) {
						if(args.length > 1) {
							// add returns false when a challenge of that name already exists,
							// since equality is by name.
							if(challengeData.getSet().add(new Challenge(args[1]))) {
								player.sendMessage(ChatColor.GREEN + "New challenge created");
								challengeData.save();
								player.sendMessage(ChatColor.YELLOW + "Add checkpoints with /ch register " + args[1]);
							} else {
								player.sendMessage(ChatColor.RED + "That challenge already exists");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You must specify a name");
						}
					}
				} else if(args[0].equalsIgnoreCase("info")) {
					if(player.hasPermission("challenges.info")) {
						if(args.length > 1) {
							boolean found = false;
							for(Challenge c : challengeData.getSet()) {
								if(c.getName().equals(args[1])) {
									found = true;
									String list = "Checkpoints: ";
									int n = 0;
									for(String name : c.getCheckpointList()) {
										// Uses the same period-on-last-name formatting as the list
										// subcommand.
										if(n == c.getCheckpointList().size() - 1) {
											list+= name + ".";
										} else {
											list += name + ", ";
										}
										n++;
									}
									if(n == 0) {
										list = ChatColor.RED + "There are no checkpoints in this challenge.";
									}
									player.sendMessage(list);
									break;
								}
							}
							if(!found) {
								player.sendMessage(ChatColor.RED + "That challenge does not exist.");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You must specify a challenge");
						}
					}
				}
			} else {
				sender.sendMessage("Only players can use this command");
			}
			return true;
		}

		return false;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	void respawnEvent(final PlayerRespawnEvent event) {
		debug("respawn event triggered");
		// With no stored point, the server's own respawn location is kept.
		Location spawnPoint = playerData.getTable().get(event.getPlayer().getName());
		if(spawnPoint != null) {
			debug("teleporting to spawn");
			event.setRespawnLocation(spawnPoint);
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	void signEvent(PlayerInteractEvent event) {
		debug("Player interact event triggered");
		if(event.getPlayer().hasPermission("challenges.use")) {
			if(event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				Block block = event.getClickedBlock();
				if(this.checkpointType(block) == SignType.CHECKPOINT) {
					Sign sign = (Sign)block.getState();
					// The key is rebuilt from the sign's second and third lines, exactly as
					// registration stored it.
					Location signLocation = checkPointData.getTable().get(sign.getLine(1) + sign.getLine(2));
					// The stored location must be this very sign, so a copy of the same text
					// placed elsewhere counts as unregistered.
					if(signLocation != null && signLocation.equals(sign.getLocation())) {
						playerData.getTable().put(event.getPlayer().getName(), sign.getLocation());
						playerData.save();
						// Signs registered without a challenge get only the plain spawn message.
						if(!sign.getLine(2).isEmpty()) {
							String progress = "";
							for(Challenge c : challengeData.getSet()) {
								if(c.getName().equals(sign.getLine(2))) {
									progress = ChatColor.BLUE + progress(c, sign.getLine(1)) + " complete";
								}
							}
							event.getPlayer().sendMessage("[" + sign.getLine(2) + "] " + ChatColor.GREEN + "Checkpoint set! " + progress);
							return;
						}
						event.getPlayer().sendMessage(ChatColor.GREEN + "Your spawn has been set!");
					} else {
						event.getPlayer().sendMessage(ChatColor.RED + "This sign is not registered.");
					}
				} else if(this.checkpointType(block) == SignType.RESET) {
					// A [Reset] sign needs no registration; any sign with that header clears the
					// player's point.
					playerData.getTable().remove(event.getPlayer().getName());
					playerData.save();
					event.getPlayer().sendMessage(ChatColor.YELLOW + "Your spawn has been reset.");
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	void breakEvent(BlockBreakEvent event) {
		Block block = event.getBlock();
		if(checkpointType(block) == SignType.CHECKPOINT || checkpointType(block) == SignType.RESET) {
			// Without this permission the break is cancelled, so the sign and its registration
			// stay intact.
			if(event.getPlayer().hasPermission("challenges.break")) {
				Sign sign = (Sign) block.getState();
				deregister(sign);
				event.getPlayer().sendMessage(ChatColor.YELLOW + "This checkpoint has been removed.");
			} else {
				event.getPlayer().sendMessage(ChatColor.RED + "You can't break this checkpoint!");
				event.setCancelled(true);
			}
		}
	}

	/**
	 * Removes the sign's key and its name from the matching challenge's list, then saves both
	 * stores. Only the first matching list entry is removed.
	 */
	private void deregister(Sign sign) {
		// Checkpoint keys are the sign's name line followed by its challenge name
		checkPointData.getTable().remove(sign.getLine(1) + sign.getLine(2));
		for(Challenge c : challengeData.getSet()) {
			if(c.getName().equals(sign.getLine(2))) {
				c.getCheckpointList().remove(sign.getLine(1));
			}
		}
		checkPointData.save();
		challengeData.save();
	}

	private void debug(String message) {
		if(debug) {
			this.getServer().broadcastMessage(message);
		}
	}
	
	private String progress(Challenge c, String checkpoint) {
		// The percent pattern multiplies by 100 and shows one or two decimals. For example, the
		// second of 3 checkpoints gives (1 + 1) / 3 = 0.6667, shown as "66.67%". A name missing
		// from the list gives indexOf -1, which yields "0.0%".
		NumberFormat format = new DecimalFormat("0.0#%");
		ArrayList<String> list = c.getCheckpointList();
		float percent = (float)(list.indexOf(checkpoint) + 1) / list.size();
		return format.format(percent);
	}
	
	private SignType checkpointType(Block block) {
		// Only wall signs and sign posts qualify, and the header on the first line picks the type.
		// Any other block returns null, so callers compare with == instead of switching.
		if (block.getType().equals(Material.WALL_SIGN) || block.getType().equals(Material.SIGN_POST)) {
			Sign sign = (Sign) block.getState();
			String typeLine = sign.getLine(0);
			if(typeLine.equals("[Checkpoint]")) {
				return SignType.CHECKPOINT;
			} else if(typeLine.equals("[Reset]")) {
				return SignType.RESET;
			}
		}
		return null;
	}
}
