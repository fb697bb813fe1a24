/*
 * Names six response kinds, including an error case and an idle case.
 */
package com.zendatro.LongConn;

public enum RespType {
  BULK,
  ERR,
  SINGLE,
  BAT,
  IDLE,
  INTEGER
}
