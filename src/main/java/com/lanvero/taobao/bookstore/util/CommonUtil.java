/*
 * Gathers UI, device and storage helpers for the bookstore. The toast and shake helpers center a
 * short toast with a vertical offset. creatAlertDialog builds dialogs with a default icon and
 * default button labels; handleUnMounted uses it in single-button mode to close all activities and
 * services when external storage is missing. The device id helpers fall back to a random number,
 * and creatAppDir lays out the directory tree. getProgress turns a byte position into a
 * percentage, and deleteBook removes a book's files, database row and bookmarks unless it is
 * downloading.
 */
package com.lanvero.taobao.bookstore.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class CommonUtil {

    private static final String tag = "CommonUtil";

    /**
     * Shows msg as a short toast shifted vertically by marginToCenter from the center and plays
     * the shake animation on view at the same time.
     */
    public static void sharkView(Context context, View view, String msg, int marginToCenter) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, marginToCenter);
        toast.show();
        view.startAnimation(shake);
    }

    /**
     * Uses the default offset of 100, as showToast(Context, String) does.
     */
    public static void sharkView(Context context, View view, String msg) {
        sharkView(context, view, msg, 100);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, 100);
    }

    public static void showToast(Context context, String msg, int marginToCenter) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, marginToCenter);
        toast.show();
    }

    /**
     * A null icon falls back to the system alert icon, a null title or message is left unset, and
     * null button names use the dialog_ok and dialog_cancel strings; static synchronized, so calls
     * lock on the class.
     */
    public synchronized static AlertDialog creatAlertDialog(Context context, String title, String msg, Drawable icoDrable,
            boolean isCancelable, String positiveBtnName, String negativeBtnName,
            DialogInterface.OnClickListener positiveBtnL, DialogInterface.OnClickListener negativeBtnL, int type) {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(context);
        if (icoDrable != null) {
            popupBuilder.setIcon(icoDrable);
        } else {
            popupBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (title != null)
            popupBuilder.setTitle(title);
        if (msg != null)
            popupBuilder.setMessage(msg);
        popupBuilder.setCancelable(isCancelable);
        popupBuilder.setPositiveButton(positiveBtnName != null ? positiveBtnName : context
                .getString(R.string.dialog_ok), positiveBtnL);
        // type 1: dialog with a single button
        if (type != 1) {
            popupBuilder.setNegativeButton(negativeBtnName != null ? negativeBtnName : context
                    .getString(R.string.dialog_cancel), negativeBtnL);
        }
        return popupBuilder.create();
    }

    /**
     * A null or blank device id is replaced by a fresh random value, so on such devices each call
     * returns a different string.
     */
    public static String getLocalIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null || imei.trim().equals("")) {
            imei = getRandomIMEIorIMSI();
        }
        return imei;
    }

    public static String getLocalIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi == null || imsi.trim().equals("")) {
            imsi = getRandomIMEIorIMSI();
        }
        return imsi;
    }

    /**
     * Ten digits from a Random seeded with the current time, then the time in milliseconds from
     * its ninth digit on; a 13-digit time adds its last five digits, giving 15 digits.
     */
    public static String getRandomIMEIorIMSI() {
        long time = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        Random r = new Random(time);
        for (int i = 0; i < 10; i++) {
            sb.append(r.nextInt(10));
        }
        sb.append(String.valueOf(time).substring(8));
        return sb.toString();

    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns false and shows the blocking unmounted dialog when external storage is not mounted.
     */
    public static boolean checkSDCardMounted(Context context) {
        boolean result = true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handleUnMounted(context);
            result = false;
            Log.e(tag, "sdcard not support!");
        } else {
            Log.e(tag, "sdcard is support!");
        }
        return result;
    }

    public static void handleUnMounted(final Context context) {
        AlertDialog alertDialog = CommonUtil.creatAlertDialog(context, context.getString(R.string.dialog_title_info), context
                .getString(R.string.dialog_msg_unmounted), null, false, context.getString(R.string.dialog_btn_gotit),
                null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so this button is the only way out, and
                        // it closes all activities and services.
                        AppSession.closeAllActivities();
                        AppSession.closeAllServices();
                    }
                }, null, 1);
        alertDialog.show();
    }

    public static void creatAppDir() {
        File root = Environment.getExternalStorageDirectory();
        // Checks the external storage root but creates fixed paths under /sdcard/TaobaoBookStore;
        // mkdirs also makes missing parents, so books exists before books/tmp either way.
        if (root.exists()) {

            File bookDirectory = new File("/sdcard/TaobaoBookStore/books");
            if (!bookDirectory.exists()) {
                bookDirectory.mkdirs();
            }
            File booksTmpDirectory = new File("/sdcard/TaobaoBookStore/books/tmp");
            if (!booksTmpDirectory.exists()) {
                booksTmpDirectory.mkdirs();
            }
            File coversDirectory = new File("/sdcard/TaobaoBookStore/covers");
            if (!coversDirectory.exists()) {
                coversDirectory.mkdirs();
            }
            File downloadDirectory = new File("/sdcard/TaobaoBookStore/download");
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }
            File externalDirectory = new File("/sdcard/TaobaoBookStore/external");
            if (!externalDirectory.exists()) {
                externalDirectory.mkdirs();
            }
            File imgDirectory = new File("/sdcard/TaobaoBookStore/img");
            if (!imgDirectory.exists()) {
                imgDirectory.mkdirs();
            }
        } else {
            Log.e(tag, "sdcard not support!");
        }
    }

    /**
     * Percentage of pos in size, truncated: size 200 and pos 50 give (50/200)*100 = 25; an unknown
     * size (0 or less) or a pos beyond size gives the fixed value 80.
     */
    public static int getProgress(long size, long pos) {
        int pro;
        if (size <= 0 || size < pos) {
            pro = 80;
        } else {
            pro = (int) (((float) pos / (float) size) * 100);
        }
        return pro;
    }

    /**
     * Returns true when no book has this id, false when the book is downloading, and otherwise
     * whether the book file was deleted.
     */
    public static boolean deleteBook(Context mContext,int bookid, boolean isNotify) {
        BookService bookService = new BookService(mContext);
        Book book = bookService.find(bookid);
        if (book == null) {
            return true;
        } else {
            Log.i(tag, "delete book file and db ,itemid = " + book.getId());
            String bookPath = null;
            String coverPath = null;
            boolean deleted = true;
            if (book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING) {
                Log.i(tag, "the book is downloading,can't delete ,itemid = " + book.getId());
                if (isNotify) {
                    showToast(mContext, "图书下载中，无法删除");
                }
                return false;
            } else {
                // .pdf and .epub live in the external directory; .tbp and .tbe live in the books
                // directory with a cover named by the hash code of the picture URL; any other
                // suffix deletes no file.
                if (book.getSuffix().equals(".pdf") || book.getSuffix().equals(".epub"))
                    bookPath = "/sdcard/TaobaoBookStore/external/" + book.getFileName();
                else if (book.getSuffix().equals(".tbp") || book.getSuffix().equals(".tbe")) {
                    bookPath = "/sdcard/TaobaoBookStore/books/" + book.getFileName();
                	
                    String picurl = book.getPicUrl();
                    if (picurl != null) {
                        String coverName = String.valueOf(picurl.hashCode());
                        coverPath = "/sdcard/TaobaoBookStore/covers/" + coverName;
                    }
                }
                // Only the book file's result becomes the return value; a failed cover deletion is
                // ignored.
                if (bookPath != null) {
                    deleted = FileUtils.deleteFile(bookPath);
                }
                if (coverPath != null) {
                    FileUtils.deleteFile(coverPath);
                }
                // The database row and bookmarks are removed even when the file could not be
                // deleted.
                bookService.delete(book.getId());
                BookmarkService bookMarkService = new BookmarkService(mContext);
                bookMarkService.deleteByBookId(book.getId());

                if (isNotify) {
                    CommonUtil.showToast(mContext, "图书删除成功");
                }
            }
            return deleted;
        }

    }
}
