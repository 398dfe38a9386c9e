/*
 * Shared test steps that drive the app's screens, each returning the next activity, intent or
 * dialog so a test can carry on from there. login and nextStarted poll through Host.waitUntil with
 * a limit of 10000, because the login request and the buy check answer in the background. dialog()
 * leaves out progress dialogs, so those waits end only on a real answer.
 */
package com.lanvero.taobao.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.activity.homepage.BookInfoActivity;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the account, settings, order and buying tests share: what a user opens, types and taps. */
final class BuySteps {

	private BuySteps() {
	}

	/** The settings screen, opened by the home page's settings button. */
	static Activity settings() {
		MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The settings button belongs to the tab's current activity, not to MainActivity itself,
		// so it is looked up there.
		main.getCurrentActivity().findViewById(R.id.titlebar_btn_right).performClick();
		return Host.next();
	}

	/** Logs in on the account screen opened from the home page's Account menu. */
	static void login(String name, String password) {
		login(Host.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)), name, password);
	}

	/** Types name and password into the login form and taps login; waits until it closes or answers. */
	static void login(Activity account, String name, String password) {
		((EditText) account.findViewById(R.id.account_name)).setText(name);
		((EditText) account.findViewById(R.id.account_pwd)).setText(password);
		account.findViewById(R.id.titlebar_btn_right).performClick();
		// The waitUntil result is ignored, so a login that neither closes nor answers simply
		// returns when the limit runs out.
		Host.waitUntil(() -> account.isFinishing() || dialog() != null, 10000);
	}

	/** The dialog shown last, unless it is a progress dialog. */
	static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog subclass, so without this check the waits would end
		// while the request is still running.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	/** Hands the result a finished activity set to the activity that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Opens the book page as the reader's trial-end dialog does, asking to buy the book. */
	static Activity askToBuy(long itemId) {
		TaohuaBookBean bean = new TaohuaBookBean();
		bean.setItemId(itemId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book_item", bean);
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtras(bundle)
				.putExtra("dobuy", 999));
	}

	/** The next activity the app asks for, waiting for background work; null if none comes. */
	static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep what it polled. Each poll takes the next
		// started activity off the queue, so the intent that ends the wait is returned rather than
		// lost.
		Host.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				10000);
		return next[0];
	}
}
