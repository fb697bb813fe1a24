package com.zendatro.LongConn;

import android.content.Context;

import com.zendatro.JsonObj.Direct_push;

/**
 * Keeps the long-connection (direct push) address of the route entry in use, for
 * CmdTransmitService. CSSApi sets it again on every host check, so it lives in memory only.
 */
public class ManageLongConnIp {
  /**
   * Created when the class loads, so getInstance never returns null and needs no locking.
   */
  private static final ManageLongConnIp instance = new ManageLongConnIp();
  private Direct_push direct_push;

  private ManageLongConnIp() {
  }

  public static ManageLongConnIp getInstance() {
    return instance;
  }

  /**
   * @param direct_push the entry's direct push address; null when the entry has none
   */
  public void initDirect_push(Context context, Direct_push direct_push) {
    // The context is not kept. A null argument clears the address.
    this.direct_push = direct_push;
  }

  /**
   * The direct push address, null while none is known.
   */
  Direct_push getDirect_push() {
    return direct_push;
  }
}
