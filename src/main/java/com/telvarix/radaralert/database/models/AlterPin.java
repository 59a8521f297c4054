package com.telvarix.radaralert.database.models;

/**
 * Answer of alterPin.php: its status text and code.
 */
public class AlterPin {

	private String status;
	private int statusCode;

	public AlterPin(String status, int statusCode) {

		this.status = status;
		this.statusCode = statusCode;
	}
}
