package com.syrarex.kidproject.util;

/**
 * Process-wide flags shared between screens; they are kept in memory only and reset when the
 * process restarts.
 */
public class PublicMember {
	public static boolean needToRefreshDB = false; // 数据库更新标志
	public static boolean refreshRemoteMonitor = false; // 远程监听数据库更新标志
	public static boolean isEmergency = false; // 是否为急救
	public static boolean issos = false; // 是否求助
	public static boolean isGetLocOnce = false;
}
