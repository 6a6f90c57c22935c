package com.prinovia.mapsdata.utility;

/* 
 * this interface provides methods to do some operations in Map Item Details
 */
public interface MapEditElements 
{
	/**
	 * Implementers supply the behavior for each of these three actions.
	 */
	void call();
	void update();
	void delete();
	
}
