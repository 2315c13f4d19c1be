/*
 * Lists the payment outcomes a result can report; each constant's text equals its name, so
 * toString returns what valueOf accepts.
 */
package hu.calrolix.simplepay;

public enum PaymentEvents {
	SUCCESS("SUCCESS"),
	FAIL("FAIL"),
	TIMEOUT("TIMEOUT"),
	CANCEL("CANCEL");

	private final String text;

	PaymentEvents(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
