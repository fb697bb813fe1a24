package com.syrarex.kidproject.backend;

import java.util.Map;

/**
 * Stand-in for the app's cloud back end (not rebuilt): one signed call (res, ctrl, dev or
 * account) after its token and signature were checked, and the reply its handler sets.
 */
public class Call {

    /** "res", "ctrl", "dev" or "account". */
    public final String kind;
    public final String op;
    /** The watch named in the path (res and ctrl), bound to the caller; null for dev/account. */
    public final Watch watch;
    /** The caller's account. */
    public final Account account;
    /** Query and form parameters without _sign and _tk. */
    public final Map<String, String> params;
    /** The caller's token (_tk). */
    public final String token;

    public int status = 200;
    public String body = "{}";

    public Call(String kind, String op, Watch watch, Account account, Map<String, String> params,
                String token) {
        this.kind = kind;
        this.op = op;
        this.watch = watch;
        this.account = account;
        this.params = params;
        this.token = token;
    }

    /** Answers 200 with the given JSON text. */
    public void ok(Object json) {
        status = 200;
        body = String.valueOf(json);
    }

    /** Answers the status with an empty JSON object. */
    public void fail(int status) {
        this.status = status;
        body = "{}";
    }
}
