/*
 * Plain holder for four service endpoint entries (api, file, sso and direct push), with getters,
 * setters and a summary string.
 */
package com.zendatro.JsonObj;

public class HostPorts {
  API api;
  File file;
  SSO sso;
  Direct_push direct_push;

  public API getApi() {
    return api;
  }

  public void setApi(API api) {
    this.api = api;
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public SSO getSso() {
    return sso;
  }

  public void setSso(SSO sso) {
    this.sso = sso;
  }

  public Direct_push getDirect_push() {
    return direct_push;
  }

  public void setDirect_push(Direct_push direct_push) {
    this.direct_push = direct_push;
  }

  /**
   * Prints the fields in the order api, sso, file, directPush under the label Hosts, which is not
   * their declaration order.
   */
  @Override
  public String toString() {
    return "Hosts{" +
      "api=" + api +
      ", sso=" + sso +
      ", file=" + file +
      ", directPush=" + direct_push +
      '}';
  }



}
