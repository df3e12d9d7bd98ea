/*
 * Holds a named challenge and its ordered list of checkpoint names. Equality and hashing use the
 * name alone, so two challenges with the same name count as one.
 */
package me.renririx.challenges;

import java.io.Serializable;
import java.util.ArrayList;

public class Challenge implements Serializable {
	private static final long serialVersionUID = -6273829575238689721L;
	private String name;
	/**
	 * Order matters: a checkpoint's position here sets the progress share shown when its sign is
	 * clicked.
	 */
	private ArrayList<String> checkpointNames = new ArrayList<String>();
	
	public Challenge(String name) {
		this.name = name;
	}
	
	public ArrayList<String> getCheckpointList() {
		return checkpointNames;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Challenges are equal by name, so the set holds one challenge per name.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Challenge && ((Challenge) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
