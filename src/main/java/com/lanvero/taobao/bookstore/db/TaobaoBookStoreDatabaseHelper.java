/*
 * Supplies AbstractDatabaseHelper with its name, version 1, log tag and schema: a BOOKS table with
 * three indexes and a BOOKMARK table. Each of its three data methods calls open first. execSQL
 * closes the database again after its statement. rawQuery and query leave it open because the
 * returned Cursor reads from it, so callers close the cursor and then call close themselves.
 */
package com.lanvero.taobao.bookstore.db;

import android.content.Context;
import android.database.Cursor;

/**
 * TaobaoBookStoreDatabaseHelper负责处理创建，打开，更新数据库、表以及获取数据库的方法
 * 
 */
public class TaobaoBookStoreDatabaseHelper extends AbstractDatabaseHelper{

	private String databaseName="TaobaoBookStoreDB";
	private String tag="TaobaoBookStore_database";
	/**
	 * Raising this value makes the next open drop BOOKS and BOOKMARK and recreate them empty.
	 */
	private int databaseVersion=1;

	private Context context;
	
	public TaobaoBookStoreDatabaseHelper(Context context){
		this.context=context;
	}
	
	@Override
	protected String[] createDBTables(){
		
		//创建书籍信息表
		String bookTab="CREATE TABLE IF NOT EXISTS BOOKS"+"("+
				"ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"ITEMID VARCHAR(32) DEFAULT 0,"+
				"DOCPAGES VARHCHAR(32) DEFAULT 0,"+
				"LASTPAGES VARHCHAR(32) DEFAULT 0,"+
				"TAOBAOUSERNAME VARHCHAR(100) ,"+
				"READPROGERSS VARHCHAR(32) DEFAULT 0.0,"+
				"DOWNLOADPOSITION VARHCHAR(32) DEFAULT 0,"+
				"LOCALSTATUS INTEGER(10) ,"+
				"FILENAME VARHCHAR(100) ,"+
				"LASTREADTIME VARHCHAR(100),"+
				"PROBATIONTYPE INTEGER(10) ,"+
				"SERIAL VARHCHAR(32) ,"+				
				"TITLE VARHCHAR(100) ,"+
				"AUTHOR VARHCHAR(100),"+				
				"SIZE VARHCHAR(100),"+
				"DESCRIPTION TEXT,"+
				"FAVORITE VARHCHAR(32) DEFAULT 0,"+
				"FILETYPE VARHCHAR(100) ,"+
				"LEAFCATEID VARCHAR(32) DEFAULT 0,"+
				"LEAFCATENAME VARHCHAR(100) ,"+
				"PICURL VARHCHAR(300) ,"+
				"PRICE VARHCHAR(100) DEFAULT 0.0,"+
				"PUBLISHDATE VARHCHAR(32),"+
				"PUBLISHER VARHCHAR(100),"+				
				"SUFFIX VARHCHAR(100) ,"+
				"DOWNLOADURL VARHCHAR(300) "+
				")";				
		// The indexes come after the BOOKS statement in the array because they need the table to
		// exist, and executeBatch runs the statements in array order.
		String indexID="CREATE INDEX INDEX_ITEMID ON BOOKS(ITEMID)";		
		String indexTitle="CREATE INDEX INDEX_TITLE ON BOOKS(TITLE)";
		String indexAuthor="CREATE INDEX INDEX_AUTHOR ON BOOKS(AUTHOR)";
		
		
		//创建书签信息表
		String bookMark="CREATE TABLE IF NOT EXISTS BOOKMARK"+"("+
				"ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"BOOKID VARHCHAR(32),"+
				"INTRO VARHCHAR(32),"+
				"PAGE INTEGER,"+
				"TIME VARHCHAR(32),"+
				"READPROGRESS VARHCHAR(32) DEFAULT 0.0"+
				")";	
		
		// Services read rows with select * and take columns by position, so BOOKS columns 0 to 25
		// and BOOKMARK columns 0 to 5 must keep the order declared above.
		String[] sql=new String[]{bookTab,indexID,indexTitle,indexAuthor,bookMark};		
		
		return sql;
	}
	@Override
	protected String[] dropDBTables(){
		String dropBooks="DROP TABLE IF EXISTS BOOKS";		
		String dropBookMark="DROP TABLE IF EXISTS BOOKMARK";		
		
		
		// IF EXISTS lets each drop succeed even when its table is missing, which keeps the shared
		// transaction from rolling back.
		String[] sql=new String[]{dropBooks,dropBookMark};		
		
		return sql;
	}
	
	@Override
	protected String getDatabaseName() {
		return databaseName;
	}

	@Override
	protected int getDatabaseVersion() {
		return databaseVersion;
	}

	@Override
	protected String getTag() {
		return tag;
	}	
	
	public void execSQL(String sql,Object[] bindArgs){
		open(context);
		mDb.execSQL(sql, bindArgs);
		close();
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs){
		open(context);
		return mDb.rawQuery(sql, selectionArgs);
	}
	
	public  Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy){
		open(context);
		return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	
}
