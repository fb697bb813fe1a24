package com.zendatro.JsonObj;

import java.util.List;

/**
 * The api service of one route entry: its host, the ports it listens on and how long (seconds)
 * the entry stays valid.
 */
public class API {
  String host;
  List<Integer> ports;
  /**
   * Gson fills these by field name, so they must keep the JSON keys host, ports and ttl.
   */
  int ttl;

  public String getHost() {
    return host;
  }

  public List<Integer> getPorts() {
    return ports;
  }

  public int getTtl() {
    return ttl;
  }

  @Override
  public String toString() {
    return "API{host=" + host + ", ports=" + ports + ", ttl=" + ttl + '}';
  }
}
