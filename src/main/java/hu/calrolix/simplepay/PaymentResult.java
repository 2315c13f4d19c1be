/*
 * Parses the deep-link URL a payment returns with into a read-only result. The r query parameter
 * is Base64-decoded into JSON whose keys e, r, t, m and o give the event, response, transaction,
 * merchant and order IDs, while s is kept as received. An empty URL leaves every field at its
 * default, with a null event.
 */
package hu.calrolix.simplepay;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentResult {
	private String url = "";
	private String queryParamR = "";
	private String queryParamS = "";
	private String decodedData = "";
	private PaymentEvents paymentEvent = null;
	private String response = "";
	private String transactionId = "";
	private String merchantId = "";
	private String orderId = "";

	public PaymentResult() {
	}

	public PaymentResult(String url) {
		if (!url.isEmpty()) {
			Uri uri = Uri.parse(url);
			if (uri.getQuery() != null) {
				uri.getQuery().replace("&", "\n").replace("r=", "r: ").replace("s=", "s: ");
			}

			// A missing r decodes to no bytes, so the empty text fails JSON parsing and the event
			// becomes FAIL.
			byte[] data = uri.getQueryParameter("r") == null ? new byte[0] : Base64.decode(uri.getQueryParameter("r"), Base64.DEFAULT);
			String text = new String(data, Charset.defaultCharset());

			// stays null when the payload is not valid JSON
			String decoded = null;
			JSONObject json = null;
			try {
				json = new JSONObject(text);
				decoded = encodeJsonData(json);

				// An e value outside the enum, such as CANCELLED, maps to FAIL instead of aborting
				// the parse.
				try {
					this.paymentEvent = PaymentEvents.valueOf(json.get("e").toString());
				} catch (IllegalArgumentException e) {
					this.paymentEvent = PaymentEvents.FAIL;
				}
				// A missing key throws JSONException, so the event is overwritten with FAIL and
				// the remaining fields keep their empty defaults.
				this.response = json.get("r").toString();
				this.transactionId = json.get("t").toString();
				this.merchantId = json.get("m").toString();
				this.orderId = json.get("o").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				this.paymentEvent = PaymentEvents.FAIL;
			}

			this.url = url;
			// Stored even when parsing failed, so callers still see the raw r and s values; an
			// absent parameter is stored as null.
			this.queryParamR = uri.getQueryParameter("r");
			this.queryParamS = uri.getQueryParameter("s");
			this.decodedData = decoded;
		}
	}

	/**
	 * Builds one "key: value" line per field in r, t, e, m, o order; all five keys are read before
	 * anything is appended, so a missing key yields an empty string rather than partial text.
	 */
	private String encodeJsonData(JSONObject json) {
		StringBuilder sb = new StringBuilder();
		try {
			String r = json.get("r").toString();
			String t = json.get("t").toString();
			String e = json.get("e").toString();
			String m = json.get("m").toString();
			String o = json.get("o").toString();

			sb.append("r: ").append(r).append("\n");
			sb.append("t: ").append(t).append("\n");
			sb.append("e: ").append(e).append("\n");
			sb.append("m: ").append(m).append("\n");
			sb.append("o: ").append(o).append("\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public String getUrl() {
		return url;
	}

	public String getQueryParamR() {
		return queryParamR;
	}

	public String getQueryParamS() {
		return queryParamS;
	}

	public String getDecodedData() {
		return decodedData;
	}

	public PaymentEvents getPaymentEvent() {
		return paymentEvent;
	}

	public String getResponse() {
		return response;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getOrderId() {
		return orderId;
	}

	@Override
	public String toString() {
		return "PaymentResult{" +
				"url='" + url + '\'' +
				", queryParamR='" + queryParamR + '\'' +
				", queryParamS='" + queryParamS + '\'' +
				", decodedData='" + decodedData + '\'' +
				", paymentEvent=" + paymentEvent +
				", response='" + response + '\'' +
				", transactionId='" + transactionId + '\'' +
				", merchantId='" + merchantId + '\'' +
				", orderId='" + orderId + '\'' +
				'}';
	}
}
