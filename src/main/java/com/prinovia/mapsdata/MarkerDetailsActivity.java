/*
 * Shows one saved marker's details and lets the user delete it, edit it, call its contact number
 * or send it to someone by SMS. The marker is loaded by the id in the launching intent. Sharing
 * first refills the static name and number lists and the suggestion adapter from the contacts
 * database on a background task. It then opens a dialog whose autocomplete field suggests those
 * names; picking one stores the matching number, which Send prefers over the typed text. Leaving
 * by back, edit or delete always finishes this activity and starts another.
 */
package com.prinovia.mapsdata;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovia.mapsdata.database.ContactsDatabaseController;
import com.prinovia.mapsdata.database.DatabaseController;
import com.prinovia.mapsdata.database.MyContactsDBHelper;
import com.prinovia.mapsdata.database.MyMapsDBHelper;
import com.prinovia.mapsdata.utility.MapEditElements;
import com.prinovia.mapsdata.utility.Utility;

import java.util.ArrayList;

/**
 * The activity is its own listener for item clicks and selections in the dialog's autocomplete
 * field.
 */
public class MarkerDetailsActivity extends Activity implements MapEditElements ,AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{

	private TextView tvTitle, tvDescription, tvCity, tvCategory,
	tvContactNumber;
	private DatabaseController dbController;
	private MyMapsDBHelper myHelper;
	/**
	 * Suggestion names; entry i matches entry i of nameValueArr and phoneValueArr when they are
	 * filled together.
	 */
	private ArrayAdapter<String> adapter;

	EditText toNumber = null;
	/**
	 * Number of the contact last picked from the suggestions; empty means nothing was picked.
	 */
	String toNumberValue = "";
	
	/**
	 * Parallel lists in which one index is one contact; they are static, so every instance shares
	 * them.
	 */
	public static ArrayList<String> phoneValueArr = new ArrayList<String>();
	public static ArrayList<String> nameValueArr = new ArrayList<String>();

