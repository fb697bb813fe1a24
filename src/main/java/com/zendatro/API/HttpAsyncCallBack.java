package com.zendatro.API;

/**
 * Receives the results of the calls CSSApi runs asynchronously (on its single worker thread).
 */
public interface HttpAsyncCallBack {
  /**
   * Result of resource/control/dev/account called with isSync false.
   * @param op the operation that was requested
   */
  void onGetResult(String op, CSSResult<Integer, String> result);

  /**
   * Result of syncToServer called with isSync false; true once the server holds the file.
   */
  void onGetSyncToResult(String fileId, CSSResult<Integer, Boolean> result);

  /**
   * Result of syncFromServer called with isSync false; the rebuilt file.
   */
  void onGetSyncFromResult(String fileId, CSSResult<Integer, byte[]> result);
}
