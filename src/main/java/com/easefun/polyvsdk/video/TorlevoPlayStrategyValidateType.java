/*
 * Decides how a video should be played before playback starts. selectStrategy combines a strategy
 * number (1, 2, 3 or any other), a requested bit rate, storage permission state, local file checks
 * from TorlevoVideoUtil and network availability into one result holding a type, a bit rate and a
 * path. A caller can then run resolveType on that result to adapt it for an audio source, which
 * rewrites the same fields in place. Diagnostic strings go into a caller-supplied list only on the
 * outcomes that leave the local file unusable.
 */
package com.easefun.polyvsdk.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 * <p>
 * 校验采取的播放策略
 */

class TorlevoPlayStrategyValidateType {

	/**
	 * Source-retention marker placed on the int type parameters; it has no members and checks no
	 * value range, so any int is accepted.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface PlayStrategyValidateType {

	}

	/**
	 * 有网络的前提下的播放
	 */
	static final int TYPE_NETWORK = 1;

	/**
	 * 播放本地视频
	 */
	static final int TYPE_LOCAL_VIDEO = 2;

	/**
	 * 本地视频不存在
	 */
	static final int TYPE_DOWNLOAD_PENDING = 3;

	/**
	 * 本地m3u8视频加载失败
	 */
	static final int TYPE_LOCAL_M3U8 = 4;

	/**
	 * 由于没有网络，无法播放
	 */
	static final int TYPE_NO_NETWORK = 5;

	/**
	 * 由于没有权限，无法播放
	 */
	static final int TYPE_NO_PERMISSION = 6;

	/**
	 * 音频源下，本地视频不存在
	 */
	static final int TYPE_LOCAL_AUDIO = 7;

	/**
	 * 音频源下，本地m3u8视频加载失败
	 */
	static final int TYPE_AUDIO_FALLBACK = 8;

	//再次指定类型，更进一步说明细节
	private int type;
	//如果是本地视频，有可能会自动切换清晰视频，将清晰度设置到这里，方便回调到播放器上
	private PolyvBitRate bitRate;
	//如果type是本地视频，有可能会自动切换清晰视频，将本地视频地址设置到这里，否则为空
	private String path;

	/**
	 * Used for outcomes with no local file: the bit rate stays null and the path is empty.
	 */
	private TorlevoPlayStrategyValidateType(@PlayStrategyValidateType int type) {
		this(type, null, "");
	}

	private TorlevoPlayStrategyValidateType(@PlayStrategyValidateType int type, PolyvBitRate bitRate, String path) {
		this.type = type;
		this.bitRate = bitRate;
		this.path = path;
	}

