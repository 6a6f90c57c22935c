/*
 * Holds shared string keys as static fields and offers one network check. isNetworkAvailable asks
 * the ConnectivityManager for the active network and reports whether it is connected. It needs the
 * Context passed to the one-argument constructor.
 */
package com.prinovia.mapsdata.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/* 
 * Common Methods and variables are defined here
 */
public class Utility 
{
	/*  Constants used as Keys */
	public static String MY_MARKER_ID="MY_MARKER_ID";
	public static String MY_MARKER_TITLE="MY_MARKER_TITLE";
	public static String MY_LATTITUDE="MY_LATTITUDE";
	public static String MY_LONGITUDE="MY_LONGITUDE";
	public static String MY_TITLE="MY_TITLE";
	public static String MY_DETAILS="MY_DETAILS";
	public static String MY_CITY_NAME="MY_CITY_NAME";
	public static String MY_CATEGORY="MY_CATEGORY";
	public static String MY_CONTACT_NUMBER="MY_CONTACT_NUMBER";
	public static String DISCLAIMER_ACCEPT="DISCLAIMER_ACCEPT";
	public static String ACCEPTED_PRIVACY_POLICY="ACCEPTED_PRIVACY_POLICY";
	public static String THE_NEW_CONTACT_ALGO="THE_NEW_CONTACT_ALGO";
	public static String DOWNLOAD_LINK="market://details?id=com.prinovia.drugreminderfree";

    private Context mContext;
    public Utility()
    {
    	
    }
    public Utility(Context mContext)
    {
        this.mContext = mContext;
    }
    
    public boolean isNetworkAvailable()
    {    	
    	// Returns false when there is no active network, since getActiveNetworkInfo then gives
    	// null, and also when a network exists but is not connected; with the no-argument
    	// constructor mContext is null and this line throws a NullPointerException.
    	ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	    boolean isConnected = activeNetwork != null &&
    	                          activeNetwork.isConnected();
    	    return isConnected;
    }
    
    
}
