/*
 * Keeps a local SQLite cache of products in two tables with identical columns, one for all
 * products and one for top-up favourites. The constructor opens a writable database and
 * precompiles one insert per table. The insert methods rebind and reuse those statements, the
 * query methods map each row into a Products object, and the delete methods clear rows. The
 * instance holds the open database until close, after which its methods can no longer use it.
 */
package com.rennemex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DataHelper {
	private static final String DATABASE_NAME = "ButtonPayDataBase.db";
	/**
	 * Raising this number makes OpenHelper.onUpgrade drop and recreate both tables, losing all
	 * cached products and favourites.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "products";
	private static final String TABLE_TOPUP_FAVOURITE = "topup_favourite";
	private Context context;
	

	private SQLiteDatabase db;

	/**
	 * Compiled once in the constructor and reused for every insert; each call overwrites all ten
	 * bindings before executing.
	 */
	private SQLiteStatement insertStmt, insertStmtFav;
	private static final String INSERT = "insert into "
			+ TABLE_NAME
			+ "(systemSerID,systemSerName,productID,productName,productDesc,productType,batchID,minVal,maxVal,ImageURL) values (?,?,?,?,?,?,?,?,?,?)";
	private static final String INSERT_TOPUP_FAVOURITE = "insert into "
			+ TABLE_TOPUP_FAVOURITE
			+ "(systemSerID,systemSerName,productID,productName,productDesc,productType,batchID,minVal,maxVal,ImageURL) values (?,?,?,?,?,?,?,?,?,?)";
	
	OpenHelper openHelper;

	/**
	 * Empties both tables but keeps their schema, doing the same work as deleteAll.
	 */
	public void updateDB() {
		System.out.println("Updating Databse..");
		db.delete(TABLE_NAME, null, null);
		db.delete(TABLE_TOPUP_FAVOURITE, null, null);

	}

	public DataHelper(Context context) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		// Compiling the statements needs the tables, which getWritableDatabase creates or upgrades
		// first through OpenHelper.
		this.insertStmt = this.db.compileStatement(INSERT);
		this.insertStmtFav = this.db.compileStatement(INSERT_TOPUP_FAVOURITE);

	}

	/**
	 * Appends a favourite row and returns its new id, or -1 on failure as executeInsert reports.
	 * Nothing checks for an existing match, so a repeat call stores a second row; isProductInFav
	 * can tell whether one exists. Every argument must be non-null because bindString rejects
	 * null.
	 */
	public long insert_topupFav(String sysSerID, String sysSerName,
			String productID, String productName, String productDesc,
			String productType, String batchID, String minVal, String maxVal,
			String ImageURL) {
		this.insertStmtFav.bindString(1, sysSerID);
		this.insertStmtFav.bindString(2, sysSerName);
		this.insertStmtFav.bindString(3, productID);
		this.insertStmtFav.bindString(4, productName);
		this.insertStmtFav.bindString(5, productDesc);
		this.insertStmtFav.bindString(6, productType);
		this.insertStmtFav.bindString(7, batchID);
		this.insertStmtFav.bindString(8, minVal);
		this.insertStmtFav.bindString(9, maxVal);
		this.insertStmtFav.bindString(10, ImageURL);
		System.out.println("Fav item added.." + productName);
		return this.insertStmtFav.executeInsert();
	}

	/**
	 * Binds the same way as insert_topupFav but into the products table. The ten values map in
	 * order to the columns named in INSERT.
	 */
	public long insert(String sysSerID, String sysSerName, String productID,
			String productName, String productDesc, String productType,
			String batchID, String minVal, String maxVal, String ImageURL) {
		this.insertStmt.bindString(1, sysSerID);
		this.insertStmt.bindString(2, sysSerName);
		this.insertStmt.bindString(3, productID);
		this.insertStmt.bindString(4, productName);
		this.insertStmt.bindString(5, productDesc);
		this.insertStmt.bindString(6, productType);
		this.insertStmt.bindString(7, batchID);
		this.insertStmt.bindString(8, minVal);
		this.insertStmt.bindString(9, maxVal);
		this.insertStmt.bindString(10, ImageURL);
		System.out.println("item added..");
		return this.insertStmt.executeInsert();
	}

	public void deleteProdctFromFav(String ID) {
		// Removes every favourite row with this productID, whatever its minVal and maxVal, and
		// logs how many rows went.
		int i = db.delete(TABLE_TOPUP_FAVOURITE, "productID =?",
				new String[] { ID });
		System.out.println(i + "Row is deleted");
	}

	public void close() {
		if (openHelper != null) {
			openHelper.close();
		}
	}

	public void deleteAll() {
		System.out.println("Deleting whole database");
		this.db.delete(TABLE_NAME, null, null);
		this.db.delete(TABLE_TOPUP_FAVOURITE, null, null);
	}

	/**
	 * Returns the number of rows in the products table, 0 when it is empty; the column list does
	 * not affect the count.
	 */
	public int checkProducts() {
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "systemSerId",
				"systemSerName", "productID", "productName", "productDesc",
				"productType", "batchID", "minVal", "maxVal" }, null, null,
				null, null, null);
		int result = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	public int checkFav_topup() {
		Cursor cursor = this.db.query(TABLE_TOPUP_FAVOURITE, new String[] {
				"systemSerId", "systemSerName", "productID", "productName",
				"productDesc", "productType", "batchID", "minVal", "maxVal",
				"ImageURL" }, null, null, null, null, null);
		int result = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the favourites for one service id: an empty list when none match, and null if
	 * reading a row throws. The finally block closes the cursor on every path.
	 */
	public ArrayList<Products> getFavTopUpProducts(String systemSerID) {
		ArrayList<Products> list = new ArrayList<Products>();

		// "systemSerId" differs in case from the created column systemSerID; SQLite matches column
		// names without regard to case.
		Cursor cursor = this.db.query(TABLE_TOPUP_FAVOURITE, new String[] {
				"systemSerId", "systemSerName", "productID", "productName",
				"productDesc", "productType", "batchID", "minVal", "maxVal",
				"ImageURL" }, "systemSerId = ?",
				new String[] { systemSerID }, null, null, null);

		try {

			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Products p = new Products();
						// Indices 0 to 9 follow the order of the projection array above, not the
						// table's column order, which starts with id.
						p.setSystemServiceID(cursor.getString(0));
						p.setSystemServiceName(cursor.getString(1));
						p.setProductID(cursor.getString(2));
						p.setProductName(cursor.getString(3));
						p.setProductDesc(cursor.getString(4));
						p.setProductType(cursor.getString(5));
						p.setBatchID(cursor.getString(6));
						p.setMinValue(cursor.getString(7));
						p.setMaxValue(cursor.getString(8));
						p.setImageURL(cursor.getString(9));

						list.add(p);
						System.out.println(p.getProductName()
								+ " retrived from database.");
					} while (cursor.moveToNext());

				}
			} else {
				System.out.println("No Top Up Products Avilable.");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Unlike getFavTopUpProducts, this returns null rather than an empty list when no row has this
	 * service id, so callers must check for null.
	 */
	public ArrayList<Products> getProducts(String systemSerID) {
		System.out.println("System Service ID:" + systemSerID);
		ArrayList<Products> list = new ArrayList<Products>();

		Cursor cursor = this.db.query(TABLE_NAME, new String[] {
				"systemSerId", "systemSerName", "productID", "productName",
				"productDesc", "productType", "batchID", "minVal", "maxVal",
				"ImageURL" }, "systemSerId = ?",
				new String[] { systemSerID }, null, null, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					Products p = new Products();
					p.setSystemServiceID(cursor.getString(0));
					p.setSystemServiceName(cursor.getString(1));
					p.setProductID(cursor.getString(2));
					p.setProductName(cursor.getString(3));
					p.setProductDesc(cursor.getString(4));
					p.setProductType(cursor.getString(5));
					p.setBatchID(cursor.getString(6));
					p.setMinValue(cursor.getString(7));
					p.setMaxValue(cursor.getString(8));
					p.setImageURL(cursor.getString(9));

					list.add(p);
					System.out.println(p.getProductName()
							+ " retrived from database.");
				} while (cursor.moveToNext());

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} else {
			System.out.println("No Products Avilable for System Service ID "
					+ systemSerID);
			list = null;
			cursor.close();
		}
		return list;
	}

	/**
	 * True only when a favourite matches all three values as exact strings. For productID "7"
	 * stored with minVal "10", a call with minVal "10.0" returns false. It also returns false if
	 * the query throws.
	 */
	public boolean isProductInFav(String productID, String minVal,
			String maxVal) {
		ArrayList<Products> list = new ArrayList<Products>();

		Cursor cursor = this.db.query(TABLE_TOPUP_FAVOURITE,
				new String[] { "productName" }, "productID = ? and minVal =? and maxVal =?",
				new String[] { productID, minVal, maxVal }, null, null, null);
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					System.out.println(cursor.getString(0) + " is in fav");
				}
				return true;
			} else {
				System.out.println(productID + "not avilable in fav");
				return false;

			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;

	}

	/**
	 * Loads every product regardless of service id, or returns null when the table is empty.
	 */
	public ArrayList<Products> selectAll() {
		ArrayList<Products> list = new ArrayList<Products>();
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "systemSerId",
				"systemSerName", "productID", "productName", "productDesc",
				"productType", "batchID", "minVal", "maxVal", "ImageURL" },
				null, null, null, null, null);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					Products p = new Products();
					p.setSystemServiceID(cursor.getString(0));
					p.setSystemServiceName(cursor.getString(1));
					p.setProductID(cursor.getString(2));
					p.setProductName(cursor.getString(3));
					p.setProductDesc(cursor.getString(4));
					p.setProductType(cursor.getString(5));
					p.setBatchID(cursor.getString(6));
					p.setMinValue(cursor.getString(7));
					p.setMaxValue(cursor.getString(8));
					p.setImageURL(cursor.getString(9));

					list.add(p);
					System.out.println(p.getProductName()
							+ " retrived from database.");
				} while (cursor.moveToNext());

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			Log.d("No Data", "No Products Found in Data base");
			list = null;
			cursor.close();
		}
		return list;
	}

	/**
	 * Creates both tables on first open. On an upgrade it drops and recreates them instead of
	 * migrating rows.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id INTEGER PRIMARY KEY is SQLite's row id alias, so it is filled automatically and
			// is the value executeInsert returns.
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ "(id INTEGER PRIMARY KEY, systemSerID TEXT, "
					+ "systemSerName TEXT, productID TEXT, "
					+ "productName TEXT, productDesc TEXT, "
					+ "productType TEXT, batchID TEXT, "
					+ "minVal TEXT, maxVal TEXT, ImageURL TEXT)");

			db.execSQL("CREATE TABLE " + TABLE_TOPUP_FAVOURITE
					+ "(id INTEGER PRIMARY KEY, systemSerID TEXT, "
					+ "systemSerName TEXT, productID TEXT, "
					+ "productName TEXT, productDesc TEXT, "
					+ "productType TEXT, batchID TEXT, "
					+ "minVal TEXT, maxVal TEXT, ImageURL TEXT)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example",
					"Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOPUP_FAVOURITE);

			onCreate(db);
		}

	}
}
