/*
 * Drives the welcome, login and register screens against the stub server and checks where each
 * screen leads, what it toasts and what it stores in AppContext. Accounts are made straight on the
 * server through ask, while the screens are filled in through their EditText fields and buttons.
 * Each test starts from the fresh server state that AppTest sets up.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.mates.activity.HomeActivity;
import com.ralroren.mates.activity.LoginActivity;
import com.ralroren.mates.activity.RegisterActivity;
import com.ralroren.mates.activity.WellcomeActivity;
import com.ralroren.mates.app.AppContext;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String next(Activity screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next start.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void welcomeShowsVersionThenOpensLoginOrHome() throws Exception {
		WellcomeActivity welcome = start(WellcomeActivity.class);
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.versionname)).getText().toString());
		// idleFor advances the paused main looper's clock, which fires the welcome screen's
		// delayed jump without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(LoginActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());

		// With a user stored, the same screen goes to home instead.
		logIn();
		welcome = start(WellcomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(HomeActivity.class.getName(), next(welcome));
	}

	// tester, registered with the password secret, logs in with the given one
	private static LoginActivity logInWith(String password) throws Exception {
		ask("register", "{username:'tester',password:'secret'}");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "tester");
		type(login, R.id.password, password);
		// The login request goes over HTTP, so callers wait with waitFor before they check
		// anything.
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserAndOpensHome() throws Exception {
		LoginActivity login = logInWith("secret");
		// The screen closes only after a successful answer, so isFinishing shows that the answer
		// came.
		waitFor(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), next(login));
		assertEquals("tester", AppContext.getUserAccount());
		assertTrue(AppContext.getUserInfo().contains("tester"));
	}

	@Test
	public void wrongPasswordShowsTheServersText() throws Exception {
		logInWith("wrong1");
		// The toast carries the server's error text, and the stored user info stays empty, so a
		// failed login writes nothing.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppContext.getUserInfo());
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		// Only the password is left empty.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "tester");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号密码都不能为空哦~~", ShadowToast.getTextOfLatestToast());
		// The loading dialog would show if a request had been sent; its absence shows the check
		// stopped before any call.
		assertFalse(login.loading.isShowing());
	}

	@Test
	public void registerNewNameThenTakenName() throws Exception {
		// The same form is sent twice: the first registration succeeds, the second gets the
		// server's taken-name text, and the screen closes both times.
		for (String answer : new String[] { "注册成功！", "该用户名已经被占用" }) {
			RegisterActivity register = start(RegisterActivity.class);
			type(register, R.id.username, "tester");
			type(register, R.id.password, "secret");
			type(register, R.id.repassword, "secret");
			register.findViewById(R.id.reg_btn).performClick();
			waitFor(register::isFinishing);
			assertEquals(answer, ShadowToast.getTextOfLatestToast());
		}
		// Logging in as tester returns id 1, so only one account was made.
		assertEquals(1, ask("login", "{username:'tester',password:'secret'}").getJSONObject("contents").getInt("id"));
	}

	@Test
	public void shortNameOrUnequalPasswordsSendNothing() throws Exception {
		// A five-letter name, and two passwords that differ, each fail the screen's own check.
		String[][] forms = { { "short", "secret", "secret" }, { "tester", "secret", "secret2" } };
		for (String[] form : forms) {
			RegisterActivity register = start(RegisterActivity.class);
			type(register, R.id.username, form[0]);
			type(register, R.id.password, form[1]);
			type(register, R.id.repassword, form[2]);
			register.findViewById(R.id.reg_btn).performClick();
			assertEquals("请检查注册信息！", ShadowToast.getTextOfLatestToast());
			assertFalse(register.loading.isShowing());
		}
	}
}
