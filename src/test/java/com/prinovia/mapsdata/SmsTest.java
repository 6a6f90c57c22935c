/*
 * Covers the round trip of a marker by text message. The details screen's share sends a line of
 * marker fields to a number. The same text, delivered back as incoming messages, opens the screen
 * that offers to save it. receive() builds the delivery broadcast itself, so a text the share
 * produced can be fed straight back, whole or in several parts. The tests check which screen
 * starts, what its dialogs show and what gets stored.
 */
package com.prinovia.mapsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import com.prinovia.mapsdata.database.MyMapsDBHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SmsTest extends AppTestCase {

	private final Application phone = RuntimeEnvironment.getApplication();
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	private static View latestDialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Shares the marker from its details screen to this number and returns the text sent, its parts joined. */
	private String share(String id, String number) throws Exception {
		// Calls the inherited share(), which returns once the share dialog is up; the dialog is
		// then looked up again as the latest one.
		share(details(id));
		type(latestDialog(), R.id.to_number, number);
		click(latestDialog(), R.id.dialogButtonSend);
		// The parts are joined with nothing between them, so a text split for sending compares
		// whole.
		return String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
	}

	/**
	 * Delivers the text to the phone as SMS-DELIVER PDUs, UCS-2 encoded, one for each 70 characters, and
	 * returns the screen it starts.
	 */
	private Intent receive(String text) {
		// This rounds up: a 150-character text needs (150+69)/70 = 3 messages, of 70, 70 and 10
		// characters.
		Object[] pdus = new Object[(text.length() + 69) / 70];
		for (int i = 0; i < pdus.length; i++) {
			byte[] body = text.substring(i * 70, Math.min(text.length(), i * 70 + 70)).getBytes(StandardCharsets.UTF_16BE);
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			// The sixteen header bytes go in as they stand, except the last, which is set to the
			// body's length in bytes. That length is two per character, so 140 for a full 70.
			pdu.write(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x55, 0x00, 0x08,
					0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00, (byte) body.length }, 0, 16);
			pdu.write(body, 0, body.length);
			pdus[i] = pdu.toByteArray();
		}
		phone.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when the broadcast started no screen, which is what the last test expects
		// of a text without the share prefix.
		return shadowOf(phone).getNextStartedActivity();
	}

	@Test
	public void shareTextsTheMarkerAndCancelSendsNothing() throws Exception {
		String id = save("Tower", "View", 38.69, -9.21);
		// The shared text is the prefix line, followed by latitude, longitude, title, description,
		// city, category and number, joined by commas.
		assertEquals("NEARME_SHARE_LOCATION\n38.69,-9.21,Tower,View,Lisbon,Food,5551234", share(id, "5559876"));
		assertEquals("5559876", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(phone.getString(R.string.location_share_sucessful), ShadowToast.getTextOfLatestToast());

		// The params are cleared first, so the null checked after cancel shows that cancel sent
		// nothing, rather than that an earlier send was read.
		sms.clearLastSentMultipartTextMessageParams();
		Dialog dialog = share(details(id));
		click(latestDialog(), R.id.dialogButtonCancel);
		assertFalse(dialog.isShowing());
		assertNull(sms.getLastSentMultipartTextMessageParams());
	}

	@Test
	public void aLongShareGoesInPartsAndComesBackWhole() throws Exception {
		String description = "Open every day from nine until six with a view of the whole river and the old bridge and the hills beyond it; ask at the door for the key to the roof";
		String text = share(save("Tower", description, 38.69, -9.21), "5559876");
		assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().size() > 1);
		assertEquals("NEARME_SHARE_LOCATION\n38.69,-9.21,Tower," + description + ",Lisbon,Food,5551234", text);

		start(AddMarkerFromSMS.class, receive(text));
		click(latestDialog(), R.id.dialogButtonAccept);
		assertEquals(description, text(latestDialog(), R.id.et_save_description));
		assertEquals("5551234", text(latestDialog(), R.id.et_save_contact_number));
	}

	@Test
	public void aSharedTextComesBackAsTheSameMarker() throws Exception {
		String text = share(save("Tower", "View", 38.69, -9.21), "5559876");
		// The original is deleted so that the incoming copy is not refused for a taken title.
		db().deleteMarker("Tower");

		Intent alert = receive(text);
		assertEquals(AddMarkerFromSMS.class.getName(), alert.getComponent().getClassName());
		start(AddMarkerFromSMS.class, alert);
		click(latestDialog(), R.id.dialogButtonAccept);
		assertEquals("Tower", text(latestDialog(), R.id.et_save_tile));
		assertEquals("5551234", text(latestDialog(), R.id.et_save_contact_number));
		click(latestDialog(), R.id.dialogButtonSave);

		MyMapsDBHelper saved = db().getMarkerByID(db().getMarkerIDByTitle("Tower"));
		assertEquals("View", saved.getDescription());
		assertEquals(38.69, saved.getLattitude(), 0);
		assertEquals(-9.21, saved.getLongitude(), 0);
		assertEquals("Lisbon", posted("Tower").get("markerCity"));

		// With Tower saved again, a second delivery of the same text is refused by title and
		// stores nothing.
		start(AddMarkerFromSMS.class, receive(text));
		click(latestDialog(), R.id.dialogButtonAccept);
		click(latestDialog(), R.id.dialogButtonSave);
		assertEquals(phone.getString(R.string.title_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db().getAllMarkers().size());
	}

	@Test
	public void discardedAndOtherTextsStoreNothing() {
		start(AddMarkerFromSMS.class,
				receive("NEARME_SHARE_LOCATION\n1.5,2.5,Well,Water,Evora,Sight,5550000"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(latestDialog(), R.id.dialogButtonDiscard);
		assertFalse(dialog.isShowing());
		assertEquals(0, db().getAllMarkers().size());

		assertNull(receive("See you at 1.5,2.5,Well,Water,Evora,Sight,5550000"));
	}
}
