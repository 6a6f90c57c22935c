package com.prinovia.mapsdata.utility;

/* 
 * this interface provides methods to do some Operations when the values entered are update
 */
public interface MapUpdateElements
{
	/**
	 * A single callback. Implementers decide what an update does.
	 */
	void update();

}
