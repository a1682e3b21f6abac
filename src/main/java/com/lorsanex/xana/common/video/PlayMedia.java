/*
 * Lazily created singleton that starts FullVideoActivity with the video address, a start position
 * of 0 and a title. Local paths are turned into file URIs first.
 */
package com.lorsanex.xana.common.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 视频播放入口：打开全屏播放界面 FullVideoActivity
 */
public class PlayMedia {

	private static PlayMedia instance;

	private PlayMedia() {
	}

	public static PlayMedia getInstance() {
		if (instance == null) {
			instance = new PlayMedia();
		}
		return instance;
	}

	/**
	 * 全屏播放视频，从头开始
	 * 
	 * @param isLocal
	 *            是否本地文件（url 是文件路径）
	 * @param url
	 *            视频地址
	 * @param title
	 *            视频标题
	 */
	public void playMediaVideo(Context context, boolean isLocal, String url, String title) {
		Intent intent = new Intent(context, FullVideoActivity.class);
		intent.putExtra("url", isLocal ? Uri.fromFile(new File(url)).toString() : url);
		intent.putExtra("position", 0);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
