package com.zendatro.API;

/**
 * Result of one SDK call: a status (HTTP-like; -1 means the network failed) and the response.
 */
public class CSSResult<S, T> {
  /**
   * Both fields stay null until set() is called.
   */
  private S status;
  private T resp;

  public void set(S status, T resp) {
    this.status = status;
    this.resp = resp;
  }

  public S getStatus() {
    return status;
  }

  public T getResp() {
    return resp;
  }
}
