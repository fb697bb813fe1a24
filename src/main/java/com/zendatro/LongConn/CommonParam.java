/*
 * Carries a package-visible sequence number, which starts at zero.
 */
package com.zendatro.LongConn;

public class CommonParam {
  int seqNo;
}
