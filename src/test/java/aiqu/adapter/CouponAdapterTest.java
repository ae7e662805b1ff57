/*
 * Checks CouponAdapter in a real ListView, using the stub server's coupons for player01. With type
 * 1 the first row is a plain coupon and the second a VIP one that also shows the not-supported
 * line and the VIP mark. Clicking the second row's claim button reports position 1 to the click
 * listener. Switching to type 2 and redrawing hides the claim button and the VIP mark.
 */
package aiqu.adapter;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiqu.api.SdkApi;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.domain.DealResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponAdapterTest {

	@Test
	public void listsTheGameCouponsAndReportsTheClaimedRow() {
		// Reset first so claims made by other tests do not change which coupons come back.
		AppTestSupport.server().reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAsPlayer01(activity);
		DealResult coupons = SdkApi.getInstance(activity.getApplicationContext()).getGameCoupons();
		assertEquals(2, coupons.getData().size());

		CouponAdapter adapter = new CouponAdapter(activity, 1, coupons.getData());
		List<Integer> claimed = new ArrayList<>();
		adapter.setClickListener(claimed::add);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Running the main looper lets the ListView lay out its rows; before that, getChildAt has
		// nothing to return.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> plain = texts(list.getChildAt(0));
		List<String> vip = texts(list.getChildAt(1));
		// The plain row must not carry the not-supported text that only the VIP row shows.
		assertTrue(plain.toString(), plain.containsAll(List.of("3", "满30减3", "全服通用", "领取")) && !plain.contains("不支持代金券，福利币"));
		assertTrue(vip.toString(), vip.containsAll(List.of("30", "VIP满200减30", "不支持代金券，福利币", "领取")));
		assertEquals(View.VISIBLE, find(list.getChildAt(1), "tv_vip").getVisibility());
		find(list.getChildAt(1), "deduction_get").performClick();
		// The listener receives the row position, so clicking row 1 gives exactly [1].
		assertEquals("[1]", claimed.toString());

		adapter.setCouponType(2); // the received style: an unexpired coupon shows no button
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, find(list.getChildAt(0), "deduction_get").getVisibility());
		assertEquals(View.GONE, find(list.getChildAt(1), "tv_vip").getVisibility());
	}
}
