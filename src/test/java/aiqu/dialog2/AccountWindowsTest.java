/*
 * Drives the floating window's account pages (sub-accounts, gifts, rebates and news) against the
 * stub server, each test starting from a fresh server state and a new app logged in as player01.
 * Pages are reached by tapping the floating icon and then a menu row; the answers to background
 * server calls show up only through waitFor, which pumps the main looper until the list or toast
 * appears. Outcomes are checked both on screen and in the server's recorded state and request
 * counts. The window is closed after each test so the next one never reads a leftover dialog.
 */
package aiqu.dialog2;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.has;
import static com.syvavia.aiquspeedcps.AppTestSupport.settle;
import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static com.syvavia.aiquspeedcps.AppTestSupport.windowScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.floatwindow.FloatLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Sub-accounts, gifts, rebates and news, reached from the floating icon after a login as player01. */
@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest {
	private MainActivity main;
	private StubServer server;

	/**
	 * Resetting the server first keeps request counts, sub-accounts and claimed gifts from leaking
	 * between tests; the app opens its login screen on start, and loginAsPlayer01 fills it in and
	 * waits for it to finish.
	 */
	@Before
	public void login() {
		server = AppTestSupport.server();
		server.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAsPlayer01(main);
	}

	@After
	public void closeWindows() {
		// Without this, windowScreen in the next test could return a page still showing from this
		// one.
		WindowNavigator.close();
	}

	/** Clicks the floating icon, then the menu's row; returns the screen. */
	private View open(String row) {
		// Taps every FloatLayout among the root views with a down and an up at the same point, so
		// the icon sees a click rather than a drag and shows its menu as the latest dialog.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof FloatLayout) {
				long t = SystemClock.uptimeMillis();
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			}
		}
		// The menu must be the top showing dialog here, since find searches windowScreen; the
		// returned view is the page the row opened.
		find(windowScreen(), row).performClick();
		return windowScreen();
	}

	/** Row k as the list's adapter draws it (the window shows only a few rows at once). */
	private static View row(ListView list, int k) {
		// Passing a null convertView makes the adapter build a fresh row, so rows scrolled out of
		// view can still be read and clicked through the listeners the adapter sets on them.
		return list.getAdapter().getView(k, null, list);
	}

	private static View dialog() {
		// Pop-ups such as the nickname input and the refusal note are separate dialogs over the
		// window, so they are read from the latest dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void type(View root, String id, String text) {
		((EditText) find(root, id)).setText(text);
	}

	/**
	 * The sub-accounts row only exists once the settings page has come up, which is why the click
	 * waits for it.
	 */
	private View subAccounts() {
		open("menu_settings");
		waitFor(() -> has(windowScreen(), "trumpet_re"));
		find(windowScreen(), "trumpet_re").performClick();
		return windowScreen();
	}

	@Test
	public void subAccountsAreListedAddedAndRenamed() {
		View window = subAccounts();
		ListView list = find(window, "trumpet_list");
		// player01 has two sub-accounts on the stub server; the first text of row 1 is the second
		// one's nickname.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("小号二", texts(row(list, 1)).get(0));

		// The list growing to 3 shows the page reloaded after the add call, and the server stores
		// the new name under the key player01_3.
		find(window, "add_trumpet2").performClick();
		type(dialog(), "et_nick", "新小号");
		find(dialog(), "btn_in").performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("新小号", server.subAccounts("player01").get("player01_3"));

		// Both the count and the new text are awaited because the rename is visible only after the
		// list reloads from the server.
		find(row(list, 1), "change_nickname").performClick();
		type(dialog(), "et_nick", "打金号");
		find(dialog(), "btn_in").performClick();
		waitFor(() -> list.getAdapter().getCount() == 3 && "打金号".equals(texts(row(list, 1)).get(0)));
		assertEquals("打金号", server.subAccounts("player01").get("player01_2"));
	}

	@Test
	public void subAccountsOpenWithTheServerDown() {
		// The server is stopped after settings opens but before the sub-accounts page asks for its
		// list, so the page must open with an empty list rather than fail.
		open("menu_settings");
		waitFor(() -> has(windowScreen(), "trumpet_re"));
		StubServer.stop();
		find(windowScreen(), "trumpet_re").performClick();
		settle(500);
		assertEquals(0, ((ListView) find(windowScreen(), "trumpet_list")).getAdapter().getCount());
	}

	@Test
	public void blankNamesAndMissingRebateFieldsSendNothing() {
		View window = subAccounts();
		ListView list = find(window, "trumpet_list");
		waitFor(() -> list.getAdapter().getCount() == 2);
		find(window, "add_trumpet2").performClick();
		find(dialog(), "btn_in").performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		find(dialog(), "btn_cancel").performClick();
		find(row(list, 0), "change_nickname").performClick();
		type(dialog(), "et_nick", "   ");
		find(dialog(), "btn_in").performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		WindowNavigator.close();
		View rebates = open("menu_rebate");
		ListView records = find(rebates, "rabate_list");
		waitFor(() -> records.getAdapter().getCount() == 1);
		find(rebates, "rb_record").performClick();
		waitFor(() -> records.getAdapter().getCount() == 2);
		find(row(records, 1), "modify").performClick();
		View form = windowScreen();
		type(form, "server_name", "");
		find(form, "sumbit").performClick();
		type(form, "server_name", "双线1服");
		type(form, "role_name", "");
		find(form, "sumbit").performClick();
		settle(300);
		// A zero sum over the add, rename and rebate-submit endpoints proves that neither the
		// dialogs nor the form reached the server.
		assertEquals(0, server.requestCount("addxiaohao") + server.requestCount("editxiaohao")
				+ server.requestCount("submitfanli"));
		// The form staying on screen shows the refused submit did not go back to the list.
		assertTrue(find(form, "role_name").isShown());
	}

	@Test
	public void giftIsClaimedInItsTabAndItsCodeCopiedAndAClaimedOutOneRefused() {
		View window = open("menu_gift");
		ListView list = find(window, "gift_list");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The first click claims the gift, so the row shows its code and the server records it for
		// player01.
		find(row(list, 0), "item_gift_fuzhi").performClick();
		waitFor(() -> find(row(list, 0), "code").getVisibility() == View.VISIBLE);
		assertTrue(texts(row(list, 0)).contains("XS-7K2P-0001"));
		assertEquals("XS-7K2P-0001", server.giftCode("player01", "g101"));

		// A second click on a claimed gift copies its code to the clipboard; the request count
		// staying at 1 shows the copy sends nothing.
		find(row(list, 0), "item_gift_fuzhi").performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XS-7K2P-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(1, server.requestCount("card/getcode"));

		// Each tab reloads the same list with its own gifts, one per tab here.
		find(window, "rb_gift2").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && texts(row(list, 0)).contains("充值礼包"));
		find(window, "rb_gift3").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && texts(row(list, 0)).contains("节日限定礼包"));
		// Its only code went to another player.
		find(row(list, 0), "item_gift_fuzhi").performClick();
		waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, find(row(list, 0), "code").getVisibility());
	}

	@Test
	public void aTabChosenBeforeTheFirstListArrivesShowsOnlyItsGifts() {
		View window = open("menu_gift");
		ListView list = find(window, "gift_list");
		// The tab is chosen before the first list answer lands, giving two list requests; after
		// both settle, only the chosen tab's gift may remain, so the earlier answer must not
		// overwrite it.
		find(window, "rb_gift3").performClick();
		waitFor(() -> server.requestCount("card/giftlists") == 2);
		settle(300);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("节日限定礼包"));
	}

	@Test
	public void aGiftClaimedJustBeforeATabSwitchLeavesTheNewTabAsItIs() {
		View window = open("menu_gift");
		ListView list = find(window, "gift_list");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The claim's answer arrives after the switch, so it must not put a code into the new
		// tab's row, yet the server still records the claim.
		find(row(list, 0), "item_gift_fuzhi").performClick();
		find(window, "rb_gift2").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, find(row(list, 0), "code").getVisibility());
		assertEquals("XS-7K2P-0001", server.giftCode("player01", "g101"));
	}

	@Test
	public void rebateIsAppliedAndARefusedOneReappliedAfterItsNote() {
		View window = open("menu_rebate");
		ListView list = find(window, "rabate_list");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Clicking an applyable row opens the form in the window; submitting returns to the list,
		// which then holds no applyable entries, and the server marks that record with state 0.
		list.performItemClick(row(list, 0), 0, 0);
		View form = windowScreen();
		type(form, "server_name", "双线2服");
		type(form, "role_name", "刀客");
		find(form, "sumbit").performClick();
		waitFor(list::isShown);
		settle(300);
		assertEquals("the applied one leaves the list", 0, list.getAdapter().getCount());
		assertEquals(Integer.valueOf(0), server.rebateState("player01", "2025-05-01 10:20:00"));

		// The record tab lists three entries; the last one was refused, so it offers both its note
		// (exp_look) and a modify button.
		find(window, "rb_record").performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		View refused = row(list, 2);
		assertEquals(View.VISIBLE, find(refused, "modify").getVisibility());
		find(refused, "exp_look").performClick();
		assertTrue(texts(dialog()).contains("角色名与区服不符，请核对后重新申请"));
		find(dialog(), "close").performClick();

		// The modify form comes prefilled with the earlier role name; after resubmitting, the
		// record's state becomes 0 and its modify button turns INVISIBLE.
		find(refused, "modify").performClick();
		View again = windowScreen();
		assertEquals("剑神", ((EditText) find(again, "role_name")).getText().toString());
		type(again, "role_name", "剑神二");
		find(again, "sumbit").performClick();
		waitFor(() -> list.isShown() && list.getAdapter().getCount() == 3);
		assertEquals(Integer.valueOf(0), server.rebateState("player01", "2025-04-11 09:30:00"));
		assertEquals(View.INVISIBLE, find(row(list, 2), "modify").getVisibility());
	}

	@Test
	public void newsIsPagedAndAnItemOpensInTheWebWindow() {
		ListView list = find(open("menu_news"), "activity_list");
		// The first page holds 10 items; selecting the last row loads the next page, bringing the
		// total to 13, and scrolling to the end of that page sends no third request.
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 13);
		list.setSelection(12);
		settle(300);
		assertEquals(2, server.requestCount("news/lists"));

		// Item 11 is the twelfth entry, so the web window loads the news URL ending in 12; back
		// returns to the still-shown list.
		list.performItemClick(row(list, 11), 11, 11);
		View web = windowScreen();
		assertEquals("http://h5.example/news/12", shadowOf((WebView) find(web, "wv_content")).getLastLoadedUrl());
		find(web, "back").performClick();
		assertTrue(list.isShown());
	}
}
