/*
 * Maps Book objects to rows of the BOOKS table through TaobaoBookStoreDatabaseHelper. Each write
 * binds its values and hands one statement to execSQL, which opens and closes the database around
 * it. Each read gets a cursor from rawQuery, turns rows into Books with createBook, then closes
 * the cursor and the helper. Every public method is synchronized on the instance, so calls on one
 * BookService run one at a time, while separate instances each hold their own helper.
 */
package com.lanvero.taobao.bookstore.db.service;

import android.content.Context;
import android.database.Cursor;

import com.lanvero.taobao.bookstore.db.TaobaoBookStoreDatabaseHelper;
import com.lanvero.taobao.bookstore.domain.Book;

import java.util.ArrayList;
import java.util.List;

public class BookService implements BaseService<Book>{
	private TaobaoBookStoreDatabaseHelper mHelper;
	public BookService(Context context){
		mHelper=new TaobaoBookStoreDatabaseHelper(context);
	}
	
	@Override
    public synchronized void	save(Book obj){//保存一本初始化过的book
		// ID is left out so that AUTOINCREMENT assigns it. The 25 placeholders match bindArgs one
		// to one, in the same order as the column list.
		String sql="insert into books(ITEMID ,DOCPAGES,LASTPAGES,TAOBAOUSERNAME,READPROGERSS,DOWNLOADPOSITION," +
				"LOCALSTATUS,FILENAME ,LASTREADTIME,PROBATIONTYPE,SERIAL,TITLE ,AUTHOR,SIZE ," +
				"DESCRIPTION,FAVORITE,FILETYPE,LEAFCATEID,LEAFCATENAME,PICURL ,PRICE,PUBLISHDATE,PUBLISHER ," +
				"SUFFIX,DOWNLOADURL) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs={obj.getItemId(),obj.getDocPages(),obj.getLastPage(),obj.getTaobaoUserName(),
				obj.getReadProgerss(),obj.getDownloadPosition(),obj.getLocalStatus(),obj.getFileName(),
				obj.getLastReadTime(),obj.getProbationType(),obj.getSerial(),obj.getTitle(),obj.getAuthor(),
				obj.getSize(),obj.getDescription(),obj.getFavorite(),
				obj.getFileType(),obj.getLeafCateId(),obj.getLeafCateName(),
				obj.getPicUrl(),obj.getPrice(),obj.getPublishDate(),obj.getPublisher(),obj.getSuffix(),obj.getDownloadUrl()};
		mHelper.execSQL(sql, bindArgs);
	}

	@Override
    public synchronized void	update(Book book){//更新一本已存在的book的非初始化字段
		// Only these five columns change. The row is picked by book.getId(), and when no row has
		// that ID the statement changes nothing.
		String sql="update books set  FILENAME=? , SIZE=?  , FILETYPE=?  , SUFFIX=? , DOWNLOADURL=? where ID=?";
		Object[] bindArgs={book.getFileName(),book.getSize(),book.getFileType(),book.getSuffix(),
				book.getDownloadUrl(),book.getId()};
		mHelper.execSQL(sql, bindArgs);
	}
	@Override
    public synchronized void	delete(Integer id){
		String sql="delete from books where id=?";
		Object[] bindArgs={id};
		mHelper.execSQL(sql, bindArgs);
	}
	@Override
    public synchronized Book	find(Integer id){
		String sql="select * from books where id=?";
		// The id is bound as text, so a null id becomes the string "null".
		String[] selectionArgs={""+id};
		
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		Book book=null;
		// moveToFirst is false on an empty result, so null is returned. Otherwise only the first
		// row is read, and break ends the loop.
		while(cursor.moveToFirst()){
			book=createBook(cursor);
			break;
		}
		cursor.close();
		mHelper.close();
		
		return book;
		
	}
	
	public synchronized Book	findByItemID(String item_id){
		// ITEMID has a plain, non-unique index, so several rows can match, and the first row the
		// query returns is used.
		String sql="select * from books where ITEMID=?";
		String[] selectionArgs={item_id};
		
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		Book book=null;
		while(cursor.moveToFirst()){
			book=createBook(cursor);
			break;
		}
		cursor.close();
		mHelper.close();
		
		return book;
		
	}
	
	@Override
    public synchronized int	getCount(){
		String sql="select count(*) from books";
		Cursor cursor=mHelper.rawQuery(sql, null); 
		
		int count=0;
		
		while(cursor.moveToFirst()){
			// count(*) always yields exactly one row, holding 0 for an empty table.
			count=cursor.getInt(0);
			break;
		}
		cursor.close();
		mHelper.close();
		
		return count;
	}
	
	@Override
    public synchronized List<Book> getData(long startIndex, long maxCount, String order){
		
		return getAllBooks();
	}
	
	public synchronized void	 modifyLocalStatus(String itemid ,Integer localStatus){
		// ITEMID is bound here as a String. The long overloads below work too because ITEMID has
		// TEXT affinity, so a bound 123 is compared as the text "123".
		String sql="update books set LOCALSTATUS=? where ITEMID=?";
		Object[] bindArgs={localStatus,itemid};
		
		mHelper.execSQL(sql, bindArgs);
	}
	public synchronized void	modifyLocalStatus(Integer id ,Integer localStatus){
		String sql="update books set LOCALSTATUS=? where ID=?";
		Object[] bindArgs={localStatus,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifySerialByItemId(long itemid ,long serial){
		String sql="update books set SERIAL =? where ITEMID=?";
		// SERIAL also has TEXT affinity, so the long is stored as text such as "42". The
		// serial-sorted queries below cast it back to a number.
		Object[] bindArgs={serial,itemid};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	modifySerialById(Integer id ,long serial){
		String sql="update books set SERIAL=? where ID=?";
		Object[] bindArgs={serial,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyDownloadPositionById(Integer id ,long downPosit){
		String sql="update books set DOWNLOADPOSITION=? where id=?";
		Object[] bindArgs={downPosit,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	modifyDownloadPositionByItemId(long itemid ,long downPosit){
		String sql="update books set DOWNLOADPOSITION=? where ITEMID=?";
		Object[] bindArgs={downPosit,itemid};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	modifyReadPorgressById(Integer id ,String readPro){
		String sql="update books set READPROGERSS=? where id=?";
		Object[] bindArgs={readPro,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyReadProgressByItemId(long itemid ,String readPro){
		String sql="update books set READPROGERSS=? where ITEMID=?";
		Object[] bindArgs={readPro,itemid};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyLastReadTimeByItemId(String lastReadTime ,long itemId){
		String sql="update books set LASTREADTIME=? where ITEMID=?";
		Object[] bindArgs={lastReadTime,itemId};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyLastReadTimeById(String lastReadTime ,Integer id){
		String sql="update books set LASTREADTIME=? where ID=?";
		Object[] bindArgs={lastReadTime,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyLastPageById(Integer lastpage ,Integer id){
		String sql="update books set LASTPAGES=? where ID=?";
		Object[] bindArgs={lastpage,id};
		
		mHelper.execSQL(sql, bindArgs);
	}
	
	public synchronized void	 modifyLastPageByItemId(Integer lastpage ,long itemid){
		String sql="update books set LASTPAGES=? where ITEMID=?";
		Object[] bindArgs={lastpage,itemid};
		
		mHelper.execSQL(sql, bindArgs);
	}

	public synchronized   List<Book>	 getAllBooks(){
		String sql="select * from books ";
		
		Cursor cursor=mHelper.rawQuery(sql, null); 
		
		List<Book> books=new ArrayList<Book>();
		// A new cursor sits before the first row, so moveToNext visits every row starting from the
		// first. An empty table gives an empty list.
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		cursor.close();
		mHelper.close();
		
		return books;		
	}
	public synchronized   List<Book>	 getAllBooksSortBySerial(){
		// SERIAL has TEXT affinity (its type contains CHAR), so it is cast to sort by number.
		String sql="select * from books order by CAST(SERIAL AS INTEGER) DESC";
		
		// A NULL SERIAL stays NULL after CAST, and SQLite sorts NULL below every number, so such
		// rows come last in this descending order. Text that is not a number casts to 0.
		Cursor cursor=mHelper.rawQuery(sql, null); 
		
		List<Book> books=new ArrayList<Book>();
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		cursor.close();
		mHelper.close();
		
		return books;		
	}
	
	public synchronized List<Book> getBooksSortByLastReadTime(int size){
		// size is appended into the LIMIT clause, and a negative value such as -1 means no limit
		// in SQLite. LASTREADTIME has TEXT affinity, so rows are ordered by text comparison.
		String sql="select * from books order by LASTREADTIME DESC  limit "+size;
		
		Cursor cursor=mHelper.rawQuery(sql, null); 
		
		List<Book> books=new ArrayList<Book>();
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		cursor.close();
		mHelper.close();
		
		return books;		
	}
	
	public synchronized   Book getBook(String itemId){		
		// Runs the same query as findByItemID and returns the first match, or null when there is
		// none.
		String sql="select * from books where ITEMID=?";
		String[] selectionArgs={itemId};
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		Book book=null;
		while(cursor.moveToFirst()){
			book=createBook(cursor);
			break;
		}
		
		cursor.close();
		mHelper.close();
		
		return book;
	}

	public synchronized   Book isExistBook(String filename,String fileType){		
		// Returns the first row whose FILENAME and FILETYPE both equal the arguments, or null when
		// no row does.
		String sql="select * from books where FILENAME=? and FILETYPE=?";
		String[] selectionArgs={filename,fileType};
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		Book book=null;
		while(cursor.moveToFirst()){
			book=createBook(cursor);
			break;
		}
		
		cursor.close();
		mHelper.close();
		
		return book;
	}

	public synchronized   List<Book>  getExternalBooks(){		
		String sql="select * from books where SUFFIX=? or SUFFIX=?";
		// Plain = compares case-sensitively, so a SUFFIX of ".PDF", or of "pdf" without the dot,
		// is not matched.
		String[] selectionArgs={".pdf",".epub"};
		
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		List<Book> books=new ArrayList<Book>();
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		
		cursor.close();
		mHelper.close();
		
		return books;
	}

	public synchronized   List<Book>  getDownBooks(){
		// Keeps rows whose LOCALSTATUS is exactly 3, highest SERIAL first.
		String sql="select * from books where LOCALSTATUS= 3 order by CAST(SERIAL AS INTEGER) DESC";
		
		// Rows with a NULL LOCALSTATUS do not satisfy = 3 and are left out.
		Cursor cursor=mHelper.rawQuery(sql, null); 
		
		List<Book> books=new ArrayList<Book>();
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		
		cursor.close();
		mHelper.close();
		
		return books;
	}

	public synchronized   List<Book>  getBooksBySort(String sort){
		// sort is compared with LEAFCATEID. Results are ordered by TITLE, with NULL titles first,
		// since SQLite sorts NULL lowest in ascending order.
		String sql="select * from books where LEAFCATEID=? order by TITLE";
		String[] selectionArgs={sort};
		
		Cursor cursor=mHelper.rawQuery(sql, selectionArgs); 
		
		List<Book> books=new ArrayList<Book>();
		while(cursor.moveToNext()){
			Book book=createBook(cursor);
			books.add(book);
		}
		
		cursor.close();
		mHelper.close();
		
		return books;
	}
	
	private synchronized Book createBook(Cursor cursor){
		
		// Reads columns by position, so indices 0 to 25 follow the BOOKS order from createDBTables
		// (0 is ID, 25 is DOWNLOADURL) and must line up with the parameters of the Book
		// constructor. A column added in the middle of the table would shift every later value.
		Book book=new Book(cursor.getInt(0),cursor.getLong(1),cursor.getLong(2),cursor.getLong(3),
				cursor.getString(4),cursor.getString(5),cursor.getLong(6),cursor.getInt(7),
				cursor.getString(8),cursor.getString(9),cursor.getInt(10),cursor.getLong(11),cursor.getString(12),
				cursor.getString(13),cursor.getLong(14),cursor.getString(15),Long.valueOf(cursor.getLong(16)),cursor.getString(17),
				Long.valueOf(cursor.getLong(18)),cursor.getString(19),cursor.getString(20),cursor.getString(21),cursor.getString(22),cursor.getString(23),
				cursor.getString(24),cursor.getString(25));
		
		return book;
	}


}
