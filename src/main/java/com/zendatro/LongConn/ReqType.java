/*
 * Marks a request as either a command or a file request.
 */
package com.zendatro.LongConn;

public enum ReqType {
  cmd,
  file
}
