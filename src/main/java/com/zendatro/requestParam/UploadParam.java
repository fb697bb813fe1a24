package com.zendatro.requestParam;

/**
 * What CSSApi.upload needs to store one file: the device, the file name, what the file is for and
 * where the request comes from.
 */
public class UploadParam {
  /** Device type, e.g. "pt33". */
  public String devType;
  /** Device id. */
  public String deviId;
  /** File name (path) on the server. */
  public String fn;
  /** What the file is for (the command it belongs to). */
  public String usage;
  /** Source tag passed on to the file server. */
  public String src;
  /**
   * The space the file is stored in, sent as share 1 for SHAREDFILE and 0 for PRIVATEFILE.
   */
  public FileEnum share;
}
