package com.prinovia.mapsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

	/** Shares the marker from its details screen to this number and returns the text sent. */
	private String share(String id, String number) {
		click(details(id).getWindow().getDecorView(), R.id.tv_share_mylocation);
		type(latestDialog(), R.id.to_number, number);
		click(latestDialog(), R.id.dialogButtonSend);
		return sms.getLastSentTextMessageParams().getText();
	}

	/** Delivers the text to the phone as an SMS-DELIVER PDU, UCS-2 encoded, and returns the screen it starts. */
	private Intent receive(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x55, 0x00, 0x08,
				0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00, (byte) body.length }, 0, 16);
		pdu.write(body, 0, body.length);
		phone.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(phone).getNextStartedActivity();
	}

	@Test
	public void shareTextsTheMarkerAndCancelSendsNothing() {
		String id = save("Tower", "View", 38.69, -9.21);
		assertEquals("NEARME_SHARE_LOCATION\n38.69,-9.21,Tower,View,Lisbon,Food,5551234", share(id, "5559876"));
		assertEquals("5559876", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(phone.getString(R.string.location_share_sucessful), ShadowToast.getTextOfLatestToast());

		sms.clearLastSentTextMessageParams();
		click(details(id).getWindow().getDecorView(), R.id.tv_share_mylocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(latestDialog(), R.id.dialogButtonCancel);
		assertFalse(dialog.isShowing());
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void aSharedTextComesBackAsTheSameMarker() throws Exception {
		String text = share(save("Tower", "View", 38.69, -9.21), "5559876");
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
