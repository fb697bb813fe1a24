package com.syrarex.kidproject.customerAlertDialog;

/**
 * Callbacks for sending a watch number: success, error code, network failure.
 */
public interface OnSendWatchNumResultListener {
	public void onSuccess(String sim_number);
	public void onError(Integer errorCode);
	public void onNetErroe();
}
