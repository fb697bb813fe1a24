package com.zendatro.JsonObj;

import java.util.List;

/**
 * The long-connection (direct push) service of one route entry: its host and ports.
 */
public class Direct_push {
  String host;
  /**
   * Gson fills these by field name, so they must match the JSON keys.
   */
  List<Integer> ports;

  public String getHost() {
    return host;
  }

  public List<Integer> getPorts() {
    return ports;
  }

  @Override
  public String toString() {
    return "Direct_push{host=" + host + ", ports=" + ports + '}';
  }
}
