/*
 * A single shared holder, reached through start(), for the address used to look up version
 * updates.
 */
package com.syrarex.kidproject.updateUtil;

/**
 * 检测版本更新的访问地址
 */
public class UpdateStr {

    /**
     * 要访问的地址
     */
    public String uri = "http://www.vendor.example/download/kp.txt";

    private static UpdateStr instance = new UpdateStr();

    private UpdateStr() {

    }

    public static UpdateStr start() {
        return instance;
    }

}
