/*
 * Owns orderSMS_table in the command database and fills it from a bundled XML asset. onInitDB
 * reads ordersms.xml or ordersms_en.xml according to ActivityUtils.LANGUAGE, clears the table, and
 * inserts one OrderSmsModel for each order element. Each query and write gets its handle through
 * the helper, so onCreate builds the table on first use and onUpgrade rebuilds it empty.
 * DatabaseUtil opens the same file and table at the same version.
 */
package com.valrerex.jm2gpsmonitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DbHelper extends SQLiteOpenHelper {

    public static final String KEY_ROWID = "ID";
    public static final String KEY_NAME = "NAME";

    private static final String DATABASE_NAME = "GPSMonitorDB.db";
    private static final String TABLE_NAME = "orderSMS_table";
    private static final int DATABASE_VERSION = 4;

    private static final String CREATE_ORDERSMS_TABLE = "create table "
	    + TABLE_NAME + " (" + KEY_ROWID + " text not null , " + KEY_NAME
	    + " text not null, " + "VALUE" + " text not null, " + "DESCRIPTION"
	    + " text not null, " + "EXAMPLE" + " text not null, " + "ISSHOW"
	    + " text not null);";

    public DbHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Any exception is printed and swallowed. Rows inserted before the failure remain, so the
     * table can end up partly filled.
     */
    public void onInitDB(Resources res) {
	try {
	    DocumentBuilder docBuilder = DocumentBuilderFactory
		    .newInstance().newDocumentBuilder();
	    Document doc = null;
	    
	    // 根据语言版本选择 xml
	    if (ActivityUtils.LANGUAGE.equalsIgnoreCase("zh_cn")) {
		doc = docBuilder.parse(res.getAssets().open("ordersms.xml"));
	    } else {
		doc = docBuilder.parse(res.getAssets().open("ordersms_en.xml"));
	    }

	    // 获取ordersms标签
	    Element root = doc.getDocumentElement();
	    // 获取所有order的标签
	    this.deleteAll();
	    NodeList nodeList = root.getElementsByTagName("order");

	    // The table was emptied just above, so getCount returns 0 here. The reload therefore runs
	    // whenever the file holds at least one order: for 12 orders, 12 rows are inserted.
	    if (nodeList.getLength() != this.getCount()) {
		this.deleteAll();
		// 循环所有的order标签
		for (int i = 0; i < nodeList.getLength(); i++) {
		    // 获取一个order标签
		    Node nd = nodeList.item(i);
		    // 对这个order标签进行解析
		    OrderSmsModel orderSms = new OrderSmsModel((Element) nd);
		    this.insert(orderSms);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	db.execSQL(CREATE_ORDERSMS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
	db.execSQL(sql);
	onCreate(db);
    }

    // 查询所有 count
    public int getCount() {
	SQLiteDatabase db = this.getReadableDatabase();
	// Sorting on " id" works because SQLite resolves it to the ID column regardless of case.
	Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " id");
	int count = cursor.getCount();
	cursor.close();
	return count;
    }

    // 查询所有
    public List<OrderSmsModel> getAll() {
	List<OrderSmsModel> list = new ArrayList<OrderSmsModel>();

	SQLiteDatabase db = this.getReadableDatabase();
	Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " id");

	// On an empty table moveToFirst is false, so the method returns an empty list.
	if (cursor != null && cursor.moveToFirst()) {
	    // 循环添加至 list
	    while (!cursor.isLast()) {
		OrderSmsModel orderModel = new OrderSmsModel(cursor);
		list.add(orderModel);
		cursor.moveToNext();
	    }
	    // 添加最后一条数据
	    OrderSmsModel orderModel = new OrderSmsModel(cursor);
	    list.add(orderModel);
	}
	cursor.close();
	return list;
    }

    // 查询所有
    public Cursor select() {
	SQLiteDatabase db = this.getReadableDatabase();
	Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
		" id ");
	// The cursor is returned open, and the caller must close it.
	return cursor;
    }

    // 根据ID查询
    public Cursor selectById(String id) throws SQLException {
	SQLiteDatabase db = this.getReadableDatabase();
	// The cursor is placed on the first match. With no match it holds no rows, so check getCount
	// before reading.
	Cursor mCursor = db.query(true, TABLE_NAME, null, KEY_ROWID + "=?",
		new String[] { id }, null, null, null, null);
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	return mCursor;
    }

    // 根据指令名称查询
    public Cursor selectByName(String name) throws SQLException {
	SQLiteDatabase db = this.getReadableDatabase();
	// NAME is not unique, so the cursor may hold several rows, and only the first is positioned.
	Cursor mCursor = db.query(true, TABLE_NAME, null, KEY_NAME + "=?",
		new String[] { name }, null, null, null, null);
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	return mCursor;
    }

    // 插入 OrderSms
    public long insert(OrderSmsModel orderSms) {
	SQLiteDatabase db = this.getWritableDatabase();
	ContentValues initialValues = new ContentValues();
	initialValues.put("ID", orderSms.id);
	initialValues.put("NAME", orderSms.name);
	initialValues.put("VALUE", orderSms.value);
	initialValues.put("DESCRIPTION", orderSms.description);
	initialValues.put("EXAMPLE", orderSms.example);
	initialValues.put("ISSHOW", orderSms.isShow);

	return db.insert(TABLE_NAME, null, initialValues);
    }

    // 删除 OrderSms
    public void delete(int id) {
	SQLiteDatabase db = this.getWritableDatabase();
	String where = "ID=?";
	// The int is bound as text to match the text ID column, so 7 becomes "7".
	String[] whereValue = { Integer.toString(id) };
	db.delete(TABLE_NAME, where, whereValue);
    }

    // 删除所有 OrderSms
    public void deleteAll() {
	SQLiteDatabase db = this.getWritableDatabase();
	db.delete(TABLE_NAME, null, null);
    }

    // 更新 OrderSms
    public void update(OrderSmsModel orderSms) {
	SQLiteDatabase db = this.getWritableDatabase();
	ContentValues args = new ContentValues();
	args.put("ID", orderSms.id);
	args.put("NAME", orderSms.name);
	args.put("VALUE", orderSms.value);
	args.put("DESCRIPTION", orderSms.description);
	args.put("EXAMPLE", orderSms.example);
	args.put("ISSHOW", orderSms.isShow);
	// Every row sharing the id is overwritten. Nothing is returned, so a missing id goes
	// unnoticed.
	db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(orderSms.id) });
    }

}
