/*
 * Finds the downloaded video and audio of a vid for a quality number under the client's download
 * directory, and checks a local HLS playlist against the files it names. loadLocalVideo prefers
 * the MP4, then the HLS playlist, and reports through TorlevoLoadLocalVideoReturnVO. With no
 * download directory set, nothing is found.
 */
package com.easefun.polyvsdk.video;

import android.util.Base64;
import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import net.torlevo.android.common.libs.encdec.EncodeKt;

import java.io.File;

/**
 * 本地下载视频。下载目录下，码率 num 的文件名为 &lt;vid 前缀&gt;_&lt;num&gt;（vid 中 '_' 之前的部分）：
 * MP4 为 name.mp4，HLS 为 name/name.m3u8 及其分片，音频为 name.mp3
 */
class TorlevoVideoUtil {

    /**
     * m3u8 校验结果：1 通过，2 不是可读的 m3u8，3 分片文件缺失
     */
    static final int M3U8_VALID = 1;
    static final int M3U8_INVALID_PLAYLIST = 2;
    static final int M3U8_MISSING_SEGMENT = 3;

    static TorlevoLoadLocalVideoReturnVO loadLocalVideo(String vid, int num) {
        File mp4 = localFile(vid, num, ".mp4");
        if (mp4 != null && mp4.isFile()) {
            return new TorlevoLoadLocalVideoReturnVO(1, mp4.getAbsolutePath(), 0);
        }
        // The playlist folder sits beside the MP4 in the download directory; a null MP4 means
        // there is no download directory, which is reported as not found.
        File m3u8 = mp4 == null ? null : new File(new File(mp4.getParentFile(), fileName(vid, num)), fileName(vid, num) + ".m3u8");
        if (m3u8 == null || !m3u8.isFile()) {
            return new TorlevoLoadLocalVideoReturnVO(2, "", 0);
        }
        int validateType = validateM3U8(m3u8);
        // A playlist that fails the check still returns its path, with type 3 and the reason code,
        // so callers can tell damage from absence.
        return new TorlevoLoadLocalVideoReturnVO(validateType == M3U8_VALID ? 1 : 3, m3u8.getAbsolutePath(), validateType);
    }

    private static int validateM3U8(File m3u8) {
        String content = PolyvSDKUtil.getFile2String(m3u8.getAbsolutePath());
        if (content == null || !content.startsWith("#EXTM3U")) {
            return M3U8_INVALID_PLAYLIST;
        }
        // Splitting on newlines and trimming also drops a trailing carriage return; every
        // non-blank line not starting with # is a segment, and the first missing one ends the
        // check.
        for (String line : content.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            File segment = line.startsWith("/") ? new File(line) : new File(m3u8.getParentFile(), line);
            if (!segment.isFile()) {
                return M3U8_MISSING_SEGMENT;
            }
        }
        return M3U8_VALID;
    }

    /**
     * 各码率的本地音频，键为码率 num
     */
    static SparseArray<File> validateMP3Audio(String vid) {
        SparseArray<File> files = new SparseArray<>();
        // Visits qualities 3, 2 and 1 in that order and never 0, so automatic never gets an audio
        // entry.
        for (PolyvBitRate bitRate : PolyvBitRate.getDescBitRateList()) {
            File file = validateMP3Audio(vid, bitRate.getNum());
            if (file != null) {
                files.put(bitRate.getNum(), file);
            }
        }
        return files;
    }

    static File validateMP3Audio(String vid, int num) {
        File file = localFile(vid, num, ".mp3");
        return file != null && file.isFile() ? file : null;
    }

    private static File localFile(String vid, int num, String extension) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        return downloadDir == null ? null : new File(downloadDir, fileName(vid, num) + extension);
    }

    private static String fileName(String vid, int num) {
        // Only the text before the first '_' is kept: vid ab_c with num 2 gives ab_2, and a vid
        // without '_' is used whole.
        int end = vid.indexOf('_');
        return (end < 0 ? vid : vid.substring(0, end)) + "_" + num;
    }

    /**
     * URL-safe Base64 without line breaks
     */
    static String base64Encoder(String value) {
        return EncodeKt.encodeToBase64(value, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
