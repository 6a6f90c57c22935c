/*
 * Watches incoming SMS broadcasts and joins the bodies of all pdus in one broadcast. When the
 * joined text starts with the prefix MarkerDetailsActivity sends, it splits the rest on commas and
 * starts AddMarkerFromSMS with the seven fields as extras. Any exception, including a message with
 * fewer than seven fields, is swallowed.
 */
package com.prinovia.mapsdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.prinovia.mapsdata.utility.Utility;

public class SmsListener extends BroadcastReceiver {

	private int oldIndex = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();

			try{
			if (bundle != null) {

				Object[] pdus = (Object[]) bundle.get("pdus");
				final SmsMessage[] msgs = new SmsMessage[pdus.length];
				// A text longer than one SMS comes in several pdus: their bodies are joined, then read.
				String msgBody = "";
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					msgs[i].getOriginatingAddress();
					msgBody += msgs[i].getMessageBody();

					Log.e("*******", "**************");
					Log.e("MSG", "" + msgBody);
					Log.e("*******", "**************");
					
					String sharingArray[] = null;
					// Parsing waits for the last part, so the whole joined text is checked.
					if(i == msgs.length - 1 && msgBody.startsWith("NEARME_SHARE_LOCATION")){
						
						// strip the "NEARME_SHARE_LOCATION" prefix
						msgBody = msgBody.substring(21);
						// Fields are taken by position, so a comma inside a title or description
						// shifts every later field.
						sharingArray = msgBody.split(",");

						Log.e("LAT" , ""+sharingArray[0]);
						Log.e("LONG" , ""+sharingArray[1]);
						Log.e("TITLE" , ""+sharingArray[2]);
						Log.e("DESC" , ""+sharingArray[3]);
						Log.e("CITY" , ""+sharingArray[4]);
						Log.e("CATEGORY" , ""+sharingArray[5]);
						Log.e("CONTACT" , ""+sharingArray[6]);
						
						Intent intentAlert = new Intent(context,AddMarkerFromSMS.class);  
						// A receiver's context is not an Activity, so starting one needs a new
						// task.
						intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						intentAlert.putExtra(Utility.MY_LATTITUDE, sharingArray[0]);
						intentAlert.putExtra(Utility.MY_LONGITUDE, sharingArray[1]);
						intentAlert.putExtra(Utility.MY_TITLE, sharingArray[2]);
						intentAlert.putExtra(Utility.MY_DETAILS, sharingArray[3]);
						intentAlert.putExtra(Utility.MY_CITY_NAME, sharingArray[4]);
						intentAlert.putExtra(Utility.MY_CATEGORY, sharingArray[5]);
						intentAlert.putExtra(Utility.MY_CONTACT_NUMBER, sharingArray[6]);
						context.startActivity(intentAlert); 
					}
				}

			}}catch(Exception ex){
			}
		}
	}
}
