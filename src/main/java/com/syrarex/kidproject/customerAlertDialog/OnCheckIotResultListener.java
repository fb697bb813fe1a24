package com.syrarex.kidproject.customerAlertDialog;

/**
 * Callbacks for the distinct outcomes of an IoT and watch number check.
 */
public interface OnCheckIotResultListener {
	void onIsIOT();
	void onNetError();
	void onParamError();
	void onError(int code);
	void onSetWatchNum();
	void onIsSetWatchNum(String watchNum);
	
}
