package com.quatevex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The pictures taken on card reads, one row per file, until CleanupThread deletes the file.
 * Like FamilyDao it leaves the shared database open.
 */
public class PictureDao {

	/**
	 * uploaded: 0 while the file still waits for upload, 1 once it is on the server.
	 */
	public void createTable(SQLiteDatabase db) {
		try {
			synchronized (DatabaseHelper.getInstance().getLock()) {
				db.execSQL("create table if not exists picture(" +
						"picpath text primary key not null," +
						"signtime integer," +
						"type text," +
						"uploaded integer)");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a new picture, not yet uploaded. The same path again replaces the row.
	 */
	public void insert(String picpath, long signtime, String type) {
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try {
				ContentValues values = new ContentValues();
				values.put("picpath", picpath);
				values.put("signtime", signtime);
				values.put("type", type);
				values.put("uploaded", 0);
				DatabaseHelper.getInstance().getWritableDatabase().replaceOrThrow("picture", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the picture uploaded, so the next cleanup pass deletes its file.
	 */
	public void markUploaded(String picpath) {
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try {
				ContentValues values = new ContentValues();
				values.put("uploaded", 1);
				DatabaseHelper.getInstance().getWritableDatabase().update("picture", values, "picpath=?", new String[]{picpath});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Number of pictures still on record. 0 on any error.
	 */
	public int count() {
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try {
				return (int) DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "picture");
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/**
	 * The 1000 oldest pictures, uploaded or not: dropped when space is short or there are too many.
	 */
	public ArrayList<String> getOldest() {
		return paths(null, null, "signtime asc", "1000");
	}

	/**
	 * Up to 1000 uploaded pictures, whose files are no longer needed.
	 */
	public ArrayList<String> getUploaded() {
		return paths("uploaded=?", new String[]{"1"}, null, "1000");
	}

	/**
	 * Removes the rows of these paths in one transaction.
	 */
	public void delete(ArrayList<String> picpaths) {
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				db.beginTransaction();
				try {
					for (String picpath : picpaths) {
						db.delete("picture", "picpath=?", new String[]{picpath});
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ArrayList<String> paths(String selection, String[] args, String orderBy, String limit) {
		ArrayList<String> list = new ArrayList<String>();
		synchronized (DatabaseHelper.getInstance().getLock()) {
			Cursor cursor = null;
			try {
				cursor = DatabaseHelper.getInstance().getReadableDatabase().query("picture", new String[]{"picpath"},
						selection, args, null, null, orderBy, limit);
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}
}
