/*
 * Wraps a Locations record, built through the Locations(Locations) constructor, together with
 * three int ids for a distance colour, an alert image and a swipe layout, each readable and
 * replaceable through its own getter and setter.
 */
package com.telvarix.radaralert.database.models;

public class ExtendedLocation extends Locations {

	private int distanceColorId;
	private int imageAlertId;
	private int swipeLayoutId;

	/**
	 * The three ids are stored exactly as passed, with no range or existence check.
	 */
	public ExtendedLocation(Locations location, int distanceColorId, int imageAlertId, int swipeLayoutId) {

		super(location);
		this.distanceColorId = distanceColorId;
		this.imageAlertId = imageAlertId;
		this.swipeLayoutId = swipeLayoutId;
	}

	public int getDistanceColorId() {
		return distanceColorId;
	}

	public void setDistanceColorId(int distanceColorId) {
		this.distanceColorId = distanceColorId;
	}

	public int getImageAlertId() {
		return imageAlertId;
	}

	public void setImageAlertId(int imageAlertId) {
		this.imageAlertId = imageAlertId;
	}

	public int getSwipeLayoutId() {
		return swipeLayoutId;
	}

	public void setSwipeLayoutId(int swipeLayoutId) {
		this.swipeLayoutId = swipeLayoutId;
	}
}