	/**
	 * Returns the first outcome that matches, in this order: the permission check (strategy 3
	 * only), then the auto bit rate search, then the requested bit rate. Strategy 2 never reads
	 * local files. A strategy outside 1 to 3 yields TYPE_NETWORK without a connectivity check.
	 * dirs is written to only on TYPE_DOWNLOAD_PENDING and TYPE_LOCAL_M3U8 outcomes, so it must be
	 * non-null whenever those can occur.
	 */
	static TorlevoPlayStrategyValidateType selectStrategy(Context context, String vid, PolyvBitRate bitRate, final int strategy, final ArrayList<String> dirs) {
		//策略3时校验下载目录权限，没有权限则返回TYPE_NO_PERMISSION
		if (strategy == 3) {
			// Starts true, so playback stays allowed when write permission is granted, when the
			// download dir is null, or when the dir lies inside the app-specific external
			// directory.
			boolean hasDownloadPermission = true;
			//是否授予了外部存储的写入权限
			boolean hasExternalReadWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			//如果没有授予外部存储的写入权限
			if (!hasExternalReadWrite) {
				//如果下载目录不在应用专属的外部存储目录下，则没有权限
				if (PolyvSDKClient.getInstance().getDownloadDir() != null &&
						PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath() != null &&
						!PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()
								.contains(new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()).getAbsolutePath())) {
					// The match is by substring: a download dir of
					// <external>/Android/data/<package>/files passes, while <external>/Movies
					// fails.
					hasDownloadPermission = false;
				}
			}

			//Android 13以下的情况
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				//如果没有下载权限，则返回没有权限
				if (!hasDownloadPermission) {
					return new TorlevoPlayStrategyValidateType(TYPE_NO_PERMISSION);
				}
			} else {
				//Android 13及以上的情况
				//如果没有下载权限，并且没有所有文件权限，则返回没有权限
				if (!hasDownloadPermission && !Environment.isExternalStorageManager()) {
					return new TorlevoPlayStrategyValidateType(TYPE_NO_PERMISSION);
				}
			}
		}

		//自动：本地>网络，本地最高，非本地匹配网络
		if (bitRate == PolyvBitRate.ziDong) {
			// The loop returns the first bit rate, in this list's order, that loads locally.
			List<PolyvBitRate> bitRates = PolyvBitRate.getDescBitRateList();
			if (strategy == 1) {
				for (PolyvBitRate localBitRate : bitRates) {
					TorlevoLoadLocalVideoReturnVO loadLocalVideoReturnVO = TorlevoVideoUtil.loadLocalVideo(vid, localBitRate.getNum());
					// Only result type 1 counts here; any other result moves on to the next bit
					// rate. A local file that fails under strategy 1 therefore ends in a network
					// decision rather than an error.
					if (loadLocalVideoReturnVO.getType() == 1) {//success
						return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_VIDEO, localBitRate, loadLocalVideoReturnVO.getPath());
					}
				}
				if (!PolyvSDKUtil.isOpenNetwork(context)) {
					return new TorlevoPlayStrategyValidateType(TYPE_NO_NETWORK);
				} else {
					return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
				}
			} else if (strategy == 2) {
				if (!PolyvSDKUtil.isOpenNetwork(context)) {
					return new TorlevoPlayStrategyValidateType(TYPE_NO_NETWORK);
				} else {
					return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
				}
			} else if (strategy == 3) {
				for (PolyvBitRate localBitRate : bitRates) {
					TorlevoLoadLocalVideoReturnVO loadLocalVideoReturnVO = TorlevoVideoUtil.loadLocalVideo(vid, localBitRate.getNum());
					// Under strategy 3, a type 3 result ends the search at once, even if a bit
					// rate later in the list would load.
					if (loadLocalVideoReturnVO.getType() == 1) {//success
						return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_VIDEO, localBitRate, loadLocalVideoReturnVO.getPath());
					} else if (loadLocalVideoReturnVO.getType() == 3) {
						//记录日志
						dirs.add("strategy is " + strategy);
						dirs.add("TorlevoValidateM3U8VideoReturnType is " + loadLocalVideoReturnVO.getValidateM3U8ReturnType());
						dirs.add("TorlevoPlayStrategyValidateType is " + TYPE_LOCAL_M3U8);
						appendDiagnostics(vid, localBitRate.getNum(), dirs);
						return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_M3U8);
					}
				}
				//记录日志
				dirs.add("strategy is " + strategy);
				dirs.add("TorlevoPlayStrategyValidateType is " + TYPE_DOWNLOAD_PENDING);
				// Reached when no bit rate loaded and none returned type 3; the diagnostics use
				// the auto bit rate's number.
				appendDiagnostics(vid, bitRate.getNum(), dirs);
				return new TorlevoPlayStrategyValidateType(TYPE_DOWNLOAD_PENDING);
			}
		}

		//非自动：按指定清晰度校验本地视频
		if (strategy == 1 || strategy == 3) {
			if (strategy == 1) {
				// With an explicit bit rate under strategy 1, a type 2 result leads to the
				// connectivity check, while type 3 gives network playback without one.
				TorlevoLoadLocalVideoReturnVO loadLocalVideoReturnVO = TorlevoVideoUtil.loadLocalVideo(vid, bitRate.getNum());
				if (loadLocalVideoReturnVO.getType() == 1) {//success
					return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_VIDEO, bitRate, loadLocalVideoReturnVO.getPath());
				} else if (loadLocalVideoReturnVO.getType() == 2) {
					//验证网络
					if (!PolyvSDKUtil.isOpenNetwork(context)) {
						return new TorlevoPlayStrategyValidateType(TYPE_NO_NETWORK);
					} else {
						return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
					}
				} else if (loadLocalVideoReturnVO.getType() == 3) {
					return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
				}
			}
			//策略3，或策略1的本地结果未匹配时继续校验
			TorlevoLoadLocalVideoReturnVO loadLocalVideoReturnVO = TorlevoVideoUtil.loadLocalVideo(vid, bitRate.getNum());
			if (loadLocalVideoReturnVO.getType() == 1) {//success
				return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_VIDEO, bitRate, loadLocalVideoReturnVO.getPath());
			} else if (loadLocalVideoReturnVO.getType() == 2) {
				//记录日志
				dirs.add("strategy is " + strategy);
				dirs.add("TorlevoPlayStrategyValidateType is " + TYPE_DOWNLOAD_PENDING);
				appendDiagnostics(vid, bitRate.getNum(), dirs);
				return new TorlevoPlayStrategyValidateType(TYPE_DOWNLOAD_PENDING);
			} else if (loadLocalVideoReturnVO.getType() == 3) {
				//记录日志
				dirs.add("strategy is " + strategy);
				dirs.add("TorlevoValidateM3U8VideoReturnType is " + loadLocalVideoReturnVO.getValidateM3U8ReturnType());
				dirs.add("TorlevoPlayStrategyValidateType is " + TYPE_LOCAL_M3U8);
				appendDiagnostics(vid, bitRate.getNum(), dirs);
				return new TorlevoPlayStrategyValidateType(TYPE_LOCAL_M3U8);
			}
		} else if (strategy != 2) {
			return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
		}
		// Reached by strategy 2, and by strategy 1 or 3 when the second local load returns a type
		// other than 1, 2 or 3.
		if (!PolyvSDKUtil.isOpenNetwork(context)) {
			return new TorlevoPlayStrategyValidateType(TYPE_NO_NETWORK);
		} else {
			return new TorlevoPlayStrategyValidateType(TYPE_NETWORK);
		}
	}

	/**
	 * Mutates this result and returns the new type. A "video" source or any unrecognised source
	 * leaves it unchanged. For "audio" under strategy 1 or 3, a local MP3 overrides the earlier
	 * decision with TYPE_LOCAL_VIDEO, its path and its bit rate. After that, a remaining
	 * TYPE_DOWNLOAD_PENDING becomes TYPE_LOCAL_AUDIO and TYPE_LOCAL_M3U8 becomes
	 * TYPE_AUDIO_FALLBACK. Example: type 3 with no MP3 found becomes 7.
	 */
	private int resolveSourceType(String vid, PolyvBitRate bitRate, final int strategy, String sourceType) {
		//视频源
		if ("video".equals(sourceType)) {
			return type;
		}
		//音频源
		else if ("audio".equals(sourceType)) {
			if (bitRate == PolyvBitRate.ziDong) {
				if (strategy == 1 || strategy == 3) {
					// Keyed by bit rate number; an empty array leaves every field untouched.
					SparseArray<File> localAudioFiles = TorlevoVideoUtil.validateMP3Audio(vid);
					if (localAudioFiles.size() > 0) {
						type = TYPE_LOCAL_VIDEO;
						// SparseArray keeps its keys in ascending order, so the last key is the
						// highest bit rate number that has a local MP3.
						path = localAudioFiles.get(localAudioFiles.keyAt(localAudioFiles.size() - 1)).getAbsolutePath();
						this.bitRate = PolyvBitRate.getBitRate(localAudioFiles.keyAt(localAudioFiles.size() - 1));
					}
				}
			} else {
				if (strategy == 1 || strategy == 3) {
					// A null file means no MP3 exists for this bit rate, so the video outcome
					// stands.
					File file = TorlevoVideoUtil.validateMP3Audio(vid, bitRate.getNum());
					if (file != null) {
						type = TYPE_LOCAL_VIDEO;
						path = file.getAbsolutePath();
						this.bitRate = bitRate;
					}
				}
			}

			//本地视频不存在或加载失败时，转为对应的音频类型
			if (type == TYPE_DOWNLOAD_PENDING) {
				type = TYPE_LOCAL_AUDIO;
			} else if (type == TYPE_LOCAL_M3U8) {
				type = TYPE_AUDIO_FALLBACK;
			}
		}
		return type;
	}

	int getType() {
		return type;
	}

	/**
	 * Changes the type, path and bit rate of this object, so getBitRate and getPath should be read
	 * after this call.
	 */
	int resolveType(String vid, PolyvBitRate bitRate, final int strategy, String sourceType) {
		return resolveSourceType(vid, bitRate, strategy, sourceType);
	}

	PolyvBitRate getBitRate() {
		return bitRate;
	}

	String getPath() {
		return path;
	}

	/**
	 * 追加目录诊断
	 */
	private static void appendDiagnostics(String vid, int bitRate, ArrayList<String> strings) {
		// Adds the download dir path, or a placeholder line when it is null, followed by each
		// sub-directory path.
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if (downloadDir == null) {
			strings.add("download dir is null");
		} else {
			strings.add(downloadDir.getAbsolutePath());
		}

		ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
		if (subDirList != null) {
			for (File file : subDirList) {
				strings.add(file.getAbsolutePath());
			}
		}
	}
}
