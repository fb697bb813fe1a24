package com.syrarex.kidproject.bean;

/**
 * The current device's profile. cmd 0 means chat messages go to the watch by SMS, any other value
 * through the server.
 */
public class ProfileBean {

	/**
	 * Only 0 is special. Every non-zero value means sending through the server.
	 */
	private int cmd;

	public ProfileBean(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}
}
