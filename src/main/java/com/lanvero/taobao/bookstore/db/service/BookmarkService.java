/*
 * Stores Bookmark objects in the BOOKMARK table through TaobaoBookStoreDatabaseHelper, following
 * the same pattern as BookService. Writes go through execSQL, and reads walk a rawQuery cursor and
 * then close the cursor and the helper. Rows become Bookmarks by column position 0 to 5: ID,
 * BOOKID, INTRO, PAGE, TIME, READPROGRESS. Its methods are not synchronized. add calls several of
 * the other methods in turn, and each of them opens and closes the database on its own.
 */
package com.lanvero.taobao.bookstore.db.service;

import android.content.Context;
import android.database.Cursor;

import com.lanvero.taobao.bookstore.db.TaobaoBookStoreDatabaseHelper;
import com.lanvero.taobao.bookstore.domain.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkService implements BaseService<Bookmark> {
    private TaobaoBookStoreDatabaseHelper mHelper;

    public BookmarkService(Context context) {
        mHelper = new TaobaoBookStoreDatabaseHelper(context);
    }

    @Override
    public void delete(Integer id) {
        String sql = "delete from bookmark where id=?";
        Object[] bindArgs = {id};

        mHelper.execSQL(sql, bindArgs);
    }

    public void delete(Integer bookId, Integer page) {
        // Removes every bookmark of that book on that page, which can be more than one row.
        String sql = "delete from bookmark where bookid=? and page=?";
        Object[] bindArgs = {bookId, page};

        mHelper.execSQL(sql, bindArgs);
    }

    public void deleteByBookId(Integer bookid) {
        String sql = "delete from bookmark where bookid=?";
        Object[] bindArgs = {bookid};

        mHelper.execSQL(sql, bindArgs);
    }

    @Override
    public Bookmark find(Integer bookId) {
        // Matches BOOKID rather than the row ID, returning the book's first bookmark, or null when
        // the book has none.
        String sql = "select * from bookmark where bookid=?";
        String[] selectionArgs = {"" + bookId};

        Cursor cursor = mHelper.rawQuery(sql, selectionArgs);

        Bookmark bookmark = null;
        while (cursor.moveToFirst()) {
            bookmark = new Bookmark(cursor.getInt(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));
            break;
        }
        cursor.close();
        mHelper.close();

        return bookmark;

    }

    @Override
    public int getCount() {
        String sql = "select count(*) from bookmark";
        Cursor cursor = mHelper.rawQuery(sql, null);

        int count = 0;

        while (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        mHelper.close();

        return count;
    }

    public int getCountByBookId(Integer bookId) {
        String sql = "select count(*) from bookmark where bookid=?";
        String[] selectionArgs = {"" + bookId};

        Cursor cursor = mHelper.rawQuery(sql, selectionArgs);

        int count = 0;

        while (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        mHelper.close();

        return count;
    }

    public List<Bookmark> getData(Integer bookId, String order) {
        // order is an ORDER BY clause such as "time asc"; SQL cannot bind it as a parameter
        String sql = "select * from bookmark where bookid=? order by " + order;
        String[] selectionArgs = {"" + bookId};

        Cursor cursor = mHelper.rawQuery(sql, selectionArgs);

        List<Bookmark> list = new ArrayList<Bookmark>();

        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(cursor.getInt(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));
            list.add(bookmark);
        }
        cursor.close();
        mHelper.close();

        return list;
    }

    @Override
    public List<Bookmark> getData(long startIndex, long maxCount, String order) {
        // In SQLite, LIMIT a,b skips a rows and returns up to b. For example, startIndex 20 and
        // maxCount 10 give the 21st to 30th rows in the given order.
        String sql = "select * from bookmark order by " + order + " limit ?,? ";
        String[] selectionArgs = {String.valueOf(startIndex), String.valueOf(maxCount)};

        Cursor cursor = mHelper.rawQuery(sql, selectionArgs);

        List<Bookmark> list = new ArrayList<Bookmark>();

        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(cursor.getInt(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));

            list.add(bookmark);
        }
        cursor.close();
        mHelper.close();

        return list;
    }

    @Override
    public void save(Bookmark obj) {
        // ID is omitted so that AUTOINCREMENT assigns it.
        String sql = "insert into bookmark(bookid,intro,page,time,readprogress) values(?,?,?,?,?)";
        Object[] bindArgs = {obj.getBookId(), obj.getIntro(), obj.getPage(), obj.getTime(), obj.getReadProgress()};
        mHelper.execSQL(sql, bindArgs);
    }

    @Override
    public void update(Bookmark obj) {
        // Rewrites all five data columns of the row whose ID is obj.getId().
        String sql = "update bookmark set bookid=?,intro=?,page=?,time=?,readprogress=? where id=?";
        Object[] bindArgs = {obj.getBookId(), obj.getIntro(), obj.getPage(), obj.getTime(), obj.getReadProgress(), obj.getId()};

        mHelper.execSQL(sql, bindArgs);
    }

    public List<Bookmark> getDataByBookId(Integer bookId) {
        // There is no ORDER BY, so the list follows whatever order SQLite returns.
        String sql = "select * from bookmark where bookid=?";
        String[] selectionArgs = {String.valueOf(bookId)};

        Cursor cursor = mHelper.rawQuery(sql, selectionArgs);

        List<Bookmark> list = new ArrayList<Bookmark>();

        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(cursor.getInt(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));
            list.add(bookmark);
        }
        cursor.close();
        mHelper.close();

        return list;
    }

    /**
     * Works as a toggle. When obj's page of the book has no bookmark yet, obj is saved (the
     * book's oldest bookmark gives way when it has ten) and true is returned. When it has one,
     * that page's bookmark is deleted and false is returned.
     */
    public boolean add(Bookmark obj) {
        //判断是否存在于书签表中
        boolean added = false;
        // Becomes true when any stored bookmark of the book is on obj's page. The loop runs over
        // all of them without stopping early.
        boolean onPage = false;
        for (Bookmark bookmark : getDataByBookId(obj.getBookId())) {
            onPage = onPage || bookmark.getPage().equals(obj.getPage());
        }
        if (!onPage) {
            // With 9 bookmarks stored, saving makes 10. With 10 or more already stored, the else
            // branch removes one first, so the count does not grow.
            if (getCountByBookId(obj.getBookId()) < 10) {
                save(obj);
                added = true;
            } else {
                // TIME is text, so the oldest bookmark is the one with the smallest TIME in text
                // order. The list cannot be empty here because the count just read was at least
                // 10.
                delete(getData(obj.getBookId(), "time asc").get(0).getId());
                save(obj);
                added = true;
            }
        } else {
            // Deleting by book and page also clears any duplicates on that page, and nothing is
            // saved in this case.
            delete(obj.getBookId(), obj.getPage());
            added = false;
        }

        return added;
    }
}
