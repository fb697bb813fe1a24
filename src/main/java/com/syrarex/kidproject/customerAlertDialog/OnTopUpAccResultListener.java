package com.syrarex.kidproject.customerAlertDialog;

/**
 * Success callback carrying four string values of a top-up.
 */
public interface OnTopUpAccResultListener {
	public void onResultSuccess(String expirdate,String pkgname,String sclarh,String pkgcode) ;
}
