/*
 * Tests the book page opened from the novels list, and its comments, against the stub server's
 * fixed catalogue. Helpers open a row and wait for its details, open the comments and wait for
 * rows, and find the add-comment dialog by its text field. Liking and commenting while logged out
 * go through Shop.login first; an expired session is renewed before the comment goes out.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.activity.homepage.BookInfoActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.domain.TaohuaItemComment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Jobs 10 and 11: the book page and its comments. */
public class BookPageTest extends AppTest {

	/** Opens row n of the novels list on the book page and waits for its details. */
	private static BookInfoActivity open(Activity list, int row) {
		// Shop.tap returns the activity the row opened; both texts are waited for because the
		// details arrive after the page starts.
		BookInfoActivity book = (BookInfoActivity) Shop.tap(list.findViewById(R.id.commbooks_listview), row);
		Shop.waitFor(() -> Shop.text(book, R.id.bookinfo_title_tv).length() > 0
				&& Shop.text(book, R.id.bookinfo_down_btn).length() > 0);
		return book;
	}

	private static ListView comments(BookInfoActivity book) {
		// Clicking the comments button loads them; the wait ends once the list has any row.
		book.findViewById(R.id.bookinfo_comments_btn).performClick();
		ListView comments = book.findViewById(R.id.comments_listview);
		Shop.waitFor(() -> comments.getCount() > 0);
		return comments;
	}

	/** The add-comment dialog that the comment button opened last, or null. */
	private static Dialog commentDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so after several dialogs the latest one with the comment field
		// wins; other dialogs, such as alerts, lack that field.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(R.id.book_comment_data) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Writes a comment in the add dialog and sends it. */
	private static void write(String text) {
		// The dialog may appear only after a login, so it is waited for; it is looked up again on
		// each use rather than held.
		Shop.waitFor(() -> commentDialog() != null);
		((EditText) commentDialog().findViewById(R.id.book_comment_data)).setText(text);
		commentDialog().findViewById(R.id.book_comment_add_btn).performClick();
	}

	private static String firstComment(ListView comments) {
		// Null on an empty adapter, so a wait on it keeps polling instead of failing.
		return comments.getAdapter().isEmpty() ? null : ((TaohuaItemComment) comments.getAdapter().getItem(0)).getComment();
	}

	@Test
	public void bookPageShowsDetailsCoverDetailPageAndSimilarBooks() {
		Activity novels = Shop.novels(Shop.home());
		BookInfoActivity book = open(novels, 0);

		assertEquals("雨巷旧事", Shop.text(book, R.id.bookinfo_title_tv));
		assertEquals("林晚舟", Shop.text(book, R.id.bookinfo_author_tv));
		assertEquals("小说", Shop.text(book, R.id.bookinfo_leaf_cate_tv));
		// The like count as the stub server gives it for this book; the liking test expects 59
		// after one like.
		assertEquals("58", Shop.text(book, R.id.bookinfo_likenum_tv));
		assertEquals(book.getString(R.string.s_bookinfo_download_shidu), Shop.text(book, R.id.bookinfo_down_btn));
		Shop.waitFor(() -> ((ImageView) book.findViewById(R.id.homepage_bookinfo_cover_iv)).getDrawable() != null);

		book.findViewById(R.id.bookinfo_goto_detail_tv).performClick();
		Activity detail = Host.next();
		assertEquals("江南文艺出版社", Shop.text(detail, R.id.bookdetail_publisher));
		assertEquals("epub", Shop.text(detail, R.id.bookdetail_filetype));

		book.findViewById(R.id.bookinfo_like_more_btn).performClick();
		Activity similar = Host.next();
		ListView list = similar.findViewById(R.id.commbooks_listview);
		// Similar books: a full first page of 15, then one more after loading, and no load-more
		// row left.
		Shop.waitFor(() -> Shop.books(list) == 15);
		Shop.loadMore(list);
		assertEquals(16, Shop.books(list));
		assertFalse(Shop.hasMoreRow(list));
	}

