package com.valnonor.sdk.domain;

/**
 * Receives the result of a payment.
 */
public interface OnPaymentListener {
	/**
	 * A successful payment arrives as PaymentCallbackInfo and a failed one as PaymentErrorMsg with
	 * an error code.
	 */
	void paymentSuccess(PaymentCallbackInfo info);
	void paymentError(PaymentErrorMsg msg);
}
