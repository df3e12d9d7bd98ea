/*
 * Drives the plug-in end to end: run joins the given lines into System.in, captures System.out and
 * runs the host's main over the test's temporary folder, so each run starts a fresh server. Tests
 * then assert on the printed transcript, where the host echoes block states and teleports as plain
 * lines and each message to a sender comes as "[name] text". Data carries across a "restart" line,
 * which disables and re-enables the plug-in.
 */
package me.renririx.challenges;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Types lines into the stand-in server, which loads the plug-in from plugin.yml, and reads what it prints. */
class ChallengesTest {
	/**
	 * SIGN sits on the line alice faces from the default spawn at 0.5 64 0.5 with yaw 0, which
	 * points along +z to block 0 64 5; splitting at | gives lines [Checkpoint] and cp1.
	 */
	static final String OP = "alice op", SIGN = "block 0 64 5 SIGN_POST [Checkpoint]|cp1", CREATE = "alice /ch create p";

	@TempDir
	Path dir;

	String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes("UTF-8")));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Server.main(new String[] { dir.toString() });
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	void dataIsBackAfterRestart() throws Exception {
		String out = run(SIGN, OP, CREATE, "alice /ch register p", "alice at 3 64 3", "alice /ch spawnhere", "restart",
				"alice /ch list", "alice /ch warp cp1 p", "alice respawn", "alice click 0 64 5");
		// Expects, after the restart, the list, the warp to the sign at 0 64 5, the respawn at the
		// spawnhere point 3 64 3, and 100.0% because cp1 is the only checkpoint of p.
		assertTrue(out.endsWith("[alice] p.\nalice at 0.0 64.0 5.0\nalice at 3.0 64.0 3.0\n[alice] [p] §aCheckpoint set! §9100.0% complete\n"));
	}

	@Test
	void usage() throws Exception {
		assertTrue(run("alice /ch").contains("[alice] §e/ch [spawnhere/create/list/remove/warp/info/reset]"));
	}

	@Test
	void create() throws Exception {
		String out = run(OP, CREATE, CREATE, "alice /ch create", "bob /ch create q");
		assertTrue(out.contains("New challenge created\n[alice] §eAdd checkpoints with /ch register p\n[alice] §cThat challenge already"));
		assertTrue(out.endsWith("You must specify a name\n"));
	}

	@Test
	void list() throws Exception {
		String out = run(OP, "alice /ch list", "alice /ch create a", "alice /ch create b", "alice /ch list");
		assertTrue(out.contains("None! Use /ch create <name> to make one!"));
		// Either order passes since the challenges are held in a HashSet.
		assertTrue(out.contains("Challenges:\n[alice] a, b.") || out.contains("Challenges:\n[alice] b, a."));
	}

	@Test
	void register() throws Exception {
		String out = run(OP, CREATE, SIGN, "alice /ch register p", "block 0 64 5 SIGN_POST [Checkpoint]|b",
				"alice /ch register p 1", "block 0 64 5", "alice /ch info p", "alice /ch register p 0", "alice /ch register p x",
				"alice /ch register q", "block 0 64 5 SIGN_POST [Checkpoint]|c d", "alice /ch register p",
				"block 0 64 5 SIGN_POST [Reset]|r|p", "alice /ch register", "block 0 64 5");
		// Registering at position 1 puts b ahead of cp1 and writes p onto the sign's third line.
		assertTrue(out.contains("to p!\nblock 0 64 5 SIGN_POST [Checkpoint]|b|p|\n[alice] Checkpoints: b, cp1.\n"));
		assertTrue(out.contains("[alice] Invalid position number.\n[alice] Invalid position number.\n"));
		assertTrue(out.contains("That challenge does not exist.") && out.contains("Only signs with no spaces"));
		// Registering with no challenge blanks the third line, so [Reset]|r|p becomes [Reset]|r||.
		assertTrue(out.endsWith("This sign is now registered!\nblock 0 64 5 SIGN_POST [Reset]|r||\n"));
	}

	@Test
	void info() throws Exception {
		String out = run(OP, CREATE, "alice /ch info p", SIGN, "alice /ch register p", "alice /ch info p",
				"alice /ch info q", "alice /ch info");
		assertTrue(out.contains("There are no checkpoints in this challenge.") && out.contains("[alice] Checkpoints: cp1.\n"));
		assertTrue(out.endsWith("That challenge does not exist.\n[alice] §cYou must specify a challenge\n"));
	}

	@Test
	void warp() throws Exception {
		String out = run(OP, SIGN, "alice /ch register", "alice /ch warp cp1", "alice /ch warp cp2", "alice /ch warp");
		assertTrue(out.endsWith("alice at 0.0 64.0 5.0\n[alice] §cThere is no such checkpoint\n"
				+ "[alice] §cYou must specify a checkpoint\n"));
	}

	@Test
	void spawnHere() throws Exception {
		assertTrue(run(OP, "alice at 3 64 3", "alice /ch spawnhere").contains("You will now spawn here"));
		// The saved line is world, x, y, z, yaw, pitch, then the name; yaw and pitch are 0.0
		// because the at line gave only three coordinates.
		assertTrue(Files.readAllLines(dir.resolve("plugins/Challenges/playerdata.txt")).contains("world 3.0 64.0 3.0 0.0 0.0 alice"));
	}

	@Test
	void reset() throws Exception {
		String out = run(OP, "alice at 3 64 3", "alice /ch spawnhere", "alice /ch reset", "alice respawn");
		// After reset, respawn falls back to the host's default spawn at 0.5 64 0.5.
		assertTrue(out.endsWith("Your spawn has been reset.\nalice at 0.5 64.0 0.5\n"));
	}

	@Test
	void remove() throws Exception {
		String out = run(OP, CREATE, SIGN, "alice /ch register p", SIGN, "alice /ch register p", "alice /ch remove p",
				"block 0 64 5", "alice /ch list", "alice /ch warp cp1 p", "alice /ch remove q", "alice /ch remove");
		// Removing the challenge also clears its sign block to AIR.
		assertTrue(out.contains("Challenge removed.\nblock 0 64 5 AIR\n") && out.contains("None!"));
		assertTrue(out.endsWith("no such checkpoint\n[alice] §cThere is no such challenge\n[alice] §cYou must specify a challenge\n"));
	}

	@Test
	void consoleIsRefused() throws Exception {
		assertTrue(run("console /ch list").contains("[console] Only players can use this command"));
	}

	@Test
	void checkpointSign() throws Exception {
		// Alice stands at 0.5 64 6 so her facing reaches the second sign at 0 64 8.
		String out = run(OP, CREATE, SIGN, "alice /ch register p", "block 0 64 8 SIGN_POST [Checkpoint]|cp2",
				"alice at 0.5 64 6", "alice /ch register p", "bob click 0 64 5", "block 2 64 2 SIGN_POST [Checkpoint]|cp2|p",
				"bob click 2 64 2", "block 2 64 2 SIGN_POST [Checkpoint]|cp3", "bob click 2 64 2", "alice /ch register",
				"bob click 0 64 8", "bob respawn");
		// One of two checkpoints reached gives 50.0%.
		assertTrue(out.contains("[bob] [p] §aCheckpoint set! §950.0% complete"));
		// Both signs at 2 64 2 were only placed, never registered, so both clicks are refused even
		// with the challenge on line three.
		assertTrue(out.contains("[bob] §cThis sign is not registered.\n[bob] §cThis sign is not registered.\n"));
		// Once cp2 is registered with no challenge, clicking it only sets bob's spawn, so he
		// respawns at 0.0 64.0 8.0.
		assertTrue(out.endsWith("[bob] §aYour spawn has been set!\nbob at 0.0 64.0 8.0\n"));
	}

	@Test
	void resetSign() throws Exception {
		String out = run(OP, "alice at 3 64 3", "alice /ch spawnhere", "block 0 64 7 SIGN_POST [Reset]",
				"alice click 0 64 7", "alice respawn");
		assertTrue(out.endsWith("Your spawn has been reset.\nalice at 0.5 64.0 0.5\n"));
	}

	@Test
	void respawn() throws Exception {
		String out = run(OP, "alice at 3 64 3", "alice /ch spawnhere", "alice at 9 64 9", "alice respawn", "bob respawn");
		assertTrue(out.endsWith("alice at 3.0 64.0 3.0\nbob at 0.5 64.0 0.5\n"));
	}

	@Test
	void breakSign() throws Exception {
		String out = run(OP, CREATE, SIGN, "alice /ch register p", "bob break 0 64 5", "block 0 64 5", "alice break 0 64 5",
				"block 0 64 5", "alice /ch info p", "alice /ch warp cp1 p");
		// Bob is not op, so his break is cancelled and the sign stays as it was.
		assertTrue(out.contains("You can't break this checkpoint!\nblock 0 64 5 SIGN_POST [Checkpoint]|cp1|p|\n"));
		assertTrue(out.contains("checkpoint has been removed.\nblock 0 64 5 AIR\n[alice] §cThere are no checkpoints"));
		assertTrue(out.endsWith("There is no such checkpoint\n"));
	}
}
