/*
 * Takes a marker's coordinates and text fields from the launching intent and walks the user
 * through two modal dialogs: first accept or discard, then an editable save form prefilled with
 * those fields. On save, the edited title is checked against every stored marker title. A new
 * title is written to the local database through DatabaseController, the activity closes, and
 * MyPostMaster then posts the same fields as a form-encoded HTTP request on a background thread. A
 * duplicate title keeps the form open and shows a toast, while Discard or Cancel finish the
 * activity without storing anything.
 */
package com.prinovia.mapsdata;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinovia.mapsdata.database.DatabaseController;
import com.prinovia.mapsdata.database.MyMapsDBHelper;
import com.prinovia.mapsdata.utility.Utility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddMarkerFromSMS extends Activity {

	/**
	 * The coordinates are parsed once in onCreate and copied unchanged into the saved marker and
	 * the upload, because the save form has no fields for them.
	 */
	private double lattitude;
	private double longitude;
	/**
	 * These hold the initial text for the save form. Each is built as "" + extra, so a missing
	 * extra becomes the text "null" rather than a null reference.
	 */
	private String title;
	private String description;
	private String cityName;
	private String category;
	private String contactNumber;
	private DatabaseController dbController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Coordinates arrive as string extras and must parse as decimal numbers, such as "51.5". A
		// missing one reaches parseDouble as the text "null", which does not parse.
		lattitude = Double.parseDouble(""
				+ getIntent().getStringExtra(Utility.MY_LATTITUDE));
		longitude =  Double.parseDouble(""
				+ getIntent().getStringExtra(Utility.MY_LONGITUDE));
		title = "" + getIntent().getStringExtra(Utility.MY_TITLE);
		description = "" + getIntent().getStringExtra(Utility.MY_DETAILS);
		cityName = "" + getIntent().getStringExtra(Utility.MY_CITY_NAME);
		category = "" + getIntent().getStringExtra(Utility.MY_CATEGORY);
		contactNumber = "" + getIntent().getStringExtra(Utility.MY_CONTACT_NUMBER);

		dbController = new DatabaseController(AddMarkerFromSMS.this);
		
		try {
			// This first dialog asks to accept or discard. onTouchEvent returns true to consume
			// touches reaching the dialog window, and setCancelable(false) stops the back key from
			// closing it, so only its two buttons end it.
			final Dialog chnCustom = new Dialog(AddMarkerFromSMS.this,
					R.style.PauseDialog) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return true;
				}
			};
			chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chnCustom.setCancelable(false);
			chnCustom.setContentView(R.layout.chn_sms_location_accept_discard_dialog);
			chnCustom.show();
			LinearLayout layout = (LinearLayout) chnCustom
					.findViewById(R.id.ll_total_layout);
			// The empty listener makes the root layout consume taps on its background, so those
			// taps do nothing.
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Button dialogButtonDiscard = (Button) chnCustom
					.findViewById(R.id.dialogButtonDiscard);
			Button dialogButtonAccept = (Button) chnCustom
					.findViewById(R.id.dialogButtonAccept);
			// Discard drops the received data entirely: nothing is written locally or sent to the
			// server.
			dialogButtonDiscard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chnCustom.dismiss();
					finish();
				}
			});
			dialogButtonAccept.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The accept dialog is dismissed before the save form is built, so only one
					// modal dialog is on screen at a time.
					chnCustom.dismiss();
					final Dialog chnSaveDialog = new Dialog(AddMarkerFromSMS.this,
							R.style.PauseDialog) {
						@Override
						public boolean onTouchEvent(MotionEvent event) {
							return true;
						}
					};
					chnSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					chnSaveDialog.setCancelable(false);
					chnSaveDialog.setContentView(R.layout.chn_save_location_dialog);
					chnSaveDialog.show();
					final LinearLayout layout = (LinearLayout) chnSaveDialog
							.findViewById(R.id.ll_total_layout);
					final Button dialogButtonCancel = (Button) chnSaveDialog
							.findViewById(R.id.dialogButtonCancel);
					final Button dialogButtonSave = (Button) chnSaveDialog
							.findViewById(R.id.dialogButtonSave);
					final EditText etTitle = (EditText) chnSaveDialog
							.findViewById(R.id.et_save_tile);
					final EditText etDescription = (EditText) chnSaveDialog
							.findViewById(R.id.et_save_description);
					final EditText etCity = (EditText) chnSaveDialog
							.findViewById(R.id.et_save_city);
					final EditText etCategory = (EditText) chnSaveDialog
							.findViewById(R.id.et_save_category);
					final EditText etContactNumber = (EditText) chnSaveDialog
							.findViewById(R.id.et_save_contact_number);

					// The form is prefilled with the intent values, and the user may change every
					// field except the coordinates.
					etTitle.setText(""+title);
					etDescription.setText(""+description);
					etCity.setText(""+cityName);
					etCategory.setText(""+category);
					etContactNumber.setText(""+contactNumber);
					
			
					
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

					// Cancel closes the form and the activity without saving or posting.
					dialogButtonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							chnSaveDialog.dismiss();
							finish();
						}
					});

					dialogButtonSave.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Save reads the current form text rather than the intent fields, so
							// any edits made in the dialog are what gets stored and sent.
							MyMapsDBHelper mapsHelper = new MyMapsDBHelper();
							try {
								// The duplicate check loads every stored marker and compares
								// titles in memory through titleExists.
								ArrayList<MyMapsDBHelper> allMarkers = dbController.getAllMarkers();
								if ((allMarkers.size() >= 0)) {
									if (!titleExists(allMarkers, ""
											+ etTitle.getText().toString())) {

										// The form closes only on the success path. On a duplicate
										// title it stays open, so the user can change the title
										// and press Save again.
										chnSaveDialog.dismiss();
										mapsHelper.setTitle(""
												+ etTitle.getText().toString());
										mapsHelper.setDescription(""
												+ etDescription.getText().toString());
										mapsHelper.setCity(""
												+ etCity.getText().toString());
										mapsHelper.setLattitude(lattitude);
										mapsHelper.setLongitude(longitude);
										mapsHelper.setCategory(""
												+ etCategory.getText().toString());
										mapsHelper.setContactNumber(""
												+ etContactNumber.getText().toString());
									

										// The local insert happens before the upload starts, so
										// the marker is kept even if the later post fails.
										dbController.insertMarker(mapsHelper);
										// With no override in this class, the default back
										// handling closes the activity. The EditText objects read
										// on the next lines still hold their text.
										onBackPressed();

										// Coordinates are sent as their double string forms; for
										// example, 12.5 becomes "12.5".
										new MyPostMaster(""+etTitle.getText().toString(), ""+
												etDescription.getText().toString(),""+
												etCity.getText().toString(),""+lattitude,
												""+longitude,""+etCategory.getText().toString(),
												""+etContactNumber.getText().toString()).execute();
									} else {
										Toast toast = Toast
												.makeText(
														AddMarkerFromSMS.this,
														""
																+ getResources()
																		.getText(
																				R.string.title_exists),
														Toast.LENGTH_SHORT);
										// The duplicate-title toast is pinned to the top centre of
										// the screen.
										toast.setGravity(
												Gravity.TOP
														| Gravity.CENTER_HORIZONTAL,
												0, 0);
										toast.show();
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * This is a linear scan using exact, case-sensitive String.equals, so "Park" and "park" count
	 * as different titles. It stops at the first match and returns false for an empty list.
	 */
	private boolean titleExists(ArrayList<MyMapsDBHelper> allMarkers,
			String title) {
		boolean exists = false;

		for (int i = 0; i < allMarkers.size(); i++) {
			if (allMarkers.get(i).getTitle().equals(title)) {
				exists = true;
				break;
			}
		}

		return exists;
	}
	
	
	/**
	 * Background task that sends one marker's values to the server as a URL-encoded form POST. It
	 * holds only the strings passed to its constructor and never reads the form. onPostExecute
	 * does nothing, so the outcome appears only in the log.
	 */
	private class MyPostMaster extends AsyncTask<Void, Void, Void> {

		String markerTitle;
		String markerDescription;
		String markerCity;
		String markerLattitude;
		String markerLongitude;
		String markerCategory;
		String markerContactNumber;
		
		MyPostMaster(String markerTitle, String markerDescription, String markerCity, String markerLattitude,
				String markerLongitude, String markerCategory, String markerContactNumber){
			
			this.markerTitle = markerTitle;
			this.markerDescription = markerDescription;
			this.markerCity = markerCity;
			this.markerLattitude = markerLattitude;
			this.markerLongitude = markerLongitude;
			this.markerCategory = markerCategory;
			this.markerContactNumber = markerContactNumber;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {

			// A fresh client is created for each task. Its connection manager is shut down after
			// the request, whether the request succeeded or threw.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.marker-backend.example/Maps/index.php");
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			try {
				// Each value is percent-encoded as UTF-8 so characters like & and = cannot split a
				// field. For example, the title "Cafe & Bar" is sent as Cafe+%26+Bar.
				String toSend = "markerTitle="+URLEncoder.encode(markerTitle, "UTF-8")+
						"&markerDescription="+URLEncoder.encode(markerDescription, "UTF-8")+
						"&markerCity="+URLEncoder.encode(markerCity, "UTF-8")+
						"&markerLattitude="+URLEncoder.encode(markerLattitude, "UTF-8")+
						"&markerLongitude="+URLEncoder.encode(markerLongitude, "UTF-8")+
						"&markerCategory="+URLEncoder.encode(markerCategory, "UTF-8")+
						"&markerContactNumber="+URLEncoder.encode(markerContactNumber, "UTF-8");

				
				Log.v("markerTitle",""+markerTitle);
				Log.v("markerDescription",""+markerDescription);
				Log.v("markerCity",""+markerCity);
				Log.v("markerLattitude",""+markerLattitude);
				Log.v("markerLongitude",""+markerLongitude);
				Log.v("markerCategory",""+markerCategory);
				Log.v("markerContactNumber",""+markerContactNumber);

				// The fixed pair EOF=NULL is always appended as the last field, after the seven
				// marker fields.
				httppost.setEntity(new StringEntity(toSend + "&EOF=NULL",
						"UTF-8"));
				// The request runs synchronously on the background thread. The status code and
				// reason phrase are only logged, never checked.
				HttpResponse response = httpclient.execute(httppost);
				Log.v("Post Status",
						"Code1: " + response.getStatusLine().getStatusCode());
				Log.v("Post Status",
						"Text1: "
								+ response.getStatusLine().getReasonPhrase());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This line is also reached after either catch, so the client's connections are
			// released on every path.
			httpclient.getConnectionManager().shutdown();
			return null;
		}

	}

}
