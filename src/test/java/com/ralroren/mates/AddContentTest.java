/*
 * Covers the new-post screen: picking pictures into its slots, its rules for text and slots, and
 * the round trip of a post through the stub server until its pictures show in the home list or
 * come back as bytes. Pictures are fed in by answering the screen's ACTION_GET_CONTENT request
 * with a file URI or a content URI. Results are checked either through the home screen or straight
 * on the server.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.ralroren.mates.activity.AddContentActivity;
import com.ralroren.mates.activity.HomeActivity;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.utils.URLs;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddContentTest extends AppTest {

	// the picture that the ACTION_GET_CONTENT pick returns
	static void pick(Activity add, int slot, String file) {
		pick(add, slot, Uri.fromFile(new File(file).getAbsoluteFile()));
	}

	// the picture as a gallery returns it, under a content URI that has no file path
	static void pickFromGallery(Activity add, int slot, String file) throws Exception {
		// The slot's view id makes the URI unique per slot, and the shadow content resolver serves
		// the file's bytes under it, so the screen has to read the picture through a stream rather
		// than a path.
		Uri picture = Uri.parse("content://media/external/images/media/" + slot);
		shadowOf(add.getContentResolver()).registerInputStream(picture, new FileInputStream(file));
		pick(add, slot, picture);
	}

	private static void pick(Activity add, int slot, Uri picture) {
		add.findViewById(slot).performClick();
		// The click must have started a picker; receiveResult then delivers the chosen URI to
		// onActivityResult as the system would.
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	// a picture from the server, not the 8x8 placeholder shown while it loads
	static boolean loaded(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 8;
	}

	@Test
	public void postWithTwoPicturesIsListedUnderNoShuang() throws Exception {
		logIn();
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.addcontent).performClick();
		// The home screen's add button starts the new-post screen, which follow builds from that
		// intent.
		AddContentActivity add = follow(home);
		pick(add, R.id.image1, "src/main/assets/logo.png");
		pickFromGallery(add, R.id.image2, "src/main/res/drawable/dashshape.png");
		((EditText) add.findViewById(R.id.content)).setText("今天真是不爽啊");
		// Picks the post's kind, the one listed under the home screen's noshuang tab.
		add.findViewById(R.id.noshuang_btn).performClick();
		add.findViewById(R.id.certain_btn).performClick();
		waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.noshuang_btn).performClick();
		ListView list = home.findViewById(R.id.listview);
		// Three rows: the refresh header, this one post and the footer.
		waitFor(() -> list.getCount() == 3);
		View row = row(list, 1);
		ImageView first = row.findViewById(R.id.image1);
		ImageView second = row.findViewById(R.id.image2);
		// The pictures load from the server asynchronously, so both are awaited.
		waitFor(() -> loaded(first) && loaded(second));
		// Both pictures fill the first pair of slots, so the second pair's layout stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.image2layout).getVisibility());
	}

	@Test
	public void postedPictureComesBackThroughDownLoadPic() throws Exception {
		logIn();
		post(1, "有图有真相啊", "image1");
		// A one-element array, because the anonymous handler can only write through an effectively
		// final reference.
		byte[][] got = new byte[1][];
		// The post stores a path relative to the server root; joined to BaseURL, it gives the URL
		// the app itself fetches.
		AppClient.downLoadPic(URLs.BaseURL + "/" + newest(1).getString("image1"), new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] picture) {
				got[0] = picture;
			}
		});
		waitFor(() -> got[0] != null);
		// The downloaded bytes must equal the logo file exactly.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/logo.png").toPath()), got[0]);
	}

	@Test
	public void shortTextSendsNothing() throws Exception {
		AddContentActivity add = start(AddContentActivity.class);
		((EditText) add.findViewById(R.id.content)).setText("太短了");
		add.findViewById(R.id.certain_btn).performClick();
		assertEquals("最少要输入6个字", ShadowToast.getTextOfLatestToast());
		assertFalse(add.loading.isShowing());
	}

	@Test
	public void secondSlotOpensOnlyOnceTheFirstHoldsAPicture() throws Exception {
		AddContentActivity add = start(AddContentActivity.class);
		add.findViewById(R.id.image2).performClick();
		// Clicking the second slot while the first is empty starts nothing.
		assertNull(shadowOf(add).getNextStartedActivity());
		// Once the first slot holds a picture, the second opens the picker, which the helper
		// asserts.
		pick(add, R.id.image1, "src/main/assets/logo.png");
		pick(add, R.id.image2, "src/main/assets/logo.png");
	}
}
