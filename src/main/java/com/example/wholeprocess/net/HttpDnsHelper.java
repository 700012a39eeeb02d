/*
 * Maps the one known API host to a fixed address and any other name to an empty string.
 */
package com.example.wholeprocess.net;

import android.text.TextUtils;

public class HttpDnsHelper {

    public static String getIpByHost(String hostName) {
        if (TextUtils.equals(hostName, "api.server.example")){
            return "172.20.0.140";
        } else { return ""; }
    }
}
