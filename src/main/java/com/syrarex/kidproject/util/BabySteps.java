package com.syrarex.kidproject.util;

/**
 * One day of the pedometer: the day ("dd-MM-yyyy"), the steps, the rank (percentage of users
 * with fewer steps) and the update flag (0 for the newest record, 1 for earlier days).
 */
public class BabySteps {

	private String date;
	private int steps;
	private int rank;
	private int infoUpdate;

	/**
	 * All four values are fixed here and have no setters, so a changed day needs a new BabySteps.
	 */
	public BabySteps(String date, int steps, int rank, int infoUpdate) {
		this.date = date;
		this.steps = steps;
		this.rank = rank;
		this.infoUpdate = infoUpdate;
	}

	public String getDate() {
		return date;
	}

	public int getSteps() {
		return steps;
	}

	public int getRank() {
		return rank;
	}

	public int getInfoUpdate() {
		return infoUpdate;
	}
}
