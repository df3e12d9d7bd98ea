package me.renririx.challenges;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * The set of challenges, kept in a file as a serialized object.
 */
public class ChallengeFile {
	private File file;
	private HashSet<Challenge> set = new HashSet<Challenge>();
	
	public ChallengeFile(File file) {
		this.file = file;
	}
	
	/**
	 * Returns the live set, so callers change it and then save.
	 */
	public HashSet<Challenge> getSet() {
		return set;
	}
	
	@SuppressWarnings("unchecked")
	public void load() {
		if(!file.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			set = (HashSet<Challenge>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.getLogger("Challenges").warning("Could not load " + file + ": " + e);
		}
	}
	
	public void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(set);
		} catch (IOException e) {
			Logger.getLogger("Challenges").warning("Could not save " + file + ": " + e);
		}
	}
}
