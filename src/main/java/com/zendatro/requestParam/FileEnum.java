package com.zendatro.requestParam;

/**
 * Where a file lives on the file server: in the shared file system (share=1) or in the device's
 * own space (share=0).
 */
public enum FileEnum {
  /**
   * The ordinal is not the share value: SHAREDFILE has ordinal 0 but means share=1.
   */
  SHAREDFILE,
  PRIVATEFILE
}
