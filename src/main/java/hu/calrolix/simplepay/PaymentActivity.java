/*
 * Shows a payment URL in a Chrome Custom Tab launched from a helper activity, then closes that
 * activity when the user comes back. payChromeCustomTabs marks the shared PaymentManager as
 * started and hands the URL over as an intent extra. onResume opens the tab once, and onNewIntent
 * reopens it only for a different URL.
 */
package hu.calrolix.simplepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class PaymentActivity extends Activity {

	private CustomTabsIntent customTabsIntent;
	/**
	 * Set once the tab is launched, so the next onResume is treated as a return from the tab and
	 * finishes the activity.
	 */
	private String lastUrl = null;

	public static void payChromeCustomTabs(Context context, String url) {
		PaymentManager.getInstance().paymentStarted = true;
		Intent paymentIntent = new Intent(context, PaymentActivity.class);
		paymentIntent.putExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL, url);
		context.startActivity(paymentIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (lastUrl != null) {
			finish();
		} else if (getIntent() != null && getIntent().hasExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL)) {
			String url = getIntent().getStringExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL);

			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setShowTitle(true);
			customTabsIntent = builder.build();

			customTabsIntent.launchUrl(this, Uri.parse(url));
			lastUrl = url;
		} else {
			// Started without a URL extra, there is nothing to show.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (
			customTabsIntent == null
			|| lastUrl == null
			|| intent == null
			|| !intent.hasExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL)
			|| lastUrl.equals(intent.getStringExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL))
		) {
			finish();
		} else {
			lastUrl = intent.getStringExtra(PaymentContants.INTENT_EXTRA_PAYMENT_URL);
			customTabsIntent.launchUrl(this, Uri.parse(lastUrl));
		}
	}


}