	@Test
	public void downloadButtonNamesAFreeAndABoughtBook() {
		Activity novels = Shop.novels(Shop.home());
		BookInfoActivity free = open(novels, 1);
		assertEquals("灯塔守望者", Shop.text(free, R.id.bookinfo_title_tv));
		assertEquals(free.getString(R.string.s_bookinfo_download_free), Shop.text(free, R.id.bookinfo_down_btn));

		// Bought is set on the server after the login and the page is reopened, so its button
		// turns to the full download once the server's answer arrives.
		Shop.login(null);
		server.setBought("reader01", "20001", true);
		BookInfoActivity bought = open(novels, 0);
		Shop.waitFor(() -> Shop.text(bought, R.id.bookinfo_down_btn).equals(bought.getString(R.string.s_bookinfo_download_all)));
	}

	@Test
	public void commentsArePagedAndCommentingLogsInFirstAndRefusesAnEmptyText() {
		BookInfoActivity book = open(Shop.novels(Shop.home()), 0);
		ListView comments = comments(book);
		// One page of 15 is shown out of the 17 counted.
		assertEquals(15, comments.getCount());
		assertEquals("共有17条评论", Shop.text(book, R.id.comment_count_tv));

		// Commenting while logged out opens the login first; the add dialog follows it.
		book.findViewById(R.id.btn_comment).performClick();
		Shop.login(book);
		// A blank text is refused: the field shakes and nothing is sent.
		write(" ");
		assertNotNull(commentDialog().findViewById(R.id.book_comment_data).getAnimation());
		write("雨声写得真好");
		Shop.waitFor(() -> "雨声写得真好".equals(firstComment(comments)));
		// The new comment tops the list and the count goes from 17 to 18.
		assertEquals("共有18条评论", Shop.text(book, R.id.comment_count_tv));

		book.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
	}

	@Test
	public void likingLogsInFirstAndCountsOnceThroughALaterLogin() {
		Activity novels = Shop.novels(Shop.home());
		BookInfoActivity book = open(novels, 0);
		book.findViewById(R.id.btn_love).performClick();
		Shop.login(book);
		// Waits on the static flag that is set when the like succeeds.
		Shop.waitFor(() -> TaobaoBookStoreConstant.LIKE_SUCCESS);
		book.findViewById(R.id.btn_love).performClick();
		assertEquals("已经添加过喜欢了", ShadowToast.getTextOfLatestToast());
		// Logging out and in again must not let the like count twice.
		AppSession.getInstance().logout(book);
		Shop.login(null);
		Host.settle(1000);

		book.finish();
		// A cancelled result to the novels page, as after Back, refreshes the row's count from 58
		// to 59; the reopened page shows the same.
		shadowOf(novels).receiveResult(book.getIntent(), Activity.RESULT_CANCELED, null);
		ListView list = novels.findViewById(R.id.commbooks_listview);
		assertEquals(59, Shop.book(list, 0).getFavorite());
		assertEquals("59", Shop.text(open(novels, 0), R.id.bookinfo_likenum_tv));
	}

	@Test
	public void downloadAndShareWaitForTheBooksDetails() {
		Shop.login(null);
		// With this setting the page brings up a dialog instead of its details; after its negative
		// button the details are never loaded.
		System.setProperty(StubServer.SETTING, server.url() + "/down");
		TaohuaBookBean bean = new TaohuaBookBean();
		bean.setItemId(20001);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book_item", bean);
		// Only the item id is passed, so every detail must come from the server.
		Activity book = Host.start(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtras(bundle));
		Shop.waitFor(() -> BuySteps.dialog() != null);
		BuySteps.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Without details, download and share start nothing and leave the page open.
		book.findViewById(R.id.bookinfo_down_btn).performClick();
		book.findViewById(R.id.btn_share).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(book.isFinishing());
	}

	@Test
	public void anExpiredSessionLogsInAgainAndTheCommentIsSent() {
		Activity novels = Shop.novels(Shop.home());
		Shop.login(null);
		BookInfoActivity book = open(novels, 0);
		ListView comments = comments(book);
		TaobaoUser user = AppSession.getInstance().getUser(book);
		// The stored top session is made one the server rejects, so the comment below meets an
		// invalid session.
		user.setTopSession("expired");
		AppSession.getInstance().saveLoginData(book, user);

		book.findViewById(R.id.btn_comment).performClick();
		write("会话过期后再发");
		Shop.waitFor(() -> "会话过期后再发".equals(firstComment(comments)));
		assertNotEquals("expired", AppSession.getInstance().getUser(book).getTopSession());
	}
}
