/*
 * Drives the account pages against the stub server and checks the login that AppSession stores:
 * signing in from settings, refusing an empty field, showing the server's refusal, logging out
 * while keeping the name, and renewing an expired session during a purchase. Each test starts from
 * the empty app folder and the fresh server that AppTest sets up.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.BookPayActivity;
import com.lanvero.taobao.bookstore.activity.homepage.PhoneRegisterInfoActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the account — login, logout, the phone-registration page, auto-login after an invalid session. */
public class AccountTest extends AppTest {

	/**
	 * The application context that the assertions use to read AppSession's stored login.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginFromTheSettingsStoresTheSessionAndTheRowShowsTheName() {
		Activity settings = BuySteps.settings();
		settings.findViewById(R.id.setting_account_rl).performClick();
		Activity account = Host.next();
		// The registration row is checked first on the same account page, which then still serves
		// the login below.
		account.findViewById(R.id.account_registerByPhone_ll).performClick();
		assertTrue(Host.next() instanceof PhoneRegisterInfoActivity);

		BuySteps.login(account, "reader01", "abc123");
		// Hands the account page's result back to settings; the settings row checked last shows
		// the name only after that.
		BuySteps.returnResult(settings, account);

		TaobaoUser user = AppSession.getInstance().getUser(app);
		assertTrue(AppSession.getInstance().isLogin(app));
		assertEquals("reader01", user.getNick());
		assertNotNull(user.getTopSession());
		assertEquals("reader01", ((TextView) settings.findViewById(R.id.setting_my_account_tv)).getText().toString());
	}

	@Test
	public void anEmptyNameOrPasswordShakesThatField() {
		Activity account = BuySteps.settings();
		account.findViewById(R.id.setting_account_rl).performClick();
		account = Host.next();
		EditText name = account.findViewById(R.id.account_name);
		EditText password = account.findViewById(R.id.account_pwd);

		// With both fields empty only the name shakes, so validation stops at the first empty
		// field.
		account.findViewById(R.id.titlebar_btn_right).performClick();
		assertNotNull(name.getAnimation());
		assertNull(password.getAnimation());
		name.setText("reader01");
		account.findViewById(R.id.titlebar_btn_right).performClick();
		assertNotNull(password.getAnimation());
		// No login is stored after either refusal.
		assertFalse(AppSession.getInstance().isLogin(app));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		BuySteps.login("reader01", "wrong");

		assertEquals("密码错误", shadowOf(BuySteps.dialog()).getMessage().toString());
		assertFalse(AppSession.getInstance().isLogin(app));
	}

	@Test
	public void loggingOutKeepsTheNameForTheNextLogin() {
		BuySteps.login("reader01", "abc123");
		Activity settings = BuySteps.settings();
		settings.findViewById(R.id.setting_account_rl).performClick();
		Activity account = Host.next();
		assertEquals("reader01", ((TextView) account.findViewById(R.id.my_account_tv)).getText().toString());

		account.findViewById(R.id.account_logout_btn).performClick();
		BuySteps.returnResult(settings, account);
		assertFalse(AppSession.getInstance().isLogin(app));
		// Logout clears the settings row, yet the account form reopened below is still filled with
		// the name.
		assertEquals("", ((TextView) settings.findViewById(R.id.setting_my_account_tv)).getText().toString());
		settings.findViewById(R.id.setting_account_rl).performClick();
		account = Host.next();
		assertEquals("reader01", ((EditText) account.findViewById(R.id.account_name)).getText().toString());
	}

	@Test
	public void anInvalidSessionLeadsToAutoLoginAndARetry() {
		// A stored user whose top session the server refuses but whose token the stub server
		// issued for reader01, so the app has what it needs to log in again by itself.
		TaobaoUser user = new TaobaoUser();
		user.setName("reader01");
		user.setNick("reader01");
		user.setSid("old");
		user.setTopSession("expired");
		user.setToken(server.issueToken("reader01"));
		AppSession.getInstance().saveLoginData(app, user);

		BuySteps.askToBuy(20001);
		// The buy still reaches the pay page, the session is replaced, and the server counts one
		// order: the retry after the automatic login does not order twice.
		assertEquals(BookPayActivity.class.getName(), BuySteps.nextStarted().getComponent().getClassName());
		assertNotEquals("expired", AppSession.getInstance().getUser(app).getTopSession());
		assertEquals(1, server.orderCount());
	}
}
