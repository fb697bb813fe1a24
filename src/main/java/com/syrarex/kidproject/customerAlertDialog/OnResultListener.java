package com.syrarex.kidproject.customerAlertDialog;

/**
 * Single callback that receives a string result.
 */
public interface OnResultListener {
	public void OnResult(String result);
}
