/*
 * Wraps one blocking server sync call as a Runnable. A Builder collects the call's arguments, and
 * build copies them into final fields. run then performs the call and hands its result, with the
 * file id, to the callback. Both the call and the callback run on whichever thread executes the
 * task, not on the thread that built it.
 */
package com.zendatro.API;

class RunSyncMethodRunnable implements Runnable {
  private final CSSApi cssApi;
  private final HttpAsyncCallBack asyncInterface;
  private final String operation;
  //syncTo需要参数
  private final String devType;
  private final String devId;
  private final String fileId;
  private final byte[] raw_file;//待上传的文件
  private final String alias;
  private final int share;

  /**
   * 异步处理线程
   * @param builder
   */
  private RunSyncMethodRunnable(Builder builder) {
    this.cssApi = builder.cssApi;
    this.asyncInterface = builder.asyncInterface;
    this.operation = builder.operation;
    this.fileId = builder.fileId;
    this.raw_file = builder.raw_file;
    this.alias = builder.alias;
    this.share = builder.share;
    this.devType = builder.devType;
    this.devId = builder.devId;
  }

  @Override
  public void run() {
    // The operation string picks the server call. Any other value, including a different letter
    // case, does nothing and never invokes the callback.
    if (this.operation.equals("syncTo")) {
      CSSResult<Integer, Boolean> cssResult = cssApi.syncToServer(devType, devId, fileId, alias, raw_file, share, true);
      this.asyncInterface.onGetSyncToResult(this.fileId, cssResult);
    } else if (this.operation.equals("syncFrom")) {
      // raw_file and share are passed to the download call too. If their setters were never
      // called, they are null and -1.
      CSSResult<Integer, byte[]> cssResult = cssApi.syncFromServer(devType, devId, fileId, raw_file, share, true);
      this.asyncInterface.onGetSyncFromResult(this.fileId, cssResult);
    }
  }

  /**
   * Optional fields keep their defaults unless set: empty fileId and alias, null raw_file, share
   * -1, and null devType and devId. Each setter returns this, so calls can be chained.
   */
  public static class Builder {
    private String fileId = "";
    private byte[] raw_file = null;
    private String alias = "";
    private int share = -1;
    private String devType;
    private String devId;

    private final CSSApi cssApi;
    private final HttpAsyncCallBack asyncInterface;
    private final String operation;

    /**
     * 异步任务的创建
     * @param cssApi
     * @param asyncInterface 回调接口
     * @param operation 执行的任务 syncTo/syncFrom
     */
    public Builder(CSSApi cssApi, HttpAsyncCallBack asyncInterface, String operation) {
      this.cssApi = cssApi;
      this.asyncInterface = asyncInterface;
      this.operation = operation;
    }

    public Builder devType(String devType) {
      this.devType = devType;
      return this;
    }

    public Builder devId(String devId) {
      this.devId = devId;
      return this;
    }


    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder rawFile(byte[] raw_file) {
      this.raw_file = raw_file;
      return this;
    }

    public Builder fileId(String fileId) {
      this.fileId = fileId;
      return this;
    }

    public Builder share(int share) {
      this.share = share;
      return this;
    }

    public RunSyncMethodRunnable build() {
      return new RunSyncMethodRunnable(this);
    }
  }
}
