/*
 * Shows OpenApptTipDialog twice on a plain activity: the false and true flags give two different
 * tip texts. Cancel and confirm both close the dialog, but only confirm runs the callback. So
 * heard, shared by both dialogs, ends with one entry.
 */
package aiqu.dialog;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenApptTipDialogTest {

	@Test
	public void tipFollowsUnionPayAndOnlyConfirmCallsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> heard = new ArrayList<>();
		OpenApptTipDialog without = new OpenApptTipDialog(activity, false, () -> heard.add("confirm"));
		without.show();
		View root = without.getWindow().getDecorView();
		assertEquals("该游戏不支持省钱卡，是否前往开通？", ((TextView) find(root, "tv_tip")).getText().toString());
		// Cancel closes the dialog without adding anything to heard.
		find(root, "cancle").performClick();
		assertFalse(without.isShowing());

		OpenApptTipDialog with = new OpenApptTipDialog(activity, true, () -> heard.add("confirm"));
		with.show();
		root = with.getWindow().getDecorView();
		assertEquals("当前游戏支持省钱卡", ((TextView) find(root, "tv_tip")).getText().toString());
		find(root, "sure").performClick();
		assertFalse(with.isShowing());
		// A single entry proves cancel on the first dialog did not call back.
		assertEquals("[confirm]", heard.toString());
	}
}
