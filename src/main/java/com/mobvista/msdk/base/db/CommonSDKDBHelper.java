/*
 * Opens one SQLite file whose five tables are all created together in onCreate on first open, and
 * gives every DAO a shared helper through getInstance.
 */
package com.mobvista.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database, with every table that the DAOs use.
 */
public class CommonSDKDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mobvista_msdk.db";
	private static final int DB_VERSION = 1;
	private static CommonSDKDBHelper instance;
	private final Context appContext;

	private CommonSDKDBHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * One helper per application.
	 */
	public static synchronized CommonSDKDBHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A helper built for another application context is replaced rather than reused.
		if (instance == null || instance.appContext != appContext) {
			instance = new CommonSDKDBHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key is what lets a replace-on-conflict insert keep one row per campaign
		// and unit.
		db.execSQL("CREATE TABLE offer_wall_click (campaign_id TEXT, unit_id TEXT, state INTEGER, click_time INTEGER,"
				+ " PRIMARY KEY (campaign_id, unit_id))");
		// The key on campaign_id lets INSERT OR IGNORE create a campaign's row only once.
		db.execSQL("CREATE TABLE frequence (campaign_id TEXT PRIMARY KEY, impression_count INTEGER)");
		// Neither this table nor video_report has a key, so each insert adds a row, duplicates
		// included.
		db.execSQL("CREATE TABLE report_error (url TEXT, method TEXT, data TEXT, user_id TEXT)");
		db.execSQL("CREATE TABLE video (video_url TEXT PRIMARY KEY, local_path TEXT)");
		db.execSQL("CREATE TABLE video_report (report_key TEXT, network_type INTEGER, url TEXT, reason TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
