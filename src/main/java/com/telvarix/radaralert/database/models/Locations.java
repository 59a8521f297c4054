/*
 * Holds one alert record: its id, type, texts, coordinates kept as strings, and the distance to
 * the user. Records are made through Builder, whose setters write into one private instance and
 * return the builder for chaining. build then hands out a copy, and the public copy constructor
 * lets other code start from an existing record. Outside the builder's own instance, the shown
 * code never writes to a record after it is constructed, and it exposes getters only.
 */
package com.telvarix.radaralert.database.models;

/**
 * One alert as fetchPins.php returns it, with the distance to the user in km. It is built with
 * Builder; the copy constructor lets ExtendedLocation start from an existing record.
 */
public class Locations {

	private int id;
	private String name;
	private String confirms;
	/**
	 * Boxed, so it stays null when setDistance is never called, and getDistance can then return
	 * null.
	 */
	private Double distance;
	/**
	 * Latitude and longitude are kept as text and must be parsed as doubles before any distance
	 * math.
	 */
	private String latitude;
	private String longitude;
	private String street;
	private String posttime;
	private String time;
	private String rejections;
	private int type;
	private String fbid;

	/**
	 * Private, so outside code gets an instance only through Builder or the copy constructor.
	 */
	private Locations() {
	}

	/**
	 * Copies each field. The fields are ints or immutable String and Double values, so the copy
	 * shares nothing that can change.
	 */
	public Locations(Locations location) {

		id = location.id;
		name = location.name;
		confirms = location.confirms;
		distance = location.distance;
		latitude = location.latitude;
		longitude = location.longitude;
		street = location.street;
		posttime = location.posttime;
		time = location.time;
		rejections = location.rejections;
		type = location.type;
		fbid = location.fbid;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getStreet() {
		return street;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public static class Builder {

		/**
		 * The one instance the setters fill. It is never returned itself.
		 */
		private Locations locations = new Locations();

		public Builder setId(int id) {
			locations.id = id;
			return this;
		}

		public Builder setName(String name) {
			locations.name = name;
			return this;
		}

		public Builder setConfirms(String confirms) {
			locations.confirms = confirms;
			return this;
		}

		public Builder setDistance(Double distance) {
			locations.distance = distance;
			return this;
		}

		public Builder setLatitude(String latitude) {
			locations.latitude = latitude;
			return this;
		}

		public Builder setLongitude(String longitude) {
			locations.longitude = longitude;
			return this;
		}

		public Builder setStreet(String street) {
			locations.street = street;
			return this;
		}

		public Builder setPosttime(String posttime) {
			locations.posttime = posttime;
			return this;
		}

		public Builder setTime(String time) {
			locations.time = time;
			return this;
		}

		public Builder setRejections(String rejections) {
			locations.rejections = rejections;
			return this;
		}

		public Builder setType(int type) {
			locations.type = type;
			return this;
		}

		public Builder setFbid(String fbid) {
			locations.fbid = fbid;
			return this;
		}

		/**
		 * Returns a copy, so later setter calls on the same builder do not alter records already
		 * built, and one builder can build several records.
		 */
		public Locations build() {
			return new Locations(locations);
		}
	}
}
