/*
 * Holds the intent extra key that carries the payment URL to PaymentActivity.
 */
package hu.calrolix.simplepay;

public class PaymentContants {
    public static final String INTENT_EXTRA_PAYMENT_URL = "payment_url";
}
