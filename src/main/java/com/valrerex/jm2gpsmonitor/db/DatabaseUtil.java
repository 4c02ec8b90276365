/*
 * Gives direct read and write access to orderSMS_table in the command database. The constructor
 * opens a writable handle, and every query and write reuses it until close. Each row mirrors an
 * OrderSmsModel field by field and is keyed by the text column id, which has no uniqueness
 * constraint. The nested helper creates the table and, on an upgrade, drops it and builds it again
 * empty.
 */
package com.valrerex.jm2gpsmonitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;

public class DatabaseUtil {

	public static final String KEY_ROWID = "id";
	public static final String KEY_NAME = "name";

	private static final String TAG = "DatabaseUtil";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "GPSMonitorDB.db";
	private static final String DATABASE_TABLE = "orderSMS_table";
	/**
	 * DbHelper opens the same file at version 4; the same version here keeps SQLiteOpenHelper from
	 * refusing a downgrade.
	 */
	private static final int DATABASE_VERSION = 4;

	private final Context mCtx;

	/**
	 * The column is declared as isShow, while writes and queries use isshow. SQLite matches column
	 * names without regard to case, so both names reach the same column, as do the upper-case
	 * names in DbHelper.
	 */
	private static final String CREATE_ORDERSMS_TABLE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID + " text not null , " + KEY_NAME + " text not null, "
			+ "value" + " text not null, " + "description" + " text not null, " + "example" + " text not null, " + "isShow" + " text not null);";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "Creating DataBase: " + CREATE_ORDERSMS_TABLE);
			db.execSQL(CREATE_ORDERSMS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			String sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE;
			db.execSQL(sql);
			onCreate(db);
		}
	}

	public DatabaseUtil(Context ctx) {
		this.mCtx = ctx;
		open();
	}

	/**
	 * Each call builds a fresh helper. The readable handle is replaced at once by the writable
	 * one, which every other method uses.
	 */
	public DatabaseUtil open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase(); // 这句就是用于创建SQLiteDatabase对象的。
		mDb = mDbHelper.getWritableDatabase(); // 已经创建好了，重新取出一个就是了。
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createOrderSMS(OrderSmsModel orderSms) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, orderSms.id);
		initialValues.put(KEY_NAME, orderSms.name);
		initialValues.put("value", orderSms.value);
		initialValues.put("description", orderSms.description);
		initialValues.put("example", orderSms.example);
		initialValues.put("isshow", orderSms.isShow);

		// Returns the new row id, or -1 when SQLite rejects the row, for example when a null name
		// meets its not null column.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteStudent(String id) {
		// Because id is not unique, this removes every row with that id. It returns true if at
		// least one row was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { id }) > 0;
	}

	// 选择所有的指令
	public Cursor fetchAllStudents() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME, "value", "description", "example", "isshow" }, null, null, null, null, null);
	}

	// 选择一条指令
	public Cursor fetchOrder(String id) throws SQLException {
		// With no match the cursor holds no rows even after moveToFirst, so callers must check
		// getCount before reading.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME, "value", "description", "example", "isshow" }, KEY_ROWID + "=?", new String[] { id }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// 更改指令
	public boolean updateOrder(OrderSmsModel orderSms) {
		ContentValues args = new ContentValues();
		args.put(KEY_ROWID, orderSms.id);
		args.put(KEY_NAME, orderSms.name);
		args.put("value", orderSms.value);
		args.put("description", orderSms.description);
		args.put("example", orderSms.example);
		args.put("isshow", orderSms.isShow);
		// The id column is written with the same value the where clause matches. A row therefore
		// cannot be given a new id here, and every row sharing that id is overwritten.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] { String.valueOf(orderSms.id) }) > 0;
	}

}
