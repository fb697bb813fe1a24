package com.zendatro.requestParam;

/**
 * What CSSApi.download needs to fetch one file: the device, the file name, its receipt and where
 * the request comes from.
 */
public class DownloadParam {
  /** Device type, e.g. "pt33". */
  public String devType;
  /** Device id. */
  public String deviId;
  /** File name (path) on the server. */
  public String fn;
  /** Receipt of the file, handed out when it was uploaded. */
  public String r;
  /** Source tag passed on to the file server. */
  public String src;
  /**
   * The space the file is read from, sent as share 1 for SHAREDFILE and 0 for PRIVATEFILE.
   */
  public FileEnum share;
}
