/*
 * Checks the t builds: the lite build's licence dialog, purchases answered unpaid, paid, cancelled
 * from native code and abandoned by returning from the store screen, and the back key either
 * showing the exit popup or passing to the game. purchaseWaiting stops each purchase at a known
 * point, so the test chooses what happens next.
 */
package com.syranor.EngineV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.feelingk.iap.IAPActivity;
import com.syranor.iCrimsonHeart.iCrimsonHeart_t;
import com.syranor.iCrimsonHeart.t_lite.iCrimsonHeart_t_lite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TStoreTest {
	@After
	public void storeAnswersUnpaid() {
		// Both the paid answer and the back-key callback flag are static, so they are reset after
		// each test.
		IAPActivity.answerPaid(false);
		GaUtil.enableCallbackOnBackPressed(0);
	}

	/** A purchase from native code, left with the worker's post on the main looper, not yet run. */
	static void purchaseWaiting() throws InterruptedException {
		GaApp_tstore.onNativeClick("0000000001", "sword", "tid", "data");
		// The worker has posted once to the main looper and then waits. That post is left unrun so
		// the test can pick what comes next, and until then updatePurchaseResult reads 1.
		StoreHost.awaitPosts(1);
		while (GaApp_tstore.mThread.getState() != Thread.State.WAITING) Thread.sleep(5);
		assertEquals(1, GaApp_tstore.updatePurchaseResult());
	}

	@Test
	public void startShowsTheArmRefusalAndOkFinishes() {
		iCrimsonHeart_t_lite activity = StoreHost.start(iCrimsonHeart_t_lite.class).get();
		AlertDialog dialog = StoreHost.shown("ARM 인증 결과", "어플리케이션의 라이선스 정보 확인이 불가능합니다. 자세한 사항은 고객센터로 문의 바랍니다.(0D)");
		// The licence dialog must be the only dialog shown at start.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowLog.getLogsForTag("IAPLib").get(0).msg.contains("AppID=<TSTORE_LITE_AID> BP=203.0.113.10:34002"));

		StoreHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseAnswersPaidOrNotOnceAndCancels() throws Exception {
		ActivityController<iCrimsonHeart_t> controller = StoreHost.start(iCrimsonHeart_t.class);

		purchaseWaiting();
		StoreHost.idle();
		assertEquals(2, GaApp_tstore.updatePurchaseResult());
		assertEquals(2, GaApp_tstore.getPurchaseResult());
		// Once the unpaid result has been read, updatePurchaseResult stays at 0.
		assertEquals(0, GaApp_tstore.updatePurchaseResult());

		IAPActivity.answerPaid(true);
		purchaseWaiting();
		StoreHost.idle();
		assertEquals(2, GaApp_tstore.updatePurchaseResult());
		assertEquals(0, GaApp_tstore.getPurchaseResult());
		assertEquals(2, GaApp_tstore.getPurchaseResult());

		// a cancel while waiting: the cancel path ends it unpaid, with no store dialog
		ShadowLog.clear();
		purchaseWaiting();
		GaApp_tstore.onNativeCancel();
		// The cancel adds a second post. Running both logs nothing under IAPLib, since no store
		// dialog was shown.
		StoreHost.awaitPosts(2);
		StoreHost.idle();
		assertTrue(ShadowLog.getLogsForTag("IAPLib").isEmpty());
		assertEquals(2, GaApp_tstore.getPurchaseResult());

		// back from the store's screen with no result while waiting
		purchaseWaiting();
		controller.pause().resume();
		StoreHost.awaitPosts(2);
		StoreHost.idle();
		StoreHost.shown("결제 취소", "결제 과정이 취소 되었습니다.");
		assertEquals(2, GaApp_tstore.getPurchaseResult());
	}

	@Test
	public void backShowsTheExitPopupOrCallsTheGame() throws Exception {
		iCrimsonHeart_t activity = StoreHost.start(iCrimsonHeart_t.class).get();
		StoreHost.checkExitPopup(activity);

		int dialogs = ShadowDialog.getShownDialogs().size();
		GaUtil.enableCallbackOnBackPressed(1);
		activity.onBackPressed();
		// With the callback enabled, back opens no dialog and goes to native code instead.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(GameViewTest.nativeCalls().contains("nativeOnBackPressed()"));
	}
}
