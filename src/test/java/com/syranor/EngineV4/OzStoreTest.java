/*
 * Checks the oz builds against billing and system services registered through StoreHost: the lite
 * refusal, the rooted-phone refusal, billing result messages, failures at connect, read and bind,
 * and a cancel when the activity resumes mid-purchase. A service installed during a test replaces
 * the one from start for later binds. The paid answer is static, so it is reset after each test.
 */
package com.syranor.EngineV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lguplus.common.bill.BillSocketService;
import com.lguplus.common.bill.IBillSocket;
import com.lguplus.common.system.ISystem;
import com.syranor.iCrimsonHeart.oz.iCrimsonHeart_oz;
import com.syranor.iCrimsonHeart.oz_lite.iCrimsonHeart_oz_lite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class OzStoreTest {
	/**
	 * The billing service's bind action, which tests use to replace or refuse that service.
	 */
	static final String BILL = IBillSocket.class.getName();

	@After
	public void billingAnswersUnpaid() {
		BillSocketService.answerPaid(false);
	}

	/** A purchase from native code, run to its result popup. */
	static String purchase() throws InterruptedException {
		// Dialogs are reset so awaitDialog can match only this purchase's result popup.
		ShadowDialog.reset();
		GaApp_ozstore.onNativeClick("P0000000001", "sword", "tid", "data");
		String message = StoreHost.message(StoreHost.awaitDialog("결과"));
		// Waits until the billing service is unbound, so the next purchase does not overlap this
		// one's connection.
		StoreHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		return message;
	}

	@Test
	public void startShowsTheArmRefusalAndTheRootingDialog() {
		iCrimsonHeart_oz_lite activity = StoreHost.start(iCrimsonHeart_oz_lite.class).get();
		StoreHost.click(StoreHost.shown("알림", "라이선스를 확인할 수 없습니다. (<OZSTORE_LITE_ARM_ID>)"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		StoreHost.installStoreApps();
		StoreHost.install(ISystem.class.getName(), new ISystem.Stub() {
			public boolean isRooted() { return true; }
		});
		// launch rather than start, since start would reinstall the default system service over
		// the rooted one.
		iCrimsonHeart_oz rooted = StoreHost.launch(iCrimsonHeart_oz.class).get();
		StoreHost.click(StoreHost.shown("알림", "루팅 상태에서는 게임을 실행할 수 없습니다."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(rooted.isFinishing());
	}

	@Test
	public void purchaseShowsTheBillingResult() throws Exception {
		StoreHost.start(iCrimsonHeart_oz.class);

		assertEquals("과금 서비스가 안됩니다.", purchase());
		assertEquals("write 12 P0000000001", ShadowLog.getLogsForTag("BillSocket").get(1).msg);
		// The progress dialog is the one shown just before the result dialog, and it has been
		// dismissed by the time the result shows.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals("과금 처리 중입니다...", String.valueOf(shadowOf((ProgressDialog) progress).getMessage()));
		assertFalse(progress.isShowing());
		assertEquals(2, GaApp_ozstore.getPurchaseResult());

		BillSocketService.answerPaid(true);
		assertEquals("결제에 성공하였습니다.", purchase());
		// A paid purchase reads as 0 once; the next read is back at 2.
		assertEquals(0, GaApp_ozstore.getPurchaseResult());
		assertEquals(2, GaApp_ozstore.getPurchaseResult());
	}

	@Test
	public void failedConnectReadOrBindEndInTheirCodes() throws Exception {
		StoreHost.start(iCrimsonHeart_oz.class);
		StoreHost.install(BILL, new BillSocketService() {
			public boolean connect(String aid, String ip, int port) { return false; }
		});
		assertEquals("서비스로의 연결요청이 실패하였습니다.", purchase());

		StoreHost.install(BILL, new BillSocketService() {
			public int readBytes(byte[] buffer) { return -1; }
		});
		assertEquals("서버 응답 없음. 고객센터로 문의하세요.", purchase());
		assertEquals(2, GaApp_ozstore.getPurchaseResult());

		// With the bind refused, no popup is awaited. The purchase settles at 2 and leaves the
		// connect-failure message in GaUtil.mPGResultMsg.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BILL);
		GaApp_ozstore.onNativeClick("P0000000001", "sword", "tid", "data");
		StoreHost.await(() -> GaApp_ozstore.updatePurchaseResult() == 2);
		assertEquals("서비스로의 연결요청이 실패하였습니다.", GaUtil.mPGResultMsg);
		assertEquals(2, GaApp_ozstore.getPurchaseResult());
	}

	@Test
	public void resumeWhileWaitingCancels() throws Exception {
		ActivityController<iCrimsonHeart_oz> controller = StoreHost.start(iCrimsonHeart_oz.class);
		CountDownLatch storeScreen = new CountDownLatch(1);
		// Blocks the billing read until the latch opens, holding the purchase in its waiting
		// state, result 1.
		StoreHost.install(BILL, new BillSocketService() {
			public int readBytes(byte[] buffer) {
				try {
					storeScreen.await();
				} catch (InterruptedException e) {
					return -1;
				}
				return super.readBytes(buffer);
			}
		});
		GaApp_ozstore.onNativeClick("P0000000001", "sword", "tid", "data");
		StoreHost.await(() -> GaApp_ozstore.updatePurchaseResult() == 1);
		// Pausing and resuming while waiting shows the cancel dialog and sets result 2 even though
		// the read is still blocked.
		controller.pause().resume();
		StoreHost.shown("결제 취소", "결제 과정이 취소 되었습니다.");
		assertEquals(2, GaApp_ozstore.getPurchaseResult());
		// Releasing the read lets the worker finish, and it still shows its result dialog.
		storeScreen.countDown();
		StoreHost.awaitDialog("결과");
	}

	@Test
	public void backShowsTheExitDialog() {
		StoreHost.checkExitPopup(StoreHost.start(iCrimsonHeart_oz.class).get());
	}
}
