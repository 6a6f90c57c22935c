/*
 * Creates a new marker from text the user types, at a coordinate pair passed in the launching
 * intent as the LAT and LONG double extras. Add checks the title against every stored marker and
 * inserts the marker into the local database through DatabaseController. It then returns to
 * MapsDashboardActivity and posts the same values to the server with MyPostMaster. A duplicate
 * title shows a toast and keeps the form open.
 */
package com.prinovia.mapsdata;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.prinovia.mapsdata.database.DatabaseController;
import com.prinovia.mapsdata.database.MyMapsDBHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MarkerAdderActivity extends Activity {

	private double lattitude;
	private double longitude;

	private EditText etTitle;
	private EditText etDetails;
	private EditText etCity;
	private EditText etCategory;
	private EditText etContactNumber;

	private DatabaseController dbController;

	/**
	 * Must be called after setContentView, otherwise findViewById has no layout in which to find
	 * the form fields.
	 */
	private void init() {
		dbController = new DatabaseController(MarkerAdderActivity.this);
		etTitle = (EditText) findViewById(R.id.et_title);
		etDetails = (EditText) findViewById(R.id.et_description);
		etCity = (EditText) findViewById(R.id.et_city);
		etCategory = (EditText) findViewById(R.id.et_category);
		etContactNumber = (EditText) findViewById(R.id.et_contact_number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_add);
		init();
		// Missing extras default to 0, so a launch without coordinates places the marker at 0, 0,
		// which is uploaded as "0.0".
		lattitude = getIntent().getDoubleExtra("LAT", 0);
		longitude = getIntent().getDoubleExtra("LONG", 0);

		findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMarker();

			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel reaches the dashboard through the overridden onBackPressed
						// without saving anything.
						onBackPressed();

					}

				});

	}

	private void addMarker() {

		MyMapsDBHelper mapsHelper = new MyMapsDBHelper();
		try {
			ArrayList<MyMapsDBHelper> allMarkers = dbController
					.getAllMarkers();
			if ((allMarkers.size() >= 0)) {
				// The title comparison is exact and case-sensitive. An empty title is accepted
				// unless a stored marker already has an empty title.
				if (!titleExists(allMarkers, ""
						+ etTitle.getText().toString())) {
					mapsHelper.setTitle(""
							+ etTitle.getText().toString());
					mapsHelper.setDescription(""
							+ etDetails.getText().toString());
					mapsHelper
							.setCity("" + etCity.getText().toString());
					mapsHelper.setLattitude(lattitude);
					mapsHelper.setLongitude(longitude);
					mapsHelper.setCategory(""
							+ etCategory.getText().toString());
					mapsHelper.setContactNumber(""
							+ etContactNumber.getText().toString());

					// The marker is stored locally before the upload starts, so it stays even if
					// the post fails.
					dbController.insertMarker(mapsHelper);

					// This finishes the screen and opens the dashboard before the upload begins.
					// The form fields are still readable for the task's arguments below.
					onBackPressed();

					new MyPostMaster("" + etTitle.getText().toString(), ""
							+ etDetails.getText().toString(), ""
							+ etCity.getText().toString(), "" + lattitude,
							"" + longitude, ""
									+ etCategory.getText().toString(), ""
									+ etContactNumber.getText().toString())
							.execute();

				} else {
					Toast toast = Toast
							.makeText(
									MarkerAdderActivity.this,
									""
											+ getResources()
													.getText(
															R.string.title_exists),
									Toast.LENGTH_SHORT);
					toast.setGravity(
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Linear scan that stops at the first equal title. It returns false for an empty list.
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
	 * Always finishes and starts MapsDashboardActivity, so the back key, Cancel and a successful
	 * add all end on the dashboard.
	 */
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(MarkerAdderActivity.this,
				MapsDashboardActivity.class));
	}

	/**
	 * One-shot background POST of the marker's seven values as a URL-encoded form. Its result is
	 * only logged, and onPostExecute does nothing.
	 */
	private class MyPostMaster extends AsyncTask<Void, Void, Void> {

		String markerTitle;
		String markerDescription;
		String markerCity;
		String markerLattitude;
		String markerLongitude;
		String markerCategory;
		String markerContactNumber;

		MyPostMaster(String markerTitle, String markerDescription,
				String markerCity, String markerLattitude,
				String markerLongitude, String markerCategory,
				String markerContactNumber) {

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

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.marker-backend.example/Maps/index.php");
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			try {
				// Each value is encoded as UTF-8 with spaces turned into +, so a city such as "New
				// York" is sent as New+York.
				String toSend = "markerTitle=" + URLEncoder.encode(markerTitle, "UTF-8")
						+ "&markerDescription=" + URLEncoder.encode(markerDescription, "UTF-8")
						+ "&markerCity=" + URLEncoder.encode(markerCity, "UTF-8") + "&markerLattitude="
						+ URLEncoder.encode(markerLattitude, "UTF-8") + "&markerLongitude="
						+ URLEncoder.encode(markerLongitude, "UTF-8") + "&markerCategory="
						+ URLEncoder.encode(markerCategory, "UTF-8") + "&markerContactNumber="
						+ URLEncoder.encode(markerContactNumber, "UTF-8");

				Log.v("markerTitle", "" + markerTitle);
				Log.v("markerDescription", "" + markerDescription);
				Log.v("markerCity", "" + markerCity);
				Log.v("markerLattitude", "" + markerLattitude);
				Log.v("markerLongitude", "" + markerLongitude);
				Log.v("markerCategory", "" + markerCategory);
				Log.v("markerContactNumber", "" + markerContactNumber);

				// EOF=NULL is always appended after the marker fields as the final pair.
				httppost.setEntity(new StringEntity(toSend + "&EOF=NULL",
						"UTF-8"));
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

			// The client is shut down after success or after either catch, releasing its
			// connections.
			httpclient.getConnectionManager().shutdown();
			return null;
		}

	}

}
