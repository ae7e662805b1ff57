/*
 * Checks getExpireText with now in milliseconds and expiry in seconds. Minutes and hours are
 * truncated (5m30s gives 5, 3h59m gives 3), while days round up (30h gives 2, 100h gives 5). Under
 * a minute counts as expired, and six days gives null. formatTimestamp reads a 10-digit seconds
 * string.
 */
package aiqu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

	@Test
	public void expiryTextByTimeLeftAndTimestampFormat() {
		// now is in milliseconds while expiry times are in seconds, hence the division.
		long now = 1700000000000L;
		long nowSeconds = now / 1000;
		assertEquals("已过期", TimeUtils.getExpireText(now, nowSeconds - 10));
		assertEquals("已过期", TimeUtils.getExpireText(now, nowSeconds + 59)); // under a whole minute
		assertEquals("5分钟后过期", TimeUtils.getExpireText(now, nowSeconds + 5 * 60 + 30));
		assertEquals("3小时后过期", TimeUtils.getExpireText(now, nowSeconds + 3 * 3600 + 59 * 60));
		assertEquals("2天后过期", TimeUtils.getExpireText(now, nowSeconds + 30 * 3600));
		assertEquals("5天后过期", TimeUtils.getExpireText(now, nowSeconds + 100 * 3600));
		assertNull(TimeUtils.getExpireText(now, nowSeconds + 6 * 24 * 3600));
		// 10-digit seconds; 2023-11-14 22:13 UTC is November in every zone
		assertEquals("2023-11", TimeUtils.formatTimestamp("1700000000", "yyyy-MM"));
	}
}
