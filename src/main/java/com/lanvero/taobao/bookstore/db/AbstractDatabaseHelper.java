/*
 * Wraps an Android SQLiteOpenHelper so that a subclass only supplies the database name, version,
 * log tag and two arrays of SQL statements. When the database is first created, the create
 * statements run in one transaction. When the stored version is lower than getDatabaseVersion, the
 * drop statements run and then the create ones, so every row is lost on upgrade. open builds a new
 * helper on each call and keeps a writable database in mDb, and close releases it.
 */
package com.lanvero.taobao.bookstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class AbstractDatabaseHelper {
	protected CreateDBHelper mDbHelper = null;
	public SQLiteDatabase mDb = null;
	protected abstract String getDatabaseName();
	protected abstract int getDatabaseVersion();
	protected abstract String getTag();
	
	protected abstract String[] createDBTables();
	protected abstract String[] dropDBTables();
	
	private class CreateDBHelper extends SQLiteOpenHelper {
		public CreateDBHelper(Context ctx) {
			super(ctx, AbstractDatabaseHelper.this.getDatabaseName(), null, getDatabaseVersion());
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(getTag(), "create database '" + getDatabaseName());
			executeBatch(createDBTables(), db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(getTag(), "Upgrading database '"+getDatabaseName()+"' from version " + oldVersion + " to " + newVersion);
			executeBatch(dropDBTables(), db);
			onCreate(db);
		}
		
		private void executeBatch(String[] sqls, SQLiteDatabase db) {
			
			if(sqls != null){
				// All statements share one transaction. If any of them throws, the error is
				// logged, setTransactionSuccessful is skipped, and endTransaction rolls back the
				// earlier statements as well.
				db.beginTransaction();
				try{
					int len = sqls.length;
					for (int i=0; i<len; i++) {
						Log.i(getTag(), "executeBatch sql ="+sqls[i]);
						db.execSQL(sqls[i]);
					}
					db.setTransactionSuccessful();
				}catch(Exception e){
					Log.e(getTag(), e.getMessage(),e);
				}finally{
					db.endTransaction();
				}
			}
			
		}
	}
	
	public void open(Context ctx) {
		mDbHelper = new CreateDBHelper(ctx);
		mDb = mDbHelper.getWritableDatabase();
	}
	
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}
