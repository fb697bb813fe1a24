package com.syrarex.kidproject.bean;

/**
 * One entry of the chat timeline: a text or a voice message, from the phone or from the watch.
 */
public class TimeLineBean {

	/**
	 * Account that sent the entry; "" for the watch.
	 */
	private String by;
	/**
	 * The server's command of the entry, e.g. "hello_lt" for text or "voice" for a recording.
	 */
	private String cmd;
	/**
	 * Text as shown, with emoji spans.
	 */
	private CharSequence text;
	/**
	 * File name of a recording.
	 */
	private String fn;
	/**
	 * Length of a recording in seconds.
	 */
	private String len;
	/**
	 * Seconds since the epoch.
	 */
	private long ts;
	private boolean sendFailer;
	private boolean needProgress;
	/**
	 * The server's token of the entry.
	 */
	private String token;
	/**
	 * Download receipt of a recording.
	 */
	private String ref;
	/**
	 * Delivery status text (reached or read).
	 */
	private String isRead;

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	/**
	 * TimeLineServerTask.CMD_VOICE is compared with this value to choose the download src.
	 */
	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	/**
	 * In seconds, so multiply by 1000 for millisecond APIs. For example, 1,000,000,000 s is
	 * 1,000,000,000,000 ms.
	 */
	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public boolean isSendFailer() {
		return sendFailer;
	}

	public void setSendFailer(boolean sendFailer) {
		this.sendFailer = sendFailer;
	}

	public boolean isNeedProgress() {
		return needProgress;
	}

	public void setNeedProgress(boolean needProgress) {
		this.needProgress = needProgress;
	}

	public String getToken() {
		return token;
	}

	/**
	 * DownLoadFnRTask looks up fn, ref and len by this token, so it must be set before that task
	 * runs.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getRef() {
		return ref;
	}

	/**
	 * Set together with fn by DownLoadFnRTask. A download needs both.
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// text is printed through its toString, so emoji spans appear as plain text.
		return "TimeLineBean [by=" + by + ", cmd=" + cmd + ", text=" + text
				+ ", fn=" + fn + ", len=" + len + ", ts=" + ts + ", sendFailer="
				+ sendFailer + ", needProgress=" + needProgress + ", token="
				+ token + ", ref=" + ref + ", isRead=" + isRead + "]";
	}
}
