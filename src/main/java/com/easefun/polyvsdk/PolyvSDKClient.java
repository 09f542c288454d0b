/*
 * Keeps the process-wide account, download directory and HttpDns service in one lazily created
 * instance, and derives request signatures and decrypted video JSON from the stored secret and a
 * vid. A main-account setter and a child-account setter write the same shared secret and flip the
 * child flag, so the last setter called decides which secret signs. Signing reads the secret at
 * call time, so an account must be set before any sign is requested.
 */
package com.easefun.polyvsdk;

import com.pelrinex.httpdns.IPLVHttpDnsService;

import net.torlevo.android.common.libs.encdec.EncodeKt;
import net.torlevo.android.common.libs.encdec.HashKt;
import net.torlevo.android.player.sdk.foundation.data.CryptoKt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 客户端：账号、下载目录、签名与解密
 */
public class PolyvSDKClient {

    private static final String SDK_NAME_VERSION = "TorlevoVodSDK-Android-1.0.0";

    /**
     * 多账号模式：按 vid 前 10 位在 map 中查找账号
     */
    public boolean mutilAccount = false;
    /**
     * Public and mutable; its entries are User credential sets that callers add.
     */
    public Map<String, User> map = new HashMap<>();

    private String userId;
    private String secretKey;
    private boolean childAccount;
    private String childAppId;
    private File downloadDir;
    private IPLVHttpDnsService httpDnsService;

    /**
     * The JVM initializes INSTANCE once, on the first getInstance call, with no explicit locking.
     */
    private static class Holder {
        private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    }

    public static PolyvSDKClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 设置主账号
     */
    public void setAccount(String userId, String secretKey) {
        this.userId = userId;
        this.secretKey = secretKey;
        // setAccount leaves childAppId as it was and setChildAccount leaves userId as it was, so
        // only the flag tells which one applies.
        this.childAccount = false;
    }

    /**
     * 设置子账号
     */
    public void setChildAccount(String appId, String secretKey) {
        this.childAppId = appId;
        this.secretKey = secretKey;
        this.childAccount = true;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setHttpDnsService(IPLVHttpDnsService httpDnsService) {
        this.httpDnsService = httpDnsService;
    }

    public static String getSdkNameVersion() {
        return SDK_NAME_VERSION;
    }

    public IPLVHttpDnsService getHttpDnsService() {
        return httpDnsService;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * 下载目录下的子目录，用于诊断
     */
    public ArrayList<File> getSubDirList() {
        ArrayList<File> list = new ArrayList<>();
        // A null directory and a null result from listFiles both yield an empty list; plain files
        // are skipped and the search does not descend into subfolders.
        File[] files = downloadDir == null ? null : downloadDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    public boolean isChildAccount() {
        return childAccount;
    }

    public String getChildAppId() {
        return childAppId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Token sign: sha1 of the secret, the data and the secret again, in lower-case hex.
     */
    public String getTokenSignToString(String data) {
        // With no account set, string concatenation puts the text null on both sides of the data.
        return HashKt.sha1(secretKey + data + secretKey);
    }

    public String getTokenSignToStringForAccount(String accountKey, String accountSecret, String accountToken, String data) {
        // Signs with the given accountSecret instead of the client's secret, and accountKey and
        // accountToken do not enter the hash.
        return HashKt.sha1(accountSecret + data + accountSecret);
    }

    /**
     * Sign of type-2 play urls: md5 of the secret, the vid and the ts.
     */
    public String getWebSignToString(String ts, String vid) {
        // The order is secret, then vid, then ts: secret S, vid V and ts T hash the text SVT.
        return HashKt.md5(secretKey + vid + ts);
    }

    /**
     * Decrypts a video-json body as the Kotlin decrypt does: AES-CBC of the hex body with key
     * md5(vid)[0,16) and iv md5(vid)[16,32), then Base64. Returns "" when it cannot be decrypted.
     */
    public String getDataToString(String vid, String body) {
        // The md5 text of the vid must be at least 32 characters long; the first half serves as
        // the key and the second half as the iv.
        String key = HashKt.md5(vid);
        byte[] plain = CryptoKt.decryptAES(body, key.substring(0, 16), key.substring(16, 32));
        try {
            // Only a null decrypt result and an IllegalArgumentException from Base64 decoding
            // become an empty string; any other exception propagates.
            return plain == null ? "" : EncodeKt.decodeFromBase64(new String(plain, StandardCharsets.UTF_8), 0);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * 多账号模式下的账号
     */
    public static class User {
        public String accountKey;
        public String accountSecret;
        public String accountToken;
    }
}
