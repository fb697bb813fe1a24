/*
 * Holds the long-connection command names and two numeric limits.
 */
package com.zendatro.LongConn;

public class CmdsConstant {
  enum CMDSTR {
    auth,//SSO认证
    mss,
    hb,//文件socket心跳
    file_ul_begin,//文件上传开始
    file_ul,//文件上传包
    file_ul_end,//文件上传结束
    idle
  }

  public static final int DECREASERATE = 10;
  public static final int MSSMAX = 1460;
}
