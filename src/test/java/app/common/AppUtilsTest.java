/*
 * Checks AppUtils' rules under Robolectric: day counts between yyyyMMdd strings, the date some
 * months back, numbered version comparison, the week window, the referrer and one-time key kept in
 * PrefStore with their expiry, the QR bitmap, and CryptoUtil's AES output. The preference tests
 * write PrefStore keys directly to push stored times into the past, so they depend on the exact
 * key names AppUtils reads. daysAgo builds the yyyyMMdd strings that the date rules take.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The date, version, key and referrer rules of AppUtils, its QR bitmap, and CryptoUtil. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	/**
	 * The Robolectric application's preferences are where ReferrerTask and PrefStore write, so a
	 * value stored in one step is what AppUtils reads in the next.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void daysBetweenCountsWholeDaysEitherWayAndZeroOnBadInput() {
		// Dec 1 to Jan 1 crosses a year end and gives 31. A second date earlier than the first
		// gives a negative count, and an empty date returns 0 rather than throwing.
		assertEquals(31, AppUtils.daysBetween("20261201", "20270101"));
		assertEquals(-1, AppUtils.daysBetween("20261212", "20261211"));
		assertEquals(0, AppUtils.daysBetween("20261212", ""));
	}

	@Test
	public void datePartsAreTheCalendarDateMonthsBack() {
		// getDateParts(3) must equal today moved back two months, split into zero-padded year,
		// month and day strings; both sides use the default zone.
		Calendar back = Calendar.getInstance();
		back.add(Calendar.MONTH, -2);
		assertEquals(Arrays.asList(new SimpleDateFormat("yyyy,MM,dd").format(back.getTime()).split(",")), AppUtils.getDateParts(3));
	}

	@Test
	public void versionsCompareByNumberedParts() {
		// Parts compare as numbers, not as text, so 9 < 10 makes 1.9 older. 1.2 against 1.2.0 is
		// not older, and 2.0.1 against 2.0 is newer, not older.
		assertTrue(AppUtils.isVersionOlder("1.9", "1.10"));
		assertFalse(AppUtils.isVersionOlder("1.2", "1.2.0"));
		assertFalse(AppUtils.isVersionOlder("2.0.1", "2.0"));
	}

	@Test
	public void withinWeekLastsSixDaysAfterTheDate() {
		// Five days back is inside the window and eight days back is outside; an empty string is
		// rejected rather than parsed.
		assertTrue(AppUtils.isWithinWeek(daysAgo(5)));
		assertFalse(AppUtils.isWithinWeek(daysAgo(8)));
		assertFalse(AppUtils.isWithinWeek(""));
	}

	@Test
	public void referrerIsKeptForAWeek() {
		// run is called directly, so the referrer is stored before the assertion. getReferrer
		// checks PREF_REF_INPUT_TIME, so overwriting it with a date nine days back expires the id.
		new ReferrerTask(context, "friend01", false).run();
		assertEquals("friend01", AppUtils.getReferrer(context));
		new PrefStore(context).putString("PREF_REF_INPUT_TIME", daysAgo(9));
		assertEquals("", AppUtils.getReferrer(context));
	}

	@Test
	public void oneTimeKeyExpiresAfterADayAndIsCleared() throws Exception {
		PrefStore prefs = new PrefStore(context);
		// The one-time key's time is stored to the second, unlike the yyyyMMdd dates above; one
		// hour back is kept and 25 hours back expires. The value key and the time key differ in
		// their underscores, and each must match what AppUtils reads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		prefs.putString("PREF_ONETIME_RKEY_VALUE", "rk1");
		prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", format.format(new Date(System.currentTimeMillis() - 3600_000)));
		assertEquals("rk1", AppUtils.getOneTimeRkey(context));
		prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", format.format(new Date(System.currentTimeMillis() - 25 * 3600_000L)));
		assertEquals("", AppUtils.getOneTimeRkey(context));
		// Expiry also overwrites the stored value with an empty string, so the null default is not
		// returned.
		assertEquals("", prefs.getString("PREF_ONETIME_RKEY_VALUE", null));
	}

	@Test
	public void qrBitmapHasDarkModulesInAWhiteQuietZone() throws Exception {
		// The corner pixel must be opaque white, a quiet zone, and the middle row must hold at
		// least one opaque black pixel, so the colours are full-alpha ARGB.
		Bitmap qr = AppUtils.createQrBitmap("http://www.shop.example/m/", BarcodeFormat.QR_CODE, 200, 200);
		assertEquals(200, qr.getWidth());
		assertEquals(0xffffffff, qr.getPixel(0, 0));
		int dark = 0;
		for (int x = 0; x < 200; x++) if (qr.getPixel(x, 100) == 0xff000000) dark++;
		assertTrue(dark > 0);
	}

	@Test
	public void encryptIsAesCbcOverThePaddedKeyInBase64() throws Exception {
		String key = "YOUR_ENCRYPTION_KEY";
		String sealed = CryptoUtil.encrypt("sampleshop|a1b2|user01", key);
		// The test rebuilds the cipher itself: key bytes zero-padded or cut to 32 for AES-256, the
		// first 16 of them as the IV, and PKCS5 padding. Decoding and decrypting back to the plain
		// text proves that CryptoUtil uses this layout.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		byte[] plain = cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT));
		assertEquals("sampleshop|a1b2|user01", new String(plain, StandardCharsets.UTF_8));
	}

	/**
	 * Today in the default zone, moved back by whole days and formatted as yyyyMMdd, the form that
	 * the week and referrer checks compare.
	 */
	private static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
	}
}