	private void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		tvContactNumber = (TextView) findViewById(R.id.tv_contact_number);
		dbController = new DatabaseController(this);
		// Replaced in onCreate by the record read from the database.
		myHelper = new MyMapsDBHelper();
		adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_dropdown_item_1line,
				new ArrayList<String>());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_details);
		init();
		// Must run before setTextValues, which reads this record's fields.
		myHelper = dbController.getMarkerByID(getIntent().getStringExtra(
				Utility.MY_MARKER_ID));
		setTextValues();

		findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						delete();
					}
				});

		findViewById(R.id.btn_edit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						update();
					}
				});
		
		findViewById(R.id.rl_call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						call();
					}
				});
		
		findViewById(R.id.tv_share_mylocation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							if(nameValueArr != null){
								new AsyncTask<Void, Void, Void>(){

									private ProgressDialog pd;


									@Override
									protected void onPreExecute() {
										// Indeterminate and not cancelable, so the user waits
										// until the lists are filled.
										pd = ProgressDialog.show(MarkerDetailsActivity.this, null,
												MarkerDetailsActivity.this.getResources().getText(R.string.please_wait),
												true, false);
									}

									@Override
									protected Void doInBackground(Void... params) {

										ContactsDatabaseController contactsController = new ContactsDatabaseController(MarkerDetailsActivity.this);
										// Clearing all three together keeps them aligned and stops
										// repeated taps from adding duplicates.
										adapter.clear();
										phoneValueArr.clear();
										nameValueArr.clear();
										// With an empty contacts table the lists stay empty and
										// the dialog still opens, with no suggestions.
										if(contactsController.getContactsDBSize() > 0){
											ArrayList<MyContactsDBHelper> contactsList = contactsController.getAllContacts();

											for(int i = 0 ; i < contactsList.size() ; i++){
												adapter.add(contactsList.get(i).getContactName());
												phoneValueArr.add(contactsList.get(i).getContactNumber());
												nameValueArr.add(contactsList.get(i).getContactName());
											}
										}
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										try {
											if (pd != null) {
												pd.dismiss();
											}
										} catch (Exception e) {
										}

										// Opening the dialog only after the lists are filled means
										// suggestions are ready on the first keystroke.
										showShareDialog();
									}
								}.execute();
							}
						}
						catch (Exception e) {
						}
					}
				});

	}
	
	private void showShareDialog(){
		// Cleared on every opening so that a contact picked in an earlier dialog is not reused.
		toNumberValue = "";
		try{
			// A touch that no view in the dialog handles dismisses it.
			final Dialog chnCustom = new Dialog(MarkerDetailsActivity.this,R.style.PauseDialog) {
				@Override
				public boolean onTouchEvent(MotionEvent event)
				{
					this.dismiss();
					return true;
				}
			};
			chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chnCustom.setCancelable(true);
			chnCustom.setContentView(R.layout.chn_share_my_location_dialog);
			chnCustom.show();

			final AutoCompleteTextView acToNumber = (AutoCompleteTextView)chnCustom.findViewById(R.id.to_number);
			// Suggestions appear after the first typed character.
			acToNumber.setThreshold(1); 
			acToNumber.setAdapter(adapter);
			acToNumber.setOnItemSelectedListener(MarkerDetailsActivity.this);
			acToNumber.setOnItemClickListener(MarkerDetailsActivity.this);

			LinearLayout layout = (LinearLayout)chnCustom.findViewById(R.id.ll_total_layout);
			Button dialogButtonCancel = (Button)chnCustom.findViewById(R.id.dialogButtonCancel);
			Button dialogButtonSend = (Button)chnCustom.findViewById(R.id.dialogButtonSend);

			// A click listener makes the content layout consume its own touches, so taps inside it
			// do not reach the dismissing onTouchEvent.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chnCustom.dismiss();
				}
			});

			dialogButtonSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					chnCustom.dismiss();
					String phoneNo;
					// With no pick, the field's raw text is the number; for example, typing
					// 5551234 without choosing a suggestion sends to 5551234.
					if(toNumberValue.equals("") || toNumberValue.equals(null)){
						phoneNo = ""+acToNumber.getText().toString();
					}
					else{
						phoneNo = toNumberValue;
					}

					// First line is the prefix; the second holds latitude, longitude, title,
					// description, city, category and contact, comma-separated, in the order
					// SmsListener reads them by index.
					String sms = "NEARME_SHARE_LOCATION"+"\n"+myHelper.getLattitude() + "," +myHelper.getLongitude()+","+myHelper.getTitle()+","+myHelper.getDescription()+","+myHelper.getCity()+","+myHelper.getCategory()+","+myHelper.getContactNumber();  

					Log.e("NUMBER", ""+phoneNo);

					try {
						SmsManager smsManager = SmsManager.getDefault();
						// divideMessage splits long text into parts, so the receiver may get
						// several pdus that it joins again.
						smsManager.sendMultipartTextMessage(phoneNo, null, smsManager.divideMessage(sms), null, null);
						// Success means only that the call returned without an exception; no sent
						// or delivery intents are passed.
						Toast.makeText(MarkerDetailsActivity.this.getApplicationContext(), ""+MarkerDetailsActivity.this.getResources().getText(R.string.location_share_sucessful),  
								Toast.LENGTH_LONG).show(); 
					} catch (Exception e) {
						Toast.makeText(MarkerDetailsActivity.this.getApplicationContext(),""+MarkerDetailsActivity.this.getResources().getText(R.string.location_share_unsucessful),  
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		catch (Exception e) {
			
		}
	}

	private void setTextValues() {
		tvTitle.setText("" + myHelper.getTitle());
		tvDescription.setText("" + myHelper.getDescription());
		tvCity.setText("" + myHelper.getCity());
		tvCategory.setText("" + myHelper.getCategory());
		tvContactNumber.setText("" + myHelper.getContactNumber());
	}

	@Override
	public void update() {
		// Finishing first keeps the details screen out of the back stack; the editor gets the id
		// looked up by this marker's title.
		finish();
		startActivity(new Intent(MarkerDetailsActivity.this,
				EditMarkerActivity.class).putExtra(Utility.MY_MARKER_ID,
						dbController.getMarkerIDByTitle(myHelper.getTitle())));
	}

	@Override
	public void delete() {
		// Leaves for the dashboard first; the marker is then removed by its title and the
		// controller is closed.
		onBackPressed();
		dbController.deleteMarker(myHelper.getTitle());
		dbController.close();
		Toast.makeText(
				this,
				""
				+ getResources().getText(R.string.marker_deleted)
				.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void call() {
		try {
			// ACTION_CALL places the call directly; if no activity handles it, nothing happens.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + myHelper.getContactNumber()));
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
	
	/**
	 * Fills the same three lists from the device contacts, one entry per contact that has a phone
	 * number.
	 */
	private void readContactData(){
		try{
			ContentResolver cr = getBaseContext().getContentResolver();

			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

			//Loop for every contact in the contact list.
			int k = 0;
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as a string and parsed; contacts with zero are
					// skipped.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){

						//Query the phone numbers of the contact and keep only the first one
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

						int j = 0;
						while (pCur.moveToNext()) {

							// Only the first number is kept; j stays 1 afterwards, so later rows
							// are read and ignored.
							if( j == 0){
								String phoneNo = "" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								adapter.add(name);
								phoneValueArr.add(phoneNo.toString());
								nameValueArr.add(name.toString());

								j++;
								k++;
							}
						}
						pCur.close();
					}
				}
			}
			Log.i("********************************","********************************");
			Log.i("CONTACTS",""+MarkerDetailsActivity.nameValueArr);
			Log.i("********************************","********************************");

			cur.close();
		}catch(Exception ex){
			Log.i("AutocompleteContacts","Exception : " + ex);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hides the soft keyboard for the window that has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The picked name is found in nameValueArr and the same index is read from phoneValueArr;
		// with duplicate names, indexOf returns the first, so the first such contact's number is
		// used.
		int i = MarkerDetailsActivity.nameValueArr.indexOf(""+parent.getItemAtPosition(position));
		if(i >= 0){
			toNumberValue = MarkerDetailsActivity.phoneValueArr.get(i);
			Log.d("AutocompleteContacts","Position:"+position+" Name:"+parent.getItemAtPosition(position)+" Number:"+toNumberValue);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always finishes this screen and opens the dashboard as a new activity.
		finish();
		startActivity(new Intent(MarkerDetailsActivity.this, MapsDashboardActivity.class));
	}

}
