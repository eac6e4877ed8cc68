/*
 * Checks the ol builds: the lite build's licence refusal, the purchase result dialog and result
 * codes for unpaid, paid and empty requests, and the back-key exit popup.
 */
package com.syranor.EngineV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.kt.olleh.inapp.KTInAppActivity;
import com.syranor.iCrimsonHeart.ol.iCrimsonHeart_ol;
import com.syranor.iCrimsonHeart.ol_lite.iCrimsonHeart_ol_lite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OllehStoreTest {
	@After
	public void storeAnswersUnpaid() {
		// The store's paid answer is static, so it is reset after every test and each test starts
		// from unpaid.
		KTInAppActivity.answerPaid(false);
	}

	@Test
	public void startShowsTheLicenceRefusalAndOkFinishes() {
		iCrimsonHeart_ol_lite activity = StoreHost.start(iCrimsonHeart_ol_lite.class).get();
		StoreHost.click(StoreHost.shown("알림", "불법 복제된 어플리케이션은 실행할 수 없습니다."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseShowsTheStoreAnswer() throws Exception {
		StoreHost.start(iCrimsonHeart_ol.class);

		GaApp_olstore.onNativeClick("0000000001", "sword", "tid", "data");
		assertEquals("결제되지 않았습니다.", StoreHost.message(StoreHost.awaitDialog("결과")));
		assertEquals("purchase <OLSTORE_AID> 0000000001", ShadowLog.getLogsForTag("KTInApp").get(0).msg);
		assertEquals(2, GaApp_olstore.getPurchaseResult());

		KTInAppActivity.answerPaid(true);
		GaApp_olstore.onNativeClick("0000000001", "sword", "tid", "data");
		// Waits until updatePurchaseResult reports 2. Only then does the paid result read 0, and a
		// second read gives 2 again.
		StoreHost.await(() -> GaApp_olstore.updatePurchaseResult() == 2);
		assertEquals(0, GaApp_olstore.getPurchaseResult());
		assertEquals(2, GaApp_olstore.getPurchaseResult());

		// a wake-up with no product id fails with the result popup
		ShadowDialog.reset();
		GaApp_olstore.onNativeClick("", "", "", "");
		// An empty product id still shows the result dialog, with message 0, and ends at result 2.
		assertEquals("0", StoreHost.message(StoreHost.awaitDialog("결과")));
		assertEquals(2, GaApp_olstore.getPurchaseResult());
	}

	@Test
	public void backShowsTheExitDialog() {
		StoreHost.checkExitPopup(StoreHost.start(iCrimsonHeart_ol.class).get());
	}
}
