/*
 * Stores offline approval tasks for an Android app in one SQLite database and answers the screens'
 * queries about them. Three setup tables describe, per app number and transaction type, which
 * fields and buttons to show, whether multi-select is allowed and the type's description; header
 * and detail tables hold the downloaded tasks and their field values; the process table records
 * the action taken on each task, with SYNCED set to 'N' until it is sent. The add methods fill the
 * tables, the list and count methods read them back, and a task counts as pending until it has a
 * process row whose action flag equals a 'headerbutton' BUTTON_VALUE in the display setup. The
 * save methods write those process rows and the sync and delete methods read and clear them. Most
 * public methods open their own database and close it before returning, while the two remove
 * methods close the database they are given.
 */
package com.quateto.myhpcl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.quateto.myhpcl.model.AppDataModel;
import com.quateto.myhpcl.model.DataModel;
import com.quateto.myhpcl.model.OfflineAppUiDisplaySetup;
import com.quateto.myhpcl.model.OfflineAppUiMasterSetup;
import com.quateto.myhpcl.model.OfflineAppUiTxnTypeSetup;
import com.quateto.myhpcl.model.OfflineProcessTrans;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class DBHandler extends SQLiteOpenHelper {
	Context context;

	/**
	 * All Static variables
	 */
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "OfflineMyTask";

	// Table Names
	private static final String TABLE_OFFLINE_TRANS_HEADER = "OFFLINE_TRANS_HEADER";
	private static final String TABLE_OFFLINE_PROCESS_TRANS = "OFFLINE_PROCESS_TRANS";
	private static final String TABLE_APP_UI_DISPLAY_SETUP = "OFFLINEAPP_UI_DISPLAY_SETUP";
	private static final String TABLE_APP_UI_MASTER_SETUP = "OFFLINEAPP_UI_MASTER_SETUP";
	private static final String TABLE_APP_UI_TXNTYPE_SETUP = "OFFLINEAPP_UI_TXNTYPE_SETUP";
	private static final String TABLE_OFFLINE_TRANS_DETAIL = "OFFLINE_TRANS_DETAIL";

	// Common column names
	private static final String SYNCED = "SYNCED";
	private static final String ADDEDON = "ADDEDON";

	// Process Trans Table Columns names
	private static final String ACTION_FLAG = "ACTION_FLAG";

	// UI Display Setup table column names
	private static final String APP_NO = "APP_NO";
	private static final String TXN_TYPE = "TXN_TYPE";
	private static final String SLNO = "SLNO";
	private static final String DISPLAY_NAME = "DISPLAY_NAME";
	private static final String FIELD_TYPE = "FIELD_TYPE";
	private static final String SEQ_NO = "SEQ_NO";
	private static final String DISPLAY_TYPE = "DISPLAY_TYPE";
	private static final String STATUS = "STATUS";
	private static final String BUTTON_VALUE = "BUTTON_VALUE";

	// UI Master Setup table column names
	private static final String MULTI_SELECT_ALLOWED = "MULTI_SELECT_ALLOWED";

	// UI Txntype Setup table column names
	private static final String TXN_DESC = "TXN_DESC";

	// Trans HeaderTable Columns names
	private static final String TRANS_NO = "TRANS_NO";
	private static final String TRANS_REMARK = "REMARKS";
	private static final String APPROVER = "APPROVER";
	private static final String ADDEDBY = "ADDEDBY";

	// Trans DetailTable Columns names
	private static final String REF_NO = "REF_NO";
	private static final String DISPLAY_VALUE = "DISPLAY_VALUE";
	private static final String MODIFIEDON = "MODIFIEDON";
	private static final String MODIFIEDBY = "MODIFIEDBY";

	/**
	 * The name and version go to SQLiteOpenHelper, which calls onCreate the first time a readable
	 * or writable database is requested and the file does not exist yet.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Bind arguments for queries; a null value becomes the text "null"
	private static String[] queryArgs(String... values) {
		// The array keeps the order of the arguments, so each value must be passed in the same
		// order as the ? placeholders in the query it is bound to.
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	// Creating Tables

	@Override
	public void onCreate(SQLiteDatabase db) {

		// SLNO is the only primary key column and is typed INTEGER, so SQLite assigns it when an
		// insert leaves it out, as addDisplaySetupList does. The UNIQUE constraint makes a second
		// row with the same app, type, name, field type and display type fail, and
		// addDisplaySetupList then returns false.
		String CREATE_UI_DISPLAY_SETUP_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_APP_UI_DISPLAY_SETUP + "(" + SLNO + " INTEGER,"
				+ APP_NO + " TEXT," + TXN_TYPE + " INTEGER," + DISPLAY_NAME
				+ " TEXT," + FIELD_TYPE + " TEXT," + SEQ_NO + " INTEGER,"
				+ DISPLAY_TYPE + " TEXT," + STATUS + " TEXT," + BUTTON_VALUE
				+ " TEXT, PRIMARY KEY (" + SLNO + "),UNIQUE(" + APP_NO + ","
				+ TXN_TYPE + "," + DISPLAY_NAME + "," + FIELD_TYPE + ","
				+ DISPLAY_TYPE + "))";

		// One row per app number and transaction type, so getMultiChkBoxRequired reads at most one
		// row, and a repeated insert fails and makes addMasterSetupList return false.
		String CREATE_UI_MASTER_SETUP_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_APP_UI_MASTER_SETUP + "(" + APP_NO + " TEXT,"
				+ TXN_TYPE + " INTEGER," + MULTI_SELECT_ALLOWED + " TEXT,"
				+ STATUS + " TEXT" + ", PRIMARY KEY (" + APP_NO + "," + TXN_TYPE
				+ "))";

		// The same two-column key as the master setup applies, so each app and type has at most
		// one description row.
		String CREATE_UI_TXNTYPE_SETUP_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_APP_UI_TXNTYPE_SETUP + "(" + APP_NO + " TEXT,"
				+ TXN_TYPE + " INTEGER," + TXN_DESC + " TEXT," + ADDEDBY
				+ " TEXT," + ADDEDON + " TEXT," + MODIFIEDBY + " TEXT,"
				+ MODIFIEDON + " TEXT," + STATUS + " TEXT" + ", PRIMARY KEY ("
				+ APP_NO + "," + TXN_TYPE + "))";

		// Because the approver is part of the unique key, one trans number can have a header row
		// for each approver, and inserting the same four values twice fails.
		String CREATE_OFFLINE_TRANS_HEADER_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_OFFLINE_TRANS_HEADER
				+ "("
				+ SLNO
				+ " INTEGER PRIMARY KEY,"
				+ APP_NO
				+ " TEXT,"
				+ TXN_TYPE
				+ " INTEGER,"
				+ TRANS_NO
				+ " TEXT,"
				+ APPROVER
				+ " TEXT,"
				+ ADDEDON
				+ " TEXT,"
				+ SYNCED
				+ " TEXT,UNIQUE("
				+ APP_NO
				+ ","
				+ TXN_TYPE + "," + TRANS_NO + "," + APPROVER + "))";

		// Uses the same four-column unique key as the header, so a second action for the same
		// trans and approver fails. This is what makes a later save on an already processed task
		// throw.
		String CREATE_OFFLINE_PROCESS_TRANS_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_OFFLINE_PROCESS_TRANS
				+ "("
				+ SLNO
				+ " INTEGER PRIMARY KEY,"
				+ APP_NO
				+ " TEXT,"
				+ TXN_TYPE
				+ " INTEGER,"
				+ TRANS_NO
				+ " TEXT,"
				+ APPROVER
				+ " TEXT,"
				+ ACTION_FLAG
				+ " TEXT,"
				+ ADDEDON
				+ " TEXT,"
				+ ADDEDBY
				+ " TEXT,"
				+ TRANS_REMARK
				+ " TEXT,"
				+ SYNCED
				+ " TEXT,UNIQUE("
				+ APP_NO
				+ "," + TXN_TYPE + "," + TRANS_NO + "," + APPROVER + "))";

		// creating table for ui trans details

		String CREATE_OFFLINE_TRANS_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_OFFLINE_TRANS_DETAIL
				+ "("
				+ SLNO
				+ " INTEGER PRIMARY KEY,"
				+ APP_NO
				+ " TEXT,"
				+ REF_NO
				+ " INTEGER,"
				+ TXN_TYPE
				+ " INTEGER,"
				+ TRANS_NO
				+ " TEXT,"
				+ APPROVER
				+ " TEXT,"
				+ DISPLAY_NAME
				+ " TEXT,"
				+ DISPLAY_VALUE
				+ " TEXT,"
				+ SYNCED
				+ " TEXT,"
				+ ADDEDBY
				+ " TEXT,"
				+ ADDEDON
				+ " TEXT)";

		// No table references another, so the order of creation does not matter. IF NOT EXISTS
		// keeps a repeated run from failing on tables that already exist.
		db.execSQL(CREATE_UI_DISPLAY_SETUP_TABLE);
		db.execSQL(CREATE_UI_MASTER_SETUP_TABLE);
		db.execSQL(CREATE_UI_TXNTYPE_SETUP_TABLE);
		db.execSQL(CREATE_OFFLINE_TRANS_HEADER_TABLE);
		db.execSQL(CREATE_OFFLINE_PROCESS_TRANS_TABLE);
		db.execSQL(CREATE_OFFLINE_TRANS_DETAIL_TABLE);

	}

	// Upgrading TaskData

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Empties header and detail in one transaction, and returns false with both tables kept when
	 * either delete fails. The process and setup tables are left alone. This closes db, so the
	 * caller must not use it afterwards.
	 */
	public boolean removeTransTables(SQLiteDatabase db) {
		boolean isDeleted = true;
		try {
			db.beginTransaction();
			db.execSQL("delete from " + TABLE_OFFLINE_TRANS_HEADER);
			db.execSQL("delete from " + TABLE_OFFLINE_TRANS_DETAIL);
			db.setTransactionSuccessful();
		} catch (Exception ex) {

			isDeleted = false;
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return isDeleted;
	}

	/**
	 * Closes db after the delete, so the caller must not reuse it.
	 */
	public void removeTableByName(SQLiteDatabase db, String TableName) {
		db.execSQL("delete from " + TableName);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Opens its own database and closes it before returning, so the caller holds no connection
	 * afterwards.
	 */
	public int getOfflineTaskCount(String AppNo, String TxnType) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// APP_NO is fixed by the where clause, so distinct gives at most one row and the result is
		// 1 when any header row matches the app and type, and 0 otherwise.
		String query = "Select distinct APP_NO from " + TABLE_OFFLINE_TRANS_HEADER
				+ " where APP_NO=? and TXN_TYPE=?";
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				count++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public int getOfflineTaskCountByApprover(String AppNo, String TxnType,
			String Approver) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// With app_no and txn_type fixed there is at most one group, whose count value is the
		// approver's number of tasks. A trans is left out once it has a process row whose action is
		// a header button value.
		String query = "select count(distinct trans_no),app_no, txn_type from offline_trans_header where app_no = ?"
				+ " and txn_type= ? and approver = ?"
				+ " and trans_no not in(select trans_no from offline_process_trans where app_no = ?"
				+ " and txn_type = ?"
				+ " and action_flag in(select distinct button_value from OFFLINEAPP_UI_DISPLAY_SETUP where display_type='headerbutton')) group by app_no, txn_type";
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType, Approver, AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				// When no trans matches, group by yields no row, so the loop never runs and 0 is
				// returned.
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public List<OfflineAppUiDisplaySetup> getAllTasks() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<OfflineAppUiDisplaySetup> dataList = new ArrayList<OfflineAppUiDisplaySetup>();
		// Only active ('A') types are listed. Each model carries the type description in its
		// display name field, and rows come out sorted by app number as text.
		String query = " select distinct app_no, txn_type,txn_desc from "
				+ TABLE_APP_UI_TXNTYPE_SETUP + " where " + STATUS
				+ " = 'A' order by app_no";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				OfflineAppUiDisplaySetup dModel = new OfflineAppUiDisplaySetup();
				dModel.setApp_no(cursor.getString(0));
				dModel.setTxn_type(cursor.getString(1));
				dModel.setDisplay_name(cursor.getString(2));
				dataList.add(dModel);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dataList;

	}

	public int getOfflineBadgeCount(String AppNo, String TxnType) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// Counts header rows, one per approver, for the app and type whose trans number has no
		// process row at all for that pair, whatever its action. A count aggregate always returns
		// exactly one row, so an empty result gives 0.
		String query = "Select  count(" + TRANS_NO + ") from "
				+ TABLE_OFFLINE_TRANS_HEADER + " where " + APP_NO + "=? and "
				+ TXN_TYPE + "=? and  "
				+ TRANS_NO + " not in (select " + TRANS_NO + " from "
				+ TABLE_OFFLINE_PROCESS_TRANS + " where " + APP_NO + "=? and "
				+ TXN_TYPE + "=?)";

		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType, AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		db.close();
		return count;
	}

	public boolean addOfflineTaskDataList(AppDataModel offlineTaskDataModel) {
		SQLiteStatement sqlStatement = null;
		SQLiteDatabase db = null;
		// ADDEDON is stored as text in this day-first pattern, so sorting or comparing it as text
		// does not follow time order across months or years.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date dt = new Date();
		db = this.getWritableDatabase();
		// The header row starts with SYNCED 'N'. ADDEDON is left unset here, and SLNO is assigned
		// by SQLite.
		String insertSql = "insert into "
				+ TABLE_OFFLINE_TRANS_HEADER
				+ "("
				+ APP_NO
				+ ","
				+ TXN_TYPE
				+ ","
				+ TRANS_NO
				+ "," + APPROVER + "," + SYNCED + ") values(?,?,?,?,'N') ";

		// Nine placeholders: app, ref, type, trans, name, value, added-by, added-on and approver,
		// bound in that order below.
		String transDetailSql = "insert into "
				+ TABLE_OFFLINE_TRANS_DETAIL
				+ "("
				+ APP_NO
				+ ","
				+ REF_NO
				+ ","
				+ TXN_TYPE
				+ ","
				+ TRANS_NO
				+ ","
				+ DISPLAY_NAME
				+ ","
				+ DISPLAY_VALUE
				+ ","
				+ ADDEDBY
				+ "," + ADDEDON + "," + APPROVER + ") values(?,?,?,?,?,?,?,?,?) ";

		String AppNo = "";
		String TxnType = "";
		String TransNo = "";
		String Approver = "";
		List<DataModel> tempDataList = new ArrayList<DataModel>();
		DataModel data = new DataModel();

		String filePath = "";
		byte[] fileBytes;

		// A null field on the model is stored as an empty string, so the header and detail rows
		// never hold NULL for these four columns.
		if (offlineTaskDataModel.getAppId() != null) {
			AppNo = offlineTaskDataModel.getAppId();
		}
		if (offlineTaskDataModel.getTxnType() != null) {
			TxnType = offlineTaskDataModel.getTxnType();
		}
		if (offlineTaskDataModel.getTransNo() != null) {
			TransNo = offlineTaskDataModel.getTransNo();
		}

		if (offlineTaskDataModel.getApprover() != null) {
			Approver = offlineTaskDataModel.getApprover();
		}

		// Every entry of this list becomes one detail row. If the list is null, the size call
		// inside the try throws after the header is written, and the method returns false.
		tempDataList = offlineTaskDataModel.getData();
		sqlStatement = db.compileStatement(insertSql);
		sqlStatement.bindString(1, AppNo);
		sqlStatement.bindString(2, TxnType);
		sqlStatement.bindString(3, TransNo);
		sqlStatement.bindString(4, Approver);

		db.compileStatement(transDetailSql);
		try {
			// The header goes in first, so a duplicate header breaks the unique key, throws, and
			// returns false before any detail row is written.
			sqlStatement.execute();
			System.out.println(sqlStatement.toString());
			for (int i = 0; i < tempDataList.size(); i++) {
				// A new statement is compiled for each entry and all nine parameters are bound
				// again, so no value carries over from the previous row.
				sqlStatement = db.compileStatement(transDetailSql);
				data = tempDataList.get(i);

				// Only a key equal to "file", ignoring case, is treated as an attachment. A null
				// key throws here and ends the whole insert with false.
				if (!data.getKey().equalsIgnoreCase("file")) {
					// REF_NO is always stored empty, and the approver fills both ADDEDBY and
					// APPROVER. Every row of one call gets the same ADDEDON, taken from the single
					// Date created at the start.
					sqlStatement.bindString(1, AppNo);
						sqlStatement.bindString(2, "");
					sqlStatement.bindString(3, TxnType);
					sqlStatement.bindString(4, TransNo);
					sqlStatement.bindString(5, data.getKey());
					sqlStatement.bindString(6, data.getValue());
					sqlStatement.bindString(7, Approver);
					sqlStatement.bindString(8, sdf.format(dt));
					sqlStatement.bindString(9, Approver);
				} else {
					String fileName = "";
					try {

						// If the value has no |, indexOf returns -1 and the extension becomes the
						// whole value. Only the part before "|" is decoded.
						String temp = data.getValue();
						fileBytes = Base64.decodeBase64(temp.split("\\|")[0]);
						// the part after "|" is used as the file extension
						String fileExt = temp.substring(temp.indexOf("|") + 1);

						String path = Environment
								.getExternalStorageDirectory() + "/MyTasks";
						File root = new File(path);
						if (!root.exists()) {
							root.mkdirs();
						}
						// The name has no extension. It is built before the path check, so it is
						// set even when the write is refused later.
						fileName = AppNo + "_" + TxnType + "_" + TransNo;
						filePath = root + File.separator + fileName + "." + fileExt;
						// Example: root /sdcard/MyTasks, AppNo A1, TxnType 5, TransNo 77 and
						// extension pdf give /sdcard/MyTasks/A1_5_77.pdf.
						File target = new File(filePath).getCanonicalFile();
						File storageDir = root.getCanonicalFile();
						// The write goes ahead only when the canonical target sits directly in
						// root, which is where filePath puts it. A number or extension
						// holding a separator or .. resolves elsewhere and is refused with an
						// IOException.
						if (storageDir == null
								|| !storageDir.equals(target.getParentFile())) {
							throw new IOException("Invalid file name: "
									+ fileName + "." + fileExt);
						}

						FileOutputStream fos = new FileOutputStream(
								filePath);
						fos.write(fileBytes);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException ex) {
						System.out.println("File not found" + ex);
					} catch (IOException ioe) {
						System.out
								.println("Exception while reading the file "
										+ ioe);
					}

					// The attachment row stores the base file name, without extension, as its
					// DISPLAY_VALUE instead of the Base64 content.
					sqlStatement.bindString(1, AppNo);
						sqlStatement.bindString(2, "");
					sqlStatement.bindString(3, TxnType);
					sqlStatement.bindString(4, TransNo);
					sqlStatement.bindString(5, data.getKey());
					sqlStatement.bindString(6, fileName);
					sqlStatement.bindString(7, Approver);
					sqlStatement.bindString(8, sdf.format(dt));
					sqlStatement.bindString(9, Approver);
				}
				sqlStatement.execute();
				System.out.println(sqlStatement.toString());

			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}

	public boolean addDisplaySetupList(
			OfflineAppUiDisplaySetup offlineAppUiDisplaySetup) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String insertSql = "Insert into "
					+ TABLE_APP_UI_DISPLAY_SETUP
					+ " ("
					+ APP_NO
					+ ","
					+ TXN_TYPE
					+ ","
					+ DISPLAY_NAME
					+ ","
					+ FIELD_TYPE
					+ ","
					+ SEQ_NO
					+ "," + DISPLAY_TYPE + "," + STATUS + "," + BUTTON_VALUE
					+ ") values (?,?,?,?,?,?,?,?)";

			SQLiteStatement sqlStatement = db.compileStatement(insertSql);
			// A null field is stored as an empty string. The seq number is bound as text, and
			// SQLite's INTEGER affinity turns numeric text into an integer, so ordering by SEQ_NO
			// is numeric for digits-only values.
			String appId = offlineAppUiDisplaySetup.getApp_no() == null ? ""
					: offlineAppUiDisplaySetup.getApp_no();
			String txnType = offlineAppUiDisplaySetup.getTxn_type() == null ? ""
					: offlineAppUiDisplaySetup.getTxn_type();
			String dispName = offlineAppUiDisplaySetup.getDisplay_name() == null ? ""
					: offlineAppUiDisplaySetup.getDisplay_name();
			String fieldType = offlineAppUiDisplaySetup.getField_type() == null ? ""
					: offlineAppUiDisplaySetup.getField_type();
			String seqNo = offlineAppUiDisplaySetup.getSeq_no() == null ? ""
					: offlineAppUiDisplaySetup.getSeq_no();
			String dispType = offlineAppUiDisplaySetup.getDisplay_type() == null ? ""
					: offlineAppUiDisplaySetup.getDisplay_type();
			String status = offlineAppUiDisplaySetup.getStatus() == null ? ""
					: offlineAppUiDisplaySetup.getStatus();
			String buttonValue = offlineAppUiDisplaySetup.getButtonValue() == null ? ""
					: offlineAppUiDisplaySetup.getButtonValue();

			sqlStatement.bindString(1, appId);
			sqlStatement.bindString(2, txnType);
			sqlStatement.bindString(3, dispName);
			sqlStatement.bindString(4, fieldType);
			sqlStatement.bindString(5, seqNo);
			sqlStatement.bindString(6, dispType);
			sqlStatement.bindString(7, status);
			sqlStatement.bindString(8, buttonValue);
			sqlStatement.execute();
			System.out.println(sqlStatement.toString());

			// True only after the insert runs. A unique-key violation or any other exception is
			// logged and leads to the false below.
			return true;
		} catch (Exception ex) {
			Log.e("###Error: ", ex.toString());
			System.out.println(ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;

	}

	public boolean addMasterSetupList(
			OfflineAppUiMasterSetup offlineAppUiMasterSetup) {
		// Kept outside the try so that the finally block can close the database whether or not
		// getWritableDatabase succeeded.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String insertSql = "Insert into "
					+ TABLE_APP_UI_MASTER_SETUP
					+ " ("
					+ APP_NO
					+ ","
					+ TXN_TYPE
					+ ","
					+ MULTI_SELECT_ALLOWED
					+ "," + STATUS + ") values (?,?,?,?)";

			SQLiteStatement sqlStatement = db.compileStatement(insertSql);
			String appNo = offlineAppUiMasterSetup.getApp_no() == null ? ""
					: offlineAppUiMasterSetup.getApp_no();
			String txnType = offlineAppUiMasterSetup.getTxn_type() == null ? ""
					: offlineAppUiMasterSetup.getTxn_type();
			String isMultiAllowed = offlineAppUiMasterSetup
					.getIsMultiSelectAllowed() == null ? ""
					: offlineAppUiMasterSetup.getIsMultiSelectAllowed();
			String status = offlineAppUiMasterSetup.getStatus() == null ? ""
					: offlineAppUiMasterSetup.getStatus();

			sqlStatement.bindString(1, appNo);
			sqlStatement.bindString(2, txnType);
			sqlStatement.bindString(3, isMultiAllowed);
			sqlStatement.bindString(4, status);
			sqlStatement.execute();
			System.out.println(sqlStatement.toString());
			// A repeated app and type pair breaks the primary key, so the method falls through to
			// false.
			return true;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	public boolean addTxnTypeSetupList(
			OfflineAppUiTxnTypeSetup offlineAppUiTxnTypeSetup) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String insertSql = "Insert into "
					+ TABLE_APP_UI_TXNTYPE_SETUP
					+ " ("
					+ APP_NO
					+ ","
					+ TXN_TYPE
					+ ","
					+ TXN_DESC + "," + STATUS + ") values (?,?,?,?)";

			SQLiteStatement sqlStatement = db.compileStatement(insertSql);
			String appNo = offlineAppUiTxnTypeSetup.getApp_no() == null ? ""
					: offlineAppUiTxnTypeSetup.getApp_no();
			String txnType = offlineAppUiTxnTypeSetup.getTxn_type() == null ? ""
					: offlineAppUiTxnTypeSetup.getTxn_type();
			String txnDesc = offlineAppUiTxnTypeSetup.getTxn_desc() == null ? ""
					: offlineAppUiTxnTypeSetup.getTxn_desc();
			String status = offlineAppUiTxnTypeSetup.getStatus() == null ? ""
					: offlineAppUiTxnTypeSetup.getStatus();

			sqlStatement.bindString(1, appNo);
			sqlStatement.bindString(2, txnType);
			sqlStatement.bindString(3, txnDesc);
			sqlStatement.bindString(4, status);
			sqlStatement.execute();
			System.out.println(sqlStatement.toString());
			// Returns false the same way when the app and type already have a description row.
			return true;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	// get offline task count
	public int getTotalOfflineCount() {

		int OflTaskCnt = 0;
		try {

			SQLiteDatabase db = this.getReadableDatabase();
			// Counts distinct trans numbers across all apps and types that have no process row of
			// any action. Errors are logged and whatever was counted so far, normally 0, is
			// returned.
			String query = "SELECT distinct trans_no FROM  " + TABLE_OFFLINE_TRANS_HEADER+" where trans_no not in (select trans_no from "+TABLE_OFFLINE_PROCESS_TRANS+" )";

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {

					OflTaskCnt = OflTaskCnt+ 1;
				} while (cursor.moveToNext());
			}
			// Close the Cursor
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception ex) {

			Log.e("Error : ", ex.toString());
		}

		return OflTaskCnt;
	}

	public int getMasterDisplayCount() {

		int cursorCount = 0;
		try {

			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT  count(1) FROM "
					+ TABLE_APP_UI_TXNTYPE_SETUP;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null && !cursor.isClosed()) {
				cursorCount = cursor.getCount();
				// Close the Cursor
				cursor.close();
			}

		} catch (Exception ex) {

			Log.e("Error : ", ex.toString());
		}

		return cursorCount;
	}

	/**
	 * One model per distinct app, type and description, read from the type setup and limited by
	 * subqueries on the header table. Errors are logged and the list built so far is returned.
	 */
	public List<OfflineAppUiTxnTypeSetup> getMasterDisplayData() {
		List<OfflineAppUiTxnTypeSetup> TaskList = new ArrayList<OfflineAppUiTxnTypeSetup>();
		OfflineAppUiTxnTypeSetup txnTypeList = new OfflineAppUiTxnTypeSetup();
		try {

			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select distinct APP_NO,TXN_TYPE,TXN_DESC from "
					+ TABLE_APP_UI_TXNTYPE_SETUP + " where APP_NO in (select distinct APP_NO from "+TABLE_OFFLINE_TRANS_HEADER+
					" ) and  TXN_TYPE in (select distinct TXN_TYPE from "+TABLE_OFFLINE_TRANS_HEADER+")";

			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					txnTypeList = new OfflineAppUiTxnTypeSetup();
					txnTypeList.setApp_no(cursor.getString(0));
					txnTypeList.setTxn_type(cursor.getString(1));
					txnTypeList.setTxn_desc(cursor.getString(2));
					TaskList.add(txnTypeList);

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception ex) {

			Log.e("Error : ", ex.toString());
		}

		return TaskList;
	}

	public String getFileString(String TransNo){
		String returnStr = "";
		// Matches the display name ignoring case. With several matching rows the last one read
		// wins, and with none the result is an empty string.
		String query =  "select " + DISPLAY_VALUE + " from "
				+ TABLE_OFFLINE_TRANS_DETAIL + " where "
				+ TRANS_NO + "=? and upper("
				+ DISPLAY_NAME + ")=upper('File Content')";
		SQLiteDatabase db = this.getWritableDatabase();		
		Cursor cursor = db.rawQuery(query, queryArgs(TransNo));
        if (cursor.moveToFirst()) {
            do {
                returnStr = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        db.close();
		return returnStr;
	}
	
	
	public ArrayList<String> getOfflineTaskHeader(String AppNo, String TxnType) {
		ArrayList<String> returnList = new ArrayList<String>();
		// Returns only the names of active header fields for the app and type that appear in at
		// least one detail row of that pair, in SEQ_NO order.
		String query = "select a.display_name,a.field_type from "
				+ TABLE_APP_UI_DISPLAY_SETUP + " a where a." + APP_NO + "=?"
				+ " and  a." + TXN_TYPE + "=? and a."
				+ DISPLAY_TYPE
				+ "='header' and a.status='A' and  a.display_name in (select distinct display_name from "
				+ TABLE_OFFLINE_TRANS_DETAIL + " where " + APP_NO + "=?"
				+ " and  " + TXN_TYPE + "=?)  order by a.seq_no";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType, AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				returnList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		db.close();
		return returnList;
	}

	public ArrayList<ArrayList<String>> getOfflineTaskHeaderData(String AppNo, String TxnType) {
		ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
		ArrayList<String> tempList = new ArrayList<String>();
		// Selects the pending trans numbers for the pair: those without a process row whose action
		// is a header button value.
		String queryHeader = "select distinct trans_no from "+TABLE_OFFLINE_TRANS_HEADER+" where  "+APP_NO+"=? and "+TXN_TYPE+"=? and  trans_no not in (select trans_no from "+TABLE_OFFLINE_PROCESS_TRANS+" where "+APP_NO+"=? and "+TXN_TYPE+"=? and ACTION_FLAG in (select distinct button_value from offlineapp_ui_display_setup where display_type='headerbutton') ) ";
				
		String queryDetail = "select a.DISPLAY_VALUE,b.FIELD_TYPE from "
				+ TABLE_OFFLINE_TRANS_DETAIL
				+ " a, "
				+ TABLE_APP_UI_DISPLAY_SETUP
				+ " b  where a."
				+ APP_NO
				+ "='"
				+ AppNo
				+ "' and b."
				+ TXN_TYPE
				+ "='"
				+ TxnType
				+ "' and a."
				+ TRANS_NO
				+ "='"
				+ ""
				+ "' and a."
				+ APP_NO
				+ "=b."
				+ APP_NO
				+ " and a."
				+ TXN_TYPE
				+ "=b."
				+ TXN_TYPE
				+ " and a."
				+ DISPLAY_NAME
				+ "=b."
				+ DISPLAY_NAME
				+ " and b."
				+ DISPLAY_TYPE
				+ "='header' order by a." + TRANS_NO + ", b." + SEQ_NO;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(queryHeader, queryArgs(AppNo, TxnType, AppNo, TxnType));
		String TransNo = "";
		if (cursor.moveToFirst()) {
			do {
				TransNo = cursor.getString(0);
				tempList = new ArrayList<String>();
				
				// For one trans, joins its detail values to active header fields of the same app,
				// type and name. Each entry is "value###fieldType###transNo", in SEQ_NO order.
				String detailQuery = "select a.DISPLAY_VALUE,b.FIELD_TYPE,a.TRANS_NO from "
						+ TABLE_OFFLINE_TRANS_DETAIL
						+ " a, "
						+ TABLE_APP_UI_DISPLAY_SETUP
						+ " b  where a."
						+ APP_NO
						+ "=? and b."
						+ TXN_TYPE
						+ "=? and a."
						+ TRANS_NO
						+ "=? and a."
						+ APP_NO
						+ "=b."
						+ APP_NO
						+ " and a."
						+ TXN_TYPE
						+ "=b."
						+ TXN_TYPE
						+ " and a."
						+ DISPLAY_NAME
						+ "=b."
						+ DISPLAY_NAME
						+ " and b."
						+ DISPLAY_TYPE
						+ "='header' and b.status='A' order by a." + TRANS_NO + ", b." + SEQ_NO;
				Cursor cursorDetail = db.rawQuery(detailQuery, queryArgs(AppNo, TxnType, TransNo));
				
				if (cursorDetail.moveToFirst()) {
					do {						
						tempList.add(cursorDetail.getString(0)+"###"+cursorDetail.getString(1)+"###"+cursorDetail.getString(2));
						
					}while (cursorDetail.moveToNext());
					
				}
				cursorDetail.close();
				// One inner list is added per pending trans, in the order the trans numbers came
				// back, and it stays empty when that trans has no matching header fields.
				returnList.add(tempList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return returnList;
		
	}
	
	public ArrayList<ArrayList<String>> getOfflineTaskDetailData(String AppNo, String TxnType,
			String TransNo,String Approver) {
		ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
		ArrayList<String> tempList = new ArrayList<String>();
		// A null approver becomes an empty string, so it only matches detail rows whose approver
		// is empty. Any other value is bound with "3" before it and "0" after it.
		Approver = Approver==null?"":"3"+Approver+"0";
		
		String queryDetail = "select a.DISPLAY_NAME,a.DISPLAY_VALUE,b.FIELD_TYPE from "
				+ TABLE_OFFLINE_TRANS_DETAIL
				+ " a, "
				+ TABLE_APP_UI_DISPLAY_SETUP
				+ " b  where a."
				+ APP_NO
				+ "=? and b."
				+ TXN_TYPE
				+ "=? and a."
				+ TRANS_NO
				+ "=? and a."
				+ APP_NO
				+ "=b."
				+ APP_NO
				+ " and a."
				+ TXN_TYPE
				+ "=b."
				+ TXN_TYPE
				+ " and a."
				+ DISPLAY_NAME
				+ "=b."
				+ DISPLAY_NAME
				+ " and b."
				+ DISPLAY_TYPE
				+ "='detail' and approver =?"
				+ " and  status = 'A' order by a." + TRANS_NO + ", b." + SEQ_NO;

		SQLiteDatabase db = this.getWritableDatabase();
		// The approver and status columns are not prefixed. Detail has the approver column and
		// display setup has status, so each name resolves to a single table.
		Cursor cursorDetail = db.rawQuery(queryDetail, queryArgs(AppNo, TxnType, TransNo, Approver));
		if (cursorDetail.moveToFirst()) {
			
			tempList = new ArrayList<String>();
			do {
				String displayName = cursorDetail.getString(0);
				// Rows named "File Content", in any case, are left out of the list shown.
				// getFileString reads that value separately.
				if(!displayName.equalsIgnoreCase("File Content")){
					tempList.add(displayName+"###"+cursorDetail.getString(1)+"###"+cursorDetail.getString(2));
				}
			} while (cursorDetail.moveToNext());
			// The result holds at most one inner list, and is empty when no detail field matched.
			returnList.add(tempList);
		}
		db.close();
		return returnList;

	}
	

	public ArrayList<ArrayList<String>> getTextBoxListData(String AppNo, String TxnType) {
		ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
		ArrayList<String> tempList = new ArrayList<String>();

		// Lists the display names of detail fields whose field type is 'text', in SEQ_NO order.
		// The result wraps them in at most one inner list, and is empty when there are none.
		String queryDetail = "select a.DISPLAY_NAME from "
				+ TABLE_APP_UI_DISPLAY_SETUP
				+ " a where a."
				+ APP_NO
				+ "=? and a."
				+ TXN_TYPE
				+ "=?  and a."
				+ DISPLAY_TYPE
				+ "='detail' and a."+FIELD_TYPE+"='text'  order by  a."
				+ SEQ_NO;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursorDetail = db.rawQuery(queryDetail, queryArgs(AppNo, TxnType));
		if (cursorDetail.moveToFirst()) {
			
			tempList = new ArrayList<String>();
			do {
				tempList.add(cursorDetail.getString(0));
			} while (cursorDetail.moveToNext());
			returnList.add(tempList);
		}
		db.close();
		return returnList;

	}
	public ArrayList<String> getOfflineTaskHeaderBtns(String AppNo, String TxnType) {
		ArrayList<String> returnList = new ArrayList<String>();
		// DISPLAY_TYPE is trimmed before the compare, so padded values still match. Each entry is
		// "name,fieldType,buttonValue", and a name that contains a comma splits into more than
		// three parts for a caller that splits on commas.
		String query = "select trim(a.DISPLAY_NAME),a.FIELD_TYPE,a.BUTTON_VALUE from "
				+ TABLE_APP_UI_DISPLAY_SETUP
				+ " a where trim(a."
				+ DISPLAY_TYPE
				+ ")='headerbutton' and a."
				+ APP_NO
				+ "=? and a."
				+ TXN_TYPE
				+ "=?  order by a.seq_no";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				returnList.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2));
			} while (cursor.moveToNext());
		}
		db.close();
		return returnList;
	}

	public ArrayList<String> getOfflineTaskDetailBtns(String AppNo, String TxnType) {
		ArrayList<String> returnList = new ArrayList<String>();
		// Same format as the header buttons, but for 'detailbutton' rows.
		String query = "select trim(a.DISPLAY_NAME),a.FIELD_TYPE,a.BUTTON_VALUE from "
				+ TABLE_APP_UI_DISPLAY_SETUP
				+ " a where trim(a."
				+ DISPLAY_TYPE
				+ ")='detailbutton' and a."
				+ APP_NO
				+ "=? and a."
				+ TXN_TYPE
				+ "=?  order by a.seq_no";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do {
				returnList.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2));
			} while (cursor.moveToNext());
		}
		db.close();
		return returnList;
	}
	
	public int saveProcessTransResponse(ArrayList<String> TransNos, String ActionFlag){
		
		int validCnts = 0;
		
		SQLiteStatement sqlStatement = null;
		SQLiteDatabase db = null;
		
		// Each trans opens and closes its own database, so every insert that succeeds is committed
		// on its own.
		for(String transNo: TransNos){
			
			db = this.getWritableDatabase();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date dt = new Date();
			// Looks for a process row of this trans whose action flag is a header button value, in
			// any app or type.
			String query = "select "+TRANS_NO+" from "+TABLE_OFFLINE_PROCESS_TRANS+" where "+ACTION_FLAG+" in (select distinct button_value from "+TABLE_APP_UI_DISPLAY_SETUP+" where "+DISPLAY_TYPE+"='headerbutton') and "+TRANS_NO+"=?";
			Cursor cursor = db.rawQuery(query, queryArgs(transNo));
			
			// already processed with a header button
			if (cursor.moveToFirst()) {
				cursor.close();
				db.close();
				// Returns 999 at the first trans already processed this way. Inserts made for
				// earlier trans numbers in the list stay.
				return 999;
			}
			
			// Copies app, type and approver from the header, so one process row is written per
			// header row with this trans number, one for each approver. If no header row exists,
			// the statement writes nothing.
			String insertSql = "insert into "+TABLE_OFFLINE_PROCESS_TRANS+"("+APP_NO+","+TXN_TYPE+","+TRANS_NO+","+APPROVER+","+ACTION_FLAG+","+ADDEDON+","+SYNCED+") select "+APP_NO+","+TXN_TYPE+","+TRANS_NO+","+APPROVER+",?,?,'N' from "+TABLE_OFFLINE_TRANS_HEADER+" where "+TRANS_NO+"=? ";
			sqlStatement = db.compileStatement(insertSql);
			String date = sdf.format(dt);
			sqlStatement.bindString(1, ActionFlag);
			sqlStatement.bindString(2, date);
			sqlStatement.bindString(3, transNo);
			
			try {
				// A process row already present for the same trans and approver, for example from
				// a non-header action, breaks the unique key and throws here.
				sqlStatement.execute();
				System.out.println(sqlStatement.toString());
				validCnts = validCnts + 1;
				
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				// a failed insert restarts the count
				validCnts = 0;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			
		}
		
		return validCnts;
		
	}
	/**
	 * Works like saveProcessTransResponse, including the 999 early return and the count reset on
	 * failure, but also stores the remark in the REMARKS column.
	 */
	public int saveProcessTransResponseDetail(ArrayList<String> TransNos, String ActionFlag, String TransRemark){
		
		int validCnts = 0;
		
		SQLiteStatement sqlStatement = null;
		SQLiteDatabase db = null;
		
		for(String transNo: TransNos){
			
			db = this.getWritableDatabase();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date dt = new Date();
			String query = "select "+TRANS_NO+" from "+TABLE_OFFLINE_PROCESS_TRANS+" where "+ACTION_FLAG+" in (select distinct button_value from "+TABLE_APP_UI_DISPLAY_SETUP+" where "+DISPLAY_TYPE+"='headerbutton') and "+TRANS_NO+"=?";
			Cursor cursor = db.rawQuery(query, queryArgs(transNo));
			
			// already processed with a header button
			if (cursor.moveToFirst()) {
				cursor.close();
				db.close();
				return 999;
			}
			
			// The remark is the third parameter and the trans number the fourth. The order of the
			// bindString calls below must match this.
			String insertSql = "insert into "+TABLE_OFFLINE_PROCESS_TRANS+"("+APP_NO+","+TXN_TYPE+","+TRANS_NO+","+APPROVER+","+ACTION_FLAG+","+ADDEDON+","+TRANS_REMARK+","+SYNCED+") select "+APP_NO+","+TXN_TYPE+","+TRANS_NO+","+APPROVER+",?,?,?,'N' from "+TABLE_OFFLINE_TRANS_HEADER+" where "+TRANS_NO+"=? ";
			sqlStatement = db.compileStatement(insertSql);
			String date = sdf.format(dt);
			sqlStatement.bindString(1, ActionFlag);
			sqlStatement.bindString(2, date);
			// bindString needs a non-null remark; a null here is not caught by the try below.
			sqlStatement.bindString(3, TransRemark);
			sqlStatement.bindString(4, transNo);
			
			try {
				sqlStatement.execute();
				System.out.println(sqlStatement.toString());
				validCnts = validCnts + 1;
				
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				// a failed insert restarts the count
				validCnts = 0;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			
		}
		
		return validCnts;
		
	}
	
	public boolean getMultiChkBoxRequired(String AppNo,String TxnType) {
		
		boolean returnValue = false;
		
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "select "+MULTI_SELECT_ALLOWED+" from "+TABLE_APP_UI_MASTER_SETUP+" where "+APP_NO+"=? and "+TXN_TYPE+"=?";
		
		Cursor cursor = db.rawQuery(query, queryArgs(AppNo, TxnType));
		if (cursor.moveToFirst()) {
			do{
				// The primary key allows at most one row. The answer is true only when the stored
				// flag is "Y", ignoring case, and false when no row exists.
				returnValue = cursor.getString(0).equalsIgnoreCase("Y");
			}while(cursor.moveToNext());
		}
		
		db.close();
		return returnValue;
	}
	
	public int getProcessTransCountForSync(){
		int returnCnts = 0;
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		
		// Counts distinct trans numbers acted on with a header button, whatever their SYNCED
		// value.
		String query = "Select distinct "+TRANS_NO+" from "+TABLE_OFFLINE_PROCESS_TRANS+" where "+ACTION_FLAG+" "
				+ " in (select distinct button_value from "+TABLE_APP_UI_DISPLAY_SETUP+" where "+DISPLAY_TYPE+"='headerbutton')";
		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			do {
				returnCnts = returnCnts + 1;
					
			} while (cursor.moveToNext());
		}
		
		db.close();
		return returnCnts;
		
	}
	
	public List<OfflineProcessTrans> getProcessTransForSync() {
		List<OfflineProcessTrans> returnList = new ArrayList<OfflineProcessTrans>();
		OfflineProcessTrans opt = new OfflineProcessTrans();

		SQLiteDatabase db = this.getWritableDatabase();
		// Reads only unsynced process rows, ordered by trans number as text.
		String query = "select "+APP_NO+","+TXN_TYPE+","+TRANS_NO+","+APPROVER+","+ACTION_FLAG+","+ADDEDON+","+ADDEDBY+","+TRANS_REMARK+"  from "+TABLE_OFFLINE_PROCESS_TRANS+" where "+SYNCED+" = 'N' order by "+TRANS_NO;
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			do {
				opt = new OfflineProcessTrans();
				opt.setAppNo(cursor.getString(0));
				opt.setTxnType(cursor.getString(1));
				opt.setTransNo(cursor.getString(2));
				opt.setApprover(cursor.getString(3));
				opt.setAction(cursor.getString(4));
				opt.setAddedOn(cursor.getString(5));
				opt.setAddedBy(cursor.getString(3));
				opt.setSynced("N");
				opt.setRemark(cursor.getString(7));
				returnList.add(opt);
				
			} while (cursor.moveToNext());
		}
		db.close();
		return returnList;
	}
	
	public void deleteProcessTransRec(String TransNo){
		// A null TransNo throws here. An empty one is kept and only deletes rows whose trans
		// number is empty.
		if(TransNo.length()>0){
			TransNo = TransNo.trim();
		}
		SQLiteDatabase db = null;
		
		db = this.getWritableDatabase();
		
		String query = "DELETE from "+TABLE_OFFLINE_PROCESS_TRANS+"  where "+TRANS_NO+" =?";
		
		try {
			// If the delete throws, setTransactionSuccessful is skipped, so endTransaction rolls
			// it back and the error is only printed.
			db.beginTransaction();
			db.execSQL(query, queryArgs(TransNo));
			db.setTransactionSuccessful();
		} catch (Exception ex) {

			System.out.print(ex.toString());
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		
	}
	
	public void deleteHeaderDetailRecs(String TransNo){
		if(TransNo.length()>0){
			TransNo = TransNo.trim();
		}
		SQLiteDatabase db = null;
		
		db = this.getWritableDatabase();
		
		String queryH = "DELETE from "+TABLE_OFFLINE_TRANS_HEADER+"  where "+TRANS_NO+" =?";
		String queryD = "DELETE from "+TABLE_OFFLINE_TRANS_DETAIL+"  where "+TRANS_NO+" =?";
		
		try {
			db.beginTransaction();
			// Both deletes share one transaction, so when either fails the header and detail rows
			// of the trans are both kept.
			db.execSQL(queryH, queryArgs(TransNo));
			db.execSQL(queryD, queryArgs(TransNo));
			db.setTransactionSuccessful();
		} catch (Exception ex) {

			System.out.print(ex.toString());
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		
	}
	
	
}
