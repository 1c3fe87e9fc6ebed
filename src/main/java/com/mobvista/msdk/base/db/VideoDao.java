/*
 * Maps a video URL to its local file path. Because video_url is the primary key, insertVideo with
 * a URL already stored replaces its path, and delVideo removes that row or does nothing when none
 * matches.
 */
package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Downloaded videos, by video URL.
 */
public class VideoDao {
	private final CommonSDKDBHelper helper;

	private VideoDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static VideoDao getInstance(CommonSDKDBHelper helper) {
		return new VideoDao(helper);
	}

	public void insertVideo(String videoUrl, String localPath) {
		ContentValues values = new ContentValues();
		values.put("video_url", videoUrl);
		values.put("local_path", localPath);
		helper.getWritableDatabase().insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delVideo(String videoUrl) {
		helper.getWritableDatabase().delete("video", "video_url = ?", new String[] {videoUrl});
	}
}
