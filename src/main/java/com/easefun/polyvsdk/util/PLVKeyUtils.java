/*
 * Rebuilds each of two secret strings from two Base64 halves: one stored under the same name in
 * the "ai_dns" preferences, one a string resource looked up by name at run time. Any failure
 * yields an empty string instead of an exception.
 */
package com.easefun.polyvsdk.util;

import android.util.Base64;

import com.easefun.polyvsdk.log.TorlevoCommonLog;

public class PLVKeyUtils {
    private static final String aliDnsAuthKeyName = "aliDnsAuthKey";
    private static final String aliDnsAuthIvName = "aliDnsAuthIv";
    private static final String charset = "UTF-8";
    private static final String resourceType = "string";


    public static String getAliDnsAuthKey() {
        return readEncodedValue(aliDnsAuthKeyName);
    }

    public static String getAliDnsAuthIv() {
        return readEncodedValue(aliDnsAuthIvName);
    }

    /**
     * Joins the Base64-decoded value stored in the "ai_dns" preferences with the
     * Base64-decoded string resource of the same name.
     */
    private static String readEncodedValue(String keyName) {
        try {
            // Flag 0 is Base64.DEFAULT; an unsaved preference comes back as "", which decodes to
            // an empty first half rather than failing.
            String firstToken = new String(Base64.decode(TorlevoSharedPreferences.getAiDns(TorlevoSharedPreferences.getCurrentApplication(), keyName), 0), charset);
            String secondToken = new String(Base64.decode(TorlevoSharedPreferences.getCurrentApplication().getString(TorlevoSharedPreferences.getCurrentApplication().getResources().getIdentifier(keyName, resourceType, TorlevoSharedPreferences.getCurrentApplication().getPackageName())), 0), charset);
            return firstToken.concat(secondToken);
        } catch (Exception e) {
            TorlevoCommonLog.exception(e);
        }
        // Reached when the application is null, no resource has that name, or decoding throws.
        return "";
    }
}
