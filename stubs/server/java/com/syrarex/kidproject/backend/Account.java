package com.syrarex.kidproject.backend;

/**
 * Stand-in for the app's cloud back end (not rebuilt): one user account as the stand-in keeps it,
 * keyed by the phone number (country code + number, the app's account name without its "int_"
 * prefix and "@domain" suffix).
 */
public class Account {

    public final String phone;
    public String password;
    /** Push binding from account/bind_push_2 (os, ver, args); null while unbound. */
    public String pushOs;
    public String pushVer;
    public String pushArgs;

    public Account(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
