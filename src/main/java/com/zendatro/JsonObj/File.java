package com.zendatro.JsonObj;

import java.util.List;

/**
 * The file service of one route entry: the ports it listens on (same host as the api service).
 */
public class File {
  /**
   * Filled by Gson by name. It stays null when the entry has no ports.
   */
  List<Integer> ports;

  public List<Integer> getPorts() {
    return ports;
  }

  @Override
  public String toString() {
    return "File{ports=" + ports + '}';
  }
}
