/*
 * Checks DialogUtil's dialogs and DownloadService under Robolectric, each test against a fresh
 * plain Activity. Most tests show a dialog, take it from ShadowDialog.getLatestDialog, click views
 * found by id name, and check showing state, listener calls or started Intents. The update tests
 * get a download URL from SdkApi.checkVersion against the reset AppTestSupport server, then drive
 * ShadowDownloadManager's request by hand, posting download content changes and the completion
 * broadcast, and watch the progress reach the bar or a listener.
 */
package com.valnonor.sdk.util;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiqu.api.AgreementSpan;
import aiqu.api.SdkApi;
import aiqu.dialog.TipsDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The decor view of the last dialog shown, for find and texts to search.
	 */
	private static View latest() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void loadingDialogIgnoresBackUntilDismissed() {
		DialogUtil.showLoadingDialog(activity);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(texts(latest()).contains("加载中..."));
		// Back is pressed and released, yet the loading dialog must stay showing.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(loading.isShowing());
		// dismissLoadingDialog takes no dialog, so DialogUtil keeps the one it showed.
		DialogUtil.dismissLoadingDialog();
		assertFalse(loading.isShowing());
	}

	@Test
	public void aSecondLoadingDialogLeavesNoneBehind() {
		DialogUtil.showLoadingDialog(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		// After two shows and a single dismiss, the first dialog must not be left showing.
		DialogUtil.showLoadingDialog(activity);
		DialogUtil.dismissLoadingDialog();
		assertFalse(first.isShowing());
	}

	@Test
	public void agreementLinksOpenTheirPagesAndDisagreeAsksAgain() {
		// A one-element array lets the lambda record the agreement.
		final boolean[] agreed = {false};
		DialogUtil.popAgreementView(activity, () -> agreed[0] = true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = find(latest(), "tv_agreement");
		Spanned spanned = (Spanned) text.getText();
		AgreementSpan[] spans = spanned.getSpans(0, spanned.length(), AgreementSpan.class);
		String[] titles = {"《游戏平台用户注册与服务协议》", "《平台隐私保护政策》", "《平台未成年人个人信息保护规则及监护人须知》", "《第三方共享信息清单》"};
		// The first link opens the user agreement; the three after it all open the privacy policy
		// page.
		String[] pages = {"用户协议", "隐私政策", "隐私政策", "隐私政策"};
		assertEquals(4, spans.length);
		for (int i = 0; i < 4; i++) {
			AgreementSpan span = spans[i];
			assertEquals(titles[i], spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
			// Each span's onClick starts FloatWebActivity with a title and url extra.
			span.onClick(text);
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra("title"));
			assertTrue(page.getStringExtra("url").startsWith("https://oss.gameportal.example/xieyi/"));
		}

		// Disagreeing opens a TipsDialog about quitting the game instead of closing the agreement.
		find(latest(), "btn_cancel").performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips instanceof TipsDialog);
		assertTrue(texts(tips.getWindow().getDecorView()).contains("退出游戏"));
		find(tips.getWindow().getDecorView(), "btn_cancel").performClick(); // "再看看": back to the agreement
		assertFalse(tips.isShowing());
		assertTrue(dialog.isShowing());
		// Agreeing runs the callback and closes the agreement dialog.
		find(dialog.getWindow().getDecorView(), "btn_sure").performClick();
		assertTrue(agreed[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void permissionRebateAndCloseServerDialogsAnswerTheirButtons() {
		List<String> heard = new ArrayList<>();
		DialogUtil.DialogListener listener = new DialogUtil.DialogListener() {
			@Override
			public void onConfirm() {
				heard.add("confirm");
			}

			@Override
			public void onCancel() {
				heard.add("cancel");
			}
		};
		DialogUtil.popPermissionDialog(activity, listener);
		Dialog permission = ShadowDialog.getLatestDialog();
		assertTrue(texts(latest()).contains("权限申请"));
		// The permission dialog's cancel closes it and calls onCancel, the first entry in heard.
		find(latest(), "btn_cancel").performClick();
		assertFalse(permission.isShowing());

		DialogUtil.rebateWarmTipDialog(activity);
		Dialog rebate = ShadowDialog.getLatestDialog();
		assertTrue(texts(latest()).contains("我知道了"));
		find(latest(), "tv_know").performClick();
		assertFalse(rebate.isShowing());

		DialogUtil.closeServerDialog(activity, listener);
		Dialog closed = ShadowDialog.getLatestDialog();
		assertTrue(texts(latest()).contains("停服公告"));
		// On the server-closed notice, btn_more_game calls onConfirm, while the rebate dialog
		// called neither method, so heard ends as [cancel, confirm].
		find(latest(), "btn_more_game").performClick();
		assertTrue(closed.isShowing()); // the server is closed: the notice stays
		assertEquals("[cancel, confirm]", heard.toString());
	}

	/** The caller's part: checkVersion's url, the update dialog, DownloadService bound with download_url. */
	@Test
	public void updateDownloadsReportsProgressAndInstalls() {
		AppTestSupport.server().reset();
		Context app = activity.getApplicationContext();
		// With versionCode 1 the server answers code 1, and data holds the download URL.
		ResultCode version = SdkApi.getInstance(app).checkVersion("{\"versionCode\":1}");
		assertEquals(1, version.code);
		final String url = version.data;
		final DownloadService[] service = new DownloadService[1];
		// The callback runs on the download click: it creates DownloadService with download_url
		// and maps its 0 to 1 progress to percent, so 0.25 becomes 25.
		DialogUtil.updateDialog(activity, (pb, dialog, ts) -> {
			Intent bind = new Intent(activity, DownloadService.class).putExtra("download_url", url);
			DownloadService s = Robolectric.buildService(DownloadService.class, bind).create().get();
			service[0] = ((DownloadService.LocalBinder) s.onBind(bind)).getService();
			service[0].setProgressListener(p -> pb.setProgress((int) (p * 100)));
		});
		ProgressBar bar = find(latest(), "progress_download");
		find(latest(), "dialog_update_download").performClick();

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		// The download click enqueues exactly one DownloadManager request.
		assertEquals(1, shadowDm.getRequestCount());
		long id = 0; // ShadowDownloadManager numbers requests from 0
		ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(shadowDm.getRequest(id));
		assertEquals(Uri.parse(url), shadowRequest.getUri());
		assertTrue(shadowRequest.getDestination().getPath().endsWith(".apk"));

		// 1024 of 4096 bytes is 0.25, and the change notification on my_downloads lets the service
		// poll it, so the bar reaches 25.
		shadowRequest.setTotalSize(4096);
		shadowRequest.setBytesSoFar(1024);
		shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		waitFor(() -> bar.getProgress() == 25);

		shadowRequest.setBytesSoFar(4096);
		shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast carries request id 0; it drives the bar to 100 and starts an
		// APK install view.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> bar.getProgress() == 100);
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null); // a late change: no new poller
		AppTestSupport.settle(100);
		// Destroying the service ends its work before the test returns.
		service[0].onDestroy();
	}

	@Test
	public void updateDownloadStopsPollingWhenTheServiceEndsFirst() {
		// Creating and binding with download_url enqueues request 0, which the test then moves by
		// hand.
		Intent bind = new Intent(activity, DownloadService.class).putExtra("download_url", "http://sdk.gamesdk.example/app.apk");
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, bind).create().bind();
		List<Float> heard = new ArrayList<>();
		service.get().setProgressListener(heard::add);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
				(DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
		request.setTotalSize(4096);
		request.setBytesSoFar(1024);
		activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		// The first poll reports 1024 of 4096, which is 0.25.
		waitFor(() -> !heard.isEmpty());
		// Unbinding and destroying the service stops its polling, so the 2048 bytes set next are
		// never reported and heard stays [0.25].
		service.unbind().destroy();
		request.setBytesSoFar(2048);
		AppTestSupport.settle(2500); // past the next poll, 2 s on
		assertEquals("[0.25]", heard.toString());
	}
}
