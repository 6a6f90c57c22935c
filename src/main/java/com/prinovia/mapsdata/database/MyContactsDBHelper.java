/*
 * Filled by the dashboard's contact copier with a display name and a first phone number, then
 * handed to ContactsDatabaseController.insertContact; holds no logic or checks.
 */
package com.prinovia.mapsdata.database;

/*
 * One row of the contacts table: a phone contact's name and first number
 */
public class MyContactsDBHelper {

	private int id;
	private String contactName;
	private String contactNumber;

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
}
