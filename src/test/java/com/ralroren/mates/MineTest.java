/*
 * Drives the Mine screen and the screens it opens under Robolectric: login state and logout, the
 * update check against the server's update record, sharing, the about page and the image grid.
 * Each test builds activities through the AppTest helpers, then asserts on views, started intents,
 * dialogs and toasts. Answers from the server arrive asynchronously, so assertions that depend on
 * them wait with waitFor instead of checking at once.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralroren.mates.activity.AboutUsActivity;
import com.ralroren.mates.activity.GetImageActivity;
import com.ralroren.mates.activity.HomeActivity;
import com.ralroren.mates.activity.LoginActivity;
import com.ralroren.mates.activity.MineActivity;
import com.ralroren.mates.activity.ShareToFriendActivity;
import com.ralroren.mates.app.AppContext;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MineTest extends AppTest {

	@Test
	public void loginOfferedThenNameShownAndLogout() throws Exception {
		// setup() runs the activity through create, start and resume. The controller is kept so
		// that the test can pause and resume the same activity after logging in.
		ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = screen.get();
		// Before logIn, the login prompt shows and the logged-in panel fun_layout does not.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login_register).getVisibility());
		assertNotEquals(View.VISIBLE, mine.findViewById(R.id.fun_layout).getVisibility());
		mine.findViewById(R.id.login_register_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// Pausing and resuming is what makes the already created screen pick up the user who
		// logged in after it was built.
		screen.pause().resume();
		assertEquals("账号：tester", ((TextView) mine.findViewById(R.id.nick_name)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.fun_layout).getVisibility());
		// fun_btn logs out. The stored user info becomes the empty string and the screen finishes
		// itself.
		mine.findViewById(R.id.fun_btn).performClick();
		assertEquals("", AppContext.getUserInfo());
		assertTrue(mine.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedAndItsDownloadGoesToTheSystem() throws Exception {
		// Starts from the default data file and changes only the update record, so that topics and
		// topic items stay as the other tests see them.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
		// Version code 2 is what the home screen must treat as newer, since the test expects it to
		// offer the update. The url is what the web view and the download intent must then carry.
		data.getJSONObject("update").put("versioncode", 2).put("url", "http://127.0.0.1/mates-2.apk");
		File newer = File.createTempFile("mates", ".json");
		Files.write(newer.toPath(), data.toString().getBytes("UTF-8"));
		// MatesServer reads its data from a file, so the edited JSON goes to a temporary file. For
		// Func update it returns the data's update object itself as the reply, so versioncode and
		// url sit at the top level.
		serve(newer);

		HomeActivity home = start(HomeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本，是否更新？", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog posts work to the main looper. Idling it runs that work, so the
		// web view has loaded the apk URL before the next assertion.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The web view is read from the activity's field named webview by reflection, not looked
		// up by id.
		WebView webview = ReflectionHelpers.getField(home, "webview");
		assertEquals("http://127.0.0.1/mates-2.apk", shadowOf(webview).getLastLoadedUrl());
		// Fires the download listener as the web view would for an apk. The app hands the URL to
		// the system as an ACTION_VIEW intent and does not download the file itself.
		shadowOf(webview).getDownloadListener().onDownloadStart("http://127.0.0.1/mates-2.apk", "", "", "application/vnd.android.package-archive", 0);
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/mates-2.apk", download.getDataString());

		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.user_jcgx).performClick();
		// The Mine screen's user_jcgx item runs the same check. Waiting for a dialog other than
		// the first one proves that a new dialog was shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("有新的版本，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		// No serve call here, so the default data's update record applies, and the test expects it
		// not to be newer.
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.user_jcgx).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经是最新版本，不需要更新！", ShadowToast.getTextOfLatestToast());
		// Robolectric resets its shadow state between tests, so a dialog left from another test
		// cannot satisfy or spoil this check.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareToQQAndBySms() throws Exception {
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.user_tjhy).performClick();
		ShareToFriendActivity share = follow(mine);
		// The QQ button goes through Tencent.shareToQQ. That wraps an ACTION_SEND in a chooser
		// whose EXTRA_TEXT is the summary, a space and the targetUrl. So endsWith checks the
		// target URL and contains checks the summary.
		share.findViewById(R.id.share_to_qq).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("推荐你也装下"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.example/download/app/index.html"));

		// The SMS share opens the SMS app with an empty smsto: address and puts the message in the
		// sms_body extra.
		share.findViewById(R.id.share_to_sms).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));
	}

	@Test
	public void aboutPageAndImageGrid() throws Exception {
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.user_gywm).performClick();
		AboutUsActivity about = follow(mine);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
		// The shadow web view only records the URL it was given, so the next line checks
		// separately that the asset really exists.
		assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNotNull(about.getAssets().open("aboutus.html"));
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());

		GetImageActivity images = start(GetImageActivity.class);
		// The image grid must offer 16 entries.
		assertEquals(16, ((GridView) images.findViewById(R.id.gridview)).getCount());
		images.findViewById(R.id.back_btn).performClick();
		assertTrue(images.isFinishing());
	}
}
