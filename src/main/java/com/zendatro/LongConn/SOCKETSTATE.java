package com.zendatro.LongConn;

/**
 * State of the command socket: never opened, open, or closed.
 */
public enum SOCKETSTATE {
  /**
   * The state before any connect attempt, as opposed to CLOSED after one.
   */
  UNINITIALIZED,
  OPEN,
  CLOSED
}
