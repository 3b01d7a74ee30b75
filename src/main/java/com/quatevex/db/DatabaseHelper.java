package com.quatevex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatevex.util.BusApplication;

/**
 * One database for the app's stores. Every store works on it inside synchronized (getLock()), so
 * the close that SignRecordDao makes at the end of each method never meets another store's open
 * cursor; the next getWritableDatabase opens it again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bussystem.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance = null;

	private final Object lock = new Object();
	private final Context context;
	private final SignRecordDao signRecordDao = new SignRecordDao();
	private final FamilyDao familyDao = new FamilyDao();
	private final PictureDao pictureDao = new PictureDao();

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Made from BusApplication's instance, so it is null-safe only after BusApplication.onCreate.
	 * A new Application (a restart of the process, or a new test) gets a new helper.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null || instance.context != BusApplication.getInstance()) {
			instance = new DatabaseHelper(BusApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Creates every table if it is missing. Called on each start after getInstance, never from
	 * it, because each createTable calls getInstance().getLock() again.
	 */
	public void createStores() {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			signRecordDao.createTable(db);
			new TrafficDao().createTable(db);
			familyDao.createTable(db);
			pictureDao.createTable(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are made by createStores on every start.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Object getLock() {
		return lock;
	}

	public SignRecordDao getSignRecordDao() {
		return signRecordDao;
	}

	public FamilyDao getFamilyDao() {
		return familyDao;
	}

	public PictureDao getPictureDao() {
		return pictureDao;
	}
}
