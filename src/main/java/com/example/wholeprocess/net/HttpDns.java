/*
 * Resolves host names for OkHttp. One known API host maps to a fixed IPv4 address built from its
 * dotted text, and any other name falls back to the system resolver. getPictureDns rewrites image
 * URLs as plain text.
 */
package com.example.wholeprocess.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = getIpByHost(hostname);
        if (!TextUtils.isEmpty(ip)) {
            // Each of the four parts is parsed and masked to 8 bits. For 200, 200 & 0xff is 200,
            // the byte cast stores -56, and InetAddress reads it back as 200.
            String[] ips = ip.split("\\.");
            byte[] bytes = new byte[4];
            for (int i = 0; i < bytes.length; i++) {
                //取低8位转为byte
                bytes[i] = (byte)(Integer.parseInt(ips[i]) & 0xff);
            }
            return Arrays.asList(InetAddress.getByAddress(hostname, bytes));
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    //根据域名返回固定ip，未匹配返回空串
    private static String getIpByHost(String hostName) {
        if (TextUtils.equals(hostName, "api.server.example")){
            return "172.25.10.2";
        } else { return ""; }
    }

    //通过url，直接替换为ip获取图片
    public static String getPictureDns(String url) {
        String internalIp = System.getProperty("wholeprocess.internalIp");
        // If the property is set, the scheme and host prefix is replaced by its value; after that,
        // any remaining API host name is replaced by the fixed address.
        if (internalIp != null) url = url.replaceFirst("^https?://[^/]+", internalIp);
        return url.replace("api.server.example", "172.25.10.2");
    }
}
