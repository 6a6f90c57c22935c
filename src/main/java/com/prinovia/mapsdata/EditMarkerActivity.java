/*
 * Loads one stored marker by the id string passed in the launching intent and shows its text
 * fields in an editable form. On Update it writes the edited values back to the local database and
 * posts them to the server through MyPostMaster. Coordinates are taken from the stored record and
 * cannot be edited. A changed title must not match any stored marker's title, though keeping the
 * marker's own title is allowed. Update and Cancel both leave through onBackPressed, which opens
 * MapsDashboardActivity.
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
import com.prinovia.mapsdata.utility.MapUpdateElements;
import com.prinovia.mapsdata.utility.Utility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class EditMarkerActivity extends Activity implements
		MapUpdateElements {

	private EditText etTitle;
	private EditText etDescription;
	private EditText etCity;
	private EditText etCategory;
	private EditText etContactNumber;
	
	private DatabaseController dbController;
	/**
	 * Holds the marker as stored before editing. init sets an empty placeholder, which onCreate
	 * replaces with the database record; update then compares against its title and copies its
	 * coordinates.
	 */
	private MyMapsDBHelper myHelper;

	private void init() {

		etTitle = (EditText) findViewById(R.id.et_edit_title);
		etDescription = (EditText) findViewById(R.id.et_edit_description);
		etCity = (EditText) findViewById(R.id.et_edit_city);
		etCategory = (EditText) findViewById(R.id.et_edit_category);
		etContactNumber = (EditText) findViewById(R.id.et_edit_contact_number);
		
		dbController = new DatabaseController(EditMarkerActivity.this);
		myHelper = new MyMapsDBHelper();
	}

	private void setEditTextValues() {

		etTitle.setText("" + myHelper.getTitle());
		etDescription.setText("" + myHelper.getDescription());
		etCity.setText("" + myHelper.getCity());
		etCategory.setText("" + myHelper.getCategory());
		etContactNumber.setText("" + myHelper.getContactNumber());
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_marker);
		// init must run after setContentView so that findViewById finds the form fields. It must
		// also run before getMarkerByID, because it creates dbController.
		init();
		myHelper = dbController.getMarkerByID(getIntent()
				.getStringExtra(Utility.MY_MARKER_ID));

		// Each field is shown as "" + value, so a null field in the stored record appears as the
		// text "null".
		setEditTextValues();

		findViewById(R.id.btn_edit_update).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						update();
					}
				});
		findViewById(R.id.btn_edit_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

	}

	/**
	 * Exact, case-sensitive scan over all stored titles that stops at the first match. It returns
	 * false for an empty list.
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

	@Override
	public void update() {
		MyMapsDBHelper myLocalHelper = new MyMapsDBHelper();
		try {
			ArrayList<MyMapsDBHelper> allMarkers = dbController
					.getAllMarkers();
			// A new MyMapsDBHelper is built from the form instead of modifying myHelper, which
			// keeps the original title and coordinates available for the checks and copies below.
			if ((allMarkers.size() >= 0)) {
				// The title passes when no stored marker has it, or when it equals this marker's
				// current title. Without the second test, an unchanged title would be rejected
				// because the marker's own record matches. For example, leaving "Museum" as
				// "Museum" saves, while renaming it to another marker's title shows the toast.
				if (!titleExists(allMarkers, "" + etTitle.getText().toString())
						|| (myHelper.getTitle().equals(""
								+ etTitle.getText().toString()))) {
					// The id comes from the same extra used to load the marker and must parse as
					// an int. If it doesn't, parseInt throws and the catch below ends the update
					// with no message.
					myLocalHelper.setId(Integer.parseInt(getIntent()
							.getStringExtra(Utility.MY_MARKER_ID)));
					myLocalHelper.setTitle(""
							+ etTitle.getText().toString());
					myLocalHelper.setDescription(""
							+ etDescription.getText().toString());
					myLocalHelper.setCity(""
							+ etCity.getText().toString());
					myLocalHelper.setCategory(""
							+ etCategory.getText().toString());
					myLocalHelper.setContactNumber(""
							+ etContactNumber.getText().toString());
					// Coordinates are copied from the stored record, so an edit never moves the
					// marker.
					myLocalHelper.setLattitude(myHelper.getLattitude());
					myLocalHelper.setLongitude(myHelper.getLongitude());

					// The local update runs first, then navigation, then the upload, which carries
					// the same values just written.
					dbController.updateMarker(myLocalHelper);

					onBackPressed();

					// The request carries only the marker's values and no id field, with the
					// coordinates sent as double strings.
					new MyPostMaster("" + etTitle.getText().toString(), ""
							+ etDescription.getText().toString(), ""
							+ etCity.getText().toString(), ""
							+ myHelper.getLattitude(),
							"" + myHelper.getLongitude(), ""
									+ etCategory.getText().toString(),
							"" + etContactNumber.getText().toString())
							.execute();
				} else {
					Toast toast = Toast
							.makeText(
									EditMarkerActivity.this,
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
	 * This always finishes the screen and starts MapsDashboardActivity, so Cancel, the back key
	 * and a successful update all land on the dashboard.
	 */
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(EditMarkerActivity.this,
				MapsDashboardActivity.class));
	}
	
	
	/**
	 * Posts the seven values as UTF-8 form fields with EOF=NULL appended. It executes once, logs
	 * the status, and shuts the client down on every path. onPostExecute is empty, so nothing
	 * reaches the UI.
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

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.marker-backend.example/Maps/index.php");
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			try {
				// Percent-encoding keeps characters like & or = in the user's text from splitting
				// into extra fields.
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

				httppost.setEntity(new StringEntity(toSend + "&EOF=NULL",
						"UTF-8"));
				// The response status is only logged; a failure status is not reported to the
				// user.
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
			
			// Reached after success or either catch, so the connection manager is always shut
			// down.
			httpclient.getConnectionManager().shutdown();
			return null;
		}

	}
}
