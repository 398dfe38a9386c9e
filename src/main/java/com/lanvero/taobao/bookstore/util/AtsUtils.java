/*
 * Handles the remote book API and on-disk downloads. getPreViewUrl and getDownloadUrl send a
 * request through a new TaobaoHttpClient on each of up to three attempts and return the response
 * URL or null; the download variant adds the user's session and, on server error code "27", logs
 * in again and repeats itself. download streams a book URL into a ".dl" file, resuming at the
 * stored position. It records progress in the database and through the Handler, then moves the
 * file into the books directory and marks the book new. unzip extracts zip entries to temporary
 * files.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;
import android.os.Handler;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.download.service.TaobaoBookStoreDownloadService;
import com.lanvero.taobao.bookstore.exception.ApiException;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemresurlGetRequest;
import com.lanvero.taobao.bookstore.http.request.TaohuaPreviewurlGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemresurlGetResponse;
import com.lanvero.taobao.bookstore.http.response.TaohuaPreviewurlGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AtsUtils {

    private static final String tag = "AtsUtils";

    /**
     * download only streams when the response content type equals this string exactly, charset
     * included; any other type makes it return false.
     */
    private static final String CTYPE_MSDOWNLOAD = "application/x-msdownload;charset=UTF-8";
    private static final String CTYPE_ZIP = "application/zip";
    private static final String CTYPE_INFO_TEXT = "text/html;charset=GBK";
    /**
     * Attempts per URL request before giving up.
     */
    private static final int mTryTimes = 3;
    /**
     * Size in bytes of each read during download, and so the step between progress updates.
     */
    private static final int block = TaobaoBookStoreConstant.DOWN_BLOCK;

    /**
     * Not instantiable; all members are static.
     */
    private AtsUtils() {
    }

    public static String getPreViewUrl(long item_id, long position, String file_type) throws ApiException {
        Log.i(tag, "getPreViewUrl");
        int t = 0;
        String url = null;
        TaohuaPreviewurlGetRequest request = new TaohuaPreviewurlGetRequest();
        request.setFileType(file_type);
        request.setItemId(item_id);
        request.setPosition("" + position);
        TaohuaPreviewurlGetResponse taobaoResponse = new TaohuaPreviewurlGetResponse();
        // -111 matches no client code, so a first attempt whose call throws counts as failed; a
        // later throwing attempt keeps the previous attempt's code.
        int responseCode = -111;
        while (t < mTryTimes) {
            try {
                // 每次尝试用新的客户端：doTopApiPost 结束时会关闭客户端的连接管理器
                TaobaoHttpClient client = new TaobaoHttpClient();
                responseCode = client.doTopApiPost(request, taobaoResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Transport success ends the loop whether or not the API reports success; an API
            // failure returns null without retrying.
            if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
                Log.i(tag, "TaohuaPreviewurlGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
                if (taobaoResponse.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
                    url = taobaoResponse.getUrl();
                }
                break;
            } else if ((responseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) && (t == mTryTimes - 1)) {
                throw new ApiException("NETWORK EXCEPTION");
            }
            t++;
        }
        Log.i(tag, "url=" + url);
        return url;
    }

    /**
     * Same request and retry loop as getPreViewUrl, but sent with the user's session and with a
     * re-login path for an expired session.
     */
    public static String getDownloadUrl(long item_id, long position, String file_type, Context mContext)
            throws ApiException {

        Log.i(tag, "getDownloadUrl");
        int t = 0;
        String url = null;
        int responseCode = -111;
        // Read again on each recursive call, so a retry after autoLogin uses whatever user
        // AppSession holds then.
        TaobaoUser mUser = AppSession.getInstance().getUser(mContext);
        TaohuaItemresurlGetRequest request = new TaohuaItemresurlGetRequest();
        request.setFileType(file_type);
        request.setItemId(item_id);
        request.setPosition("" + position);
        request.setSession(mUser.getTopSession());
        TaohuaItemresurlGetResponse taobaoResponse = new TaohuaItemresurlGetResponse();
        while (t < mTryTimes) {
            try {
                // 每次尝试用新的客户端：doTopApiPost 结束时会关闭客户端的连接管理器
                TaobaoHttpClient client = new TaobaoHttpClient();
                responseCode = client.doTopApiPost(request, taobaoResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
                Log.i(tag, "TaohuaItemresurlGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
                if (taobaoResponse.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
                    url = taobaoResponse.getUrl();
                }
                break;
            } else if (taobaoResponse != null
                    && taobaoResponse.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR) {
                Log.i(tag, "session key invaild");
                // "27": session key invalid
                if (taobaoResponse.getServerErrCode() != null
                        && taobaoResponse.getServerErrCode().equals("27")) {
                    if (LoginUtil.autoLogin(mContext, mUser)) {// 自动登录成功后重新进行本次请求
                        // The recursion rebuilds the request and starts a fresh count of three
                        // attempts; it repeats as long as autoLogin succeeds and the server keeps
                        // answering "27".
                        return getDownloadUrl(item_id, position, file_type, mContext);
                    } else {
                        Log.i(tag, "autoLogin fail");
                        throw new ApiException("AUTO LOGIN FAIL !");
                    }
                }
            } else if ((responseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) && (t == mTryTimes - 1)) {
                throw new ApiException("NETWORK EXCEPTION");
            }
            t++;
        }
        Log.i(tag, "getDownloadUrl  url = " + url);
        return url;
    }

    /**
     * Returns true only after the whole body has been written and the book marked new; returns
     * false when the book, service, URL or file type is null, or when the content type does not
     * match.
     */
    public static boolean download(final Book book, final Handler mHandler, final BookService mBookService)
            throws IOException {
        if ((book != null) && (mBookService != null) && (book.getDownloadUrl() != null)
                && (book.getFileType() != null)) {
            String url = book.getDownloadUrl();
            Log.i(tag, "download  url = " + url);
            final String fileName = book.getFileName() + ".dl";
            final URL DownUrl = new URL(url);

            // Bytes already on disk from an earlier run; writing resumes at this offset.
            int startPos = (int) book.getDownloadPosition();
            HttpURLConnection conn = null;
            RandomAccessFile randomFile = null;
            try {
                conn = getConnection(DownUrl);
                final String ctype = conn.getContentType();
                if (CTYPE_MSDOWNLOAD.equals(ctype)) {

                    // Size is taken from Content-Length only while still unknown (0), and saved
                    // before streaming so the database holds it even if the download stops.
                    if (book.getSize() == 0) {
                        book.setSize(conn.getContentLength());
                    }
                    mBookService.update(book);

                    // The partial file keeps the ".dl" suffix in the download directory until the
                    // whole body has arrived.
                    File file = new File("/sdcard/TaobaoBookStore/download", fileName);
                    if (!file.exists())
                        file.createNewFile();
                    randomFile = new RandomAccessFile(file, "rw");

                    DataInputStream input = new DataInputStream(conn.getInputStream());
                    byte buffer[] = new byte[block];
                    int count;
                    // Places the file pointer at startPos, or at the end of the file if it is
                    // shorter, so new bytes follow the existing ones.
                    randomFile.skipBytes(startPos);

                    while ((count = input.read(buffer, 0, block)) > 0) {
                        randomFile.write(buffer, 0, count);
                        if (mHandler != null) {
                            // Progress is the file's length after each block, stored on the book
                            // and in the database; both happen only when a Handler is given.
                            long length = randomFile.length();
                            book.setDownloadPosition(length);
                            mBookService.modifyDownloadPositionById(book.getId(), length);
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    TaobaoBookStoreDownloadService.DOWNLOAD_HANDLER_UPDATE_DOWNLOAD_POSITION, book));
                        }
                    }

                    input.close();
                    randomFile.close();
                    // 下载完成后改文件名
                    file.renameTo(new File("/sdcard/TaobaoBookStore/books", book.getFileName()));
                    Log.d(tag, "dowload " + book.getTitle() + " success");
                    mBookService.modifyLocalStatus(book.getId(), TaobaoBookStoreConstant.BOOK_STATE_NEW);
                    book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_NEW);
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(TaobaoBookStoreDownloadService.DOWNLOAD_HANDLER_COMPLETEED, book));
                    }
                    return true;
                }
            } catch (IOException e) {
                throw e;
            } finally {
                // Runs on every exit; closing the RandomAccessFile again after the successful path
                // has no effect.
                if (randomFile != null)
                    randomFile.close();
                if (conn != null)
                    conn.disconnect();
            }

        }
        return false;
    }

    
    /**
     * Each non-directory entry is copied into its own temp file, in the order of entries(); entry
     * names and directories are not kept, so the list only holds contents.
     */
    public static List<File> unzip(File zip) throws IOException {
        List<File> files = new ArrayList<File>();
        ZipFile zipFile = new ZipFile(zip);
        for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            if (!entry.isDirectory()) {
                File temp = createTempFile("topats-file-");
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = zipFile.getInputStream(entry);
                    out = new FileOutputStream(temp);
                    copy(in, out);
                    files.add(temp);
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                }
            }

        }
        zipFile.close();
        return files;
    }

    private static File createTempFile(String prefix) throws IOException {
        // File.createTempFile adds its own random part, so calls within the same millisecond still
        // get distinct files; the suffix ends in ".txt".
        return File.createTempFile(prefix, System.currentTimeMillis() + ".txt");
    }

    private static HttpURLConnection getConnection(URL url) throws IOException {

        // GET with Accept for zip or html; the connect timeout is 1800000 ms, that is 30 minutes,
        // and no read timeout is set.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        conn.setRequestProperty("Accept", CTYPE_ZIP + ";text/html");

        conn.setConnectTimeout(1800000);

        return conn;
    }

    private static int copy(InputStream in, OutputStream out) throws IOException {
        long count = copyStream(in, out);
        // Counts above Integer.MAX_VALUE come back as -1 instead of a wrapped negative int.
        return (int) (count > Integer.MAX_VALUE ? -1 : count);
    }

    private static long copyStream(InputStream input, OutputStream output) throws IOException {

        // Copies in 1 KB chunks until read returns -1, writing only the n bytes actually read.
        byte[] buffer = new byte[1024];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Swallows close failures so that unzip's finally block still reaches the input stream after
     * the output stream fails to close.
     */
    private static void closeQuietly(OutputStream out) {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            // swallow
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
            // swallow
        }
    }

}
