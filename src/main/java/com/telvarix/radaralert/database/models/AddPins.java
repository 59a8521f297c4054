package com.telvarix.radaralert.database.models;

/**
 * Answer of addPin.php: status 1 when the alert was stored.
 */
public class AddPins {

	private int status;
	private String message;

	public AddPins(int status, String message) {

		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}
}
