/*
 * Receives the looked-up address, or GET_ADDRESS_ERROR on failure.
 */
package com.syrarex.kidproject.GoogleGeoUtils;

public interface ResultCallBack {
	
	public void result(String addr);
	
}
