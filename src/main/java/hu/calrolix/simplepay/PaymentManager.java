/*
 * Keeps process-wide payment state in a lazily created singleton and recognises when the app was
 * launched through its payment deep link. PaymentActivity sets paymentStarted, processResult
 * stores the returned URL as a parsed PaymentResult, and clear swaps in a fresh instance. The
 * deep-link scheme and host come from string resources looked up by name at runtime.
 */
package hu.calrolix.simplepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PaymentManager {

	private static PaymentManager instance;
	public boolean paymentStarted = false;
	public boolean paymentFinished = false;
	public PaymentResult paymentResult = new PaymentResult();

	private PaymentManager() {
	}

	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	/**
	 * Replaces the singleton rather than resetting fields, so a reference taken from getInstance()
	 * earlier keeps the old state; callers must fetch the instance again.
	 */
	public void clear() {
		instance = new PaymentManager();
	}

	public boolean isAppOpenedBySimplepay(Context context, Activity activity) {
		return !getDeepLinkUrl(context, activity).isEmpty();
	}

	/**
	 * Returns the launching intent's data URI only when both its scheme and host match the
	 * resources, otherwise an empty string, which isAppOpenedBySimplepay tests for.
	 */
	public String getDeepLinkUrl(Context context, Activity activity) {
		String scheme = getStringResourceByName(context, "simple_pay_intent_scheme");
		String host = getStringResourceByName(context, "simple_pay_intent_host");

		Intent mainIntent = activity.getIntent();
		if (mainIntent != null && mainIntent.getData() != null && mainIntent.getData().getScheme().equals(scheme) && mainIntent.getData().getHost().equals(host)) {
			return mainIntent.getData().toString();
		}

		return "";
	}

	public void processResult(String url) {
		paymentFinished = true;
		paymentResult = new PaymentResult(url);
	}

	/**
	 * getIdentifier yields 0 for an unknown name and getString then throws, so both named
	 * resources must be defined.
	 */
	private String getStringResourceByName(Context context, String name)
	{
		String packageName = context.getPackageName();
		return context.getString(context.getResources().getIdentifier(name, "string", packageName));
	}

	/**
	 * It returns <scheme>://<host> defined in resources file
	 * @param context android.content.Context
	 * @return String
	 */
	public String getDeepLink(Context context) {
		return getStringResourceByName(context, "simple_pay_intent_scheme") + "://" + getStringResourceByName(context, "simple_pay_intent_host");
	}

}
