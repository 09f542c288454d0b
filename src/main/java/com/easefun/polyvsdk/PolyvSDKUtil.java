/*
 * Static helpers for diagnostics: they classify the active network through ConnectivityManager,
 * list local non-loopback addresses, render a stack trace to bounded text and read a file as
 * UTF-8. The network and file helpers report a missing network or an unreadable file as a plain
 * value ("none", a partial list or null) rather than throwing.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SDK 工具方法
 */
public class PolyvSDKUtil {

    /**
     * 网络类型：wifi、mobile、ethernet 或 other，无网络时为 "none"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected, such as one still connecting, also counts as
        // none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /**
     * 本机所有非回环地址
     */
    public static List<String> getAllIPAddresses() {
        List<String> ips = new ArrayList<>();
        try {
            // IPv4 and IPv6 addresses both pass the filter; if an exception occurs midway, the
            // list keeps the addresses gathered before it.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ips;
    }

    public static boolean isOpenNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 异常堆栈文本，maxLength 为 -1 时不限长度
     */
    public static String getExceptionFullMessage(Throwable throwable, int maxLength) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        String message = writer.toString();
        // Any negative maxLength disables the cut; with maxLength 100, a 350-character trace keeps
        // its first 100 characters, and 0 returns an empty string.
        return maxLength < 0 || message.length() <= maxLength ? message : message.substring(0, maxLength);
    }

    /**
     * 文件内容，读取失败时为 null
     */
    public static String getFile2String(String path) {
        try {
            // Reads the whole file into memory; a missing file, a directory or a read error all
            // come back as null.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
