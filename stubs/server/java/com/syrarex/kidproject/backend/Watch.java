package com.syrarex.kidproject.backend;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the app's cloud back end (not rebuilt): one watch as the stand-in keeps it. Its
 * admin is the account that bound it first; followers are the other accounts bound to it.
 */
public class Watch {

    public final String id;
    public String qr;
    public String pid;
    public String ak;
    public String sim;
    /** Phone of the admin account, or null while nobody administers the watch. */
    public String admin;
    public final Set<String> followers = new LinkedHashSet<String>();
    /** Firmware versions the watch reported (res/info); null until reported. */
    public String qscVer;
    public String wifiVer;

    public Watch(String id) {
        this.id = id;
    }

    /** True when the account (phone) is this watch's admin or one of its followers. */
    public boolean isBoundTo(String phone) {
        return phone.equals(admin) || followers.contains(phone);
    }
}
