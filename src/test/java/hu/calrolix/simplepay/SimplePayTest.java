/*
 * Robolectric tests of the payment flow. They cover starting a payment from a host activity and
 * PaymentActivity opening the URL in a Custom Tab, then finishing when control returns. They also
 * cover recognising the app's result deep link, decoding the Base64 JSON result into a
 * PaymentResult, and resetting the PaymentManager instance.
 */
package hu.calrolix.simplepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimplePayTest {

	private static final String PAY_URL = "https://sandbox.simplepay.example/pay/1";
	private static final String OTHER_PAY_URL = "https://sandbox.simplepay.example/pay/2";
	/**
	 * The scheme and host that the app's deep link must match; getDeepLink returns exactly this
	 * string.
	 */
	private static final String DEEP_LINK = "calrolixpay://simplepay.result";

	private static Intent paymentIntent(String url) {
		Intent intent = new Intent();
		// A null url leaves the extra out, which models a start request with no payment URL.
		if (url != null) intent.putExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL, url);
		return intent;
	}

	/** Starts a payment as the host app does and resumes the PaymentActivity it asked for. */
	private static ActivityController<PaymentActivity> pay(String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentActivity.payChromeCustomTabs(host, url);
		// Checks that payChromeCustomTabs started PaymentActivity itself before the activity is
		// built from that intent.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PaymentActivity.class, started).setup();
	}

	private static void assertTabOpened(Activity activity, String url) {
		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tab.getAction());
		assertEquals(Uri.parse(url), tab.getData());
	}

	private static String resultUrl(String json) {
		String r = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// The JSON is Base64 encoded without line breaks and URL-encoded as r, with a fixed s
		// value.
		return DEEP_LINK + "?r=" + Uri.encode(r) + "&s=c2lnbmF0dXJl";
	}

	@Test
	public void payOpensTheUrlInACustomTabAndFinishesOnReturn() {
		ActivityController<PaymentActivity> controller = pay(PAY_URL);
		assertTrue(PaymentManager.getInstance().paymentStarted);
		assertTabOpened(controller.get(), PAY_URL);
		assertFalse(controller.get().isFinishing());
		// Pausing and then resuming stands for the user coming back from the tab, and the activity
		// then finishes.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());

		controller = pay(PAY_URL);
		assertTabOpened(controller.get(), PAY_URL);
		// A new intent with a different URL opens a second tab instead of finishing.
		controller.newIntent(paymentIntent(OTHER_PAY_URL));
		assertTabOpened(controller.get(), OTHER_PAY_URL);
		controller = pay(PAY_URL);
		// Repeating the URL already being paid finishes the activity, as does a new intent with no
		// URL below.
		controller.newIntent(paymentIntent(PAY_URL));
		assertTrue(controller.get().isFinishing());
		controller = pay(PAY_URL);
		controller.newIntent(paymentIntent(null));
		assertTrue(controller.get().isFinishing());

		// Started directly with no URL extra, the activity finishes during setup.
		controller = Robolectric.buildActivity(PaymentActivity.class, paymentIntent(null)).setup();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void deepLinkTellsWhetherSimplePayOpenedTheApp() {
		PaymentManager manager = PaymentManager.getInstance();
		Activity host = Robolectric.buildActivity(Activity.class).get();
		assertEquals(DEEP_LINK, manager.getDeepLink(host));

		// Any query after the deep link is accepted, and r and s need not be valid here.
		String url = manager.getDeepLink(host) + "?r=abc&s=def";
		Activity opened = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).get();
		assertTrue(manager.isAppOpenedBySimplepay(host, opened));
		assertEquals(url, manager.getDeepLinkUrl(host, opened));

		// A wrong scheme, a wrong host and an intent with no data are all rejected, and
		// getDeepLinkUrl then returns an empty string.
		for (Intent intent : new Intent[] {
				new Intent(Intent.ACTION_VIEW, Uri.parse("otherscheme://simplepay.result?r=abc")),
				new Intent(Intent.ACTION_VIEW, Uri.parse("calrolixpay://otherhost?r=abc")),
				new Intent() }) {
			Activity other = Robolectric.buildActivity(Activity.class, intent).get();
			assertFalse(manager.isAppOpenedBySimplepay(host, other));
			assertEquals("", manager.getDeepLinkUrl(host, other));
		}
	}

	@Test
	public void processResultParsesTheBase64JsonResult() {
		String url = resultUrl("{\"r\":0,\"t\":\"501234\",\"e\":\"SUCCESS\",\"m\":\"MERCHANT1\",\"o\":\"order-7\"}");
		PaymentManager manager = PaymentManager.getInstance();
		manager.processResult(url);

		PaymentResult result = manager.paymentResult;
		assertTrue(manager.paymentFinished);
		assertEquals(PaymentEvents.SUCCESS, result.getPaymentEvent());
		// The numeric r field comes back as the string "0".
		assertEquals("0", result.getResponse());
		assertEquals("501234", result.getTransactionId());
		assertEquals("MERCHANT1", result.getMerchantId());
		assertEquals("order-7", result.getOrderId());
		// getDecodedData puts each JSON key on its own line as key: value.
		assertEquals("r: 0\nt: 501234\ne: SUCCESS\nm: MERCHANT1\no: order-7\n", result.getDecodedData());
		assertEquals(url, result.getUrl());
		assertEquals(Uri.parse(url).getQueryParameter("r"), result.getQueryParamR());
		assertEquals("c2lnbmF0dXJl", result.getQueryParamS());

		String unknown = resultUrl("{\"r\":1,\"t\":\"1\",\"e\":\"LOST\",\"m\":\"M\",\"o\":\"o\"}");
		// An e value that PaymentEvents does not know, such as LOST, maps to FAIL.
		assertEquals(PaymentEvents.FAIL, new PaymentResult(unknown).getPaymentEvent());

		// A result that is not JSON leaves the string fields empty and the decoded data null, and
		// nothing is thrown.
		PaymentResult notJson = new PaymentResult(resultUrl("not json"));
		assertEquals("", notJson.getResponse());
		assertEquals("", notJson.getTransactionId());
		assertEquals("", notJson.getOrderId());
		assertNull(notJson.getDecodedData());

		// Without an r parameter, the URL is still kept exactly as given.
		for (String noResult : new String[] { DEEP_LINK, DEEP_LINK + "?s=c2lnbmF0dXJl" }) {
			assertEquals(noResult, new PaymentResult(noResult).getUrl());
		}
	}

	@Test
	public void clearLeavesAFreshState() {
		// State is set on the shared instance first, so clear must reset both flags and leave an
		// empty result whose event is null.
		PaymentManager.getInstance().paymentStarted = true;
		PaymentManager.getInstance().processResult(resultUrl("{\"r\":0,\"t\":\"1\",\"e\":\"SUCCESS\",\"m\":\"M\",\"o\":\"o\"}"));
		PaymentManager.getInstance().clear();

		PaymentManager manager = PaymentManager.getInstance();
		assertFalse(manager.paymentStarted);
		assertFalse(manager.paymentFinished);
		assertEquals("", manager.paymentResult.getUrl());
		assertNull(manager.paymentResult.getPaymentEvent());
	}
}
