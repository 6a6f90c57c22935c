/*
 * A plain mutable holder with no checks. The database controller reads it from and writes it to
 * the maps table, and the dashboard turns its lattitude, longitude, title and description into a
 * map marker. The tests' save() fills every field before insertMarker, and getMarkerByID hands one
 * back for assertions.
 */
package com.prinovia.mapsdata.database;

/*
 * One row of the maps table: a marker the user saved
 */
public class MyMapsDBHelper {

	private int id;
	private String title;
	private String description;
	private String city;
	private double lattitude;
	private double longitude;
	private String category;
	private String contactNumber;

	/**
	 * The id the tests get back from getMarkerIDByTitle is a String, while this field is an int.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLattitude() {
		return lattitude;
	}

	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
}
