/*
 * Holds two int values, banned and tutorial. The constructor sets them and there are no setters,
 * so afterwards they can only be read.
 */
package com.telvarix.radaralert.database.models;

public class User {

	private int banned;
	private int tutorial;

	public User(int banned, int tutorial){

		this.banned = banned;
		this.tutorial = tutorial;
	}

	public int getBanned() {
		return banned;
	}

	public int getTutorial() {
		return tutorial;
	}

}
