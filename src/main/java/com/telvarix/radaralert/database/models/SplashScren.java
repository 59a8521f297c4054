package com.telvarix.radaralert.database.models;

/**
 * Answer of splash.php: the status as text ("200" when the banner has a link) and that link.
 */
public class SplashScren {

	private String status;
	private String link;

	public SplashScren(String status, String link) {

		this.status = status;
		this.link = link;
	}

	public String getStatus() {
		return status;
	}

	public String getLink() {
		return link;
	}
}
