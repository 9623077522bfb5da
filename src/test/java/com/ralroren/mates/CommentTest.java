/*
 * Opens a post's comments from the home list's more button, then checks that the existing comment
 * is listed and a new one is saved, or that an empty one is refused before any request.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.ralroren.mates.activity.CommentActivity;
import com.ralroren.mates.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTest {

	@Test
	public void moreOpensTheCommentsAndANewOneIsSaved() throws Exception {
		logIn();
		post(1, "求评论求评论");
		// A first comment made on the server, so the screen has exactly one to list.
		ask("setComments", "{username:'tester',password:'secret',itemid:1,comment:'沙发'}");
		HomeActivity home = start(HomeActivity.class);
		row(rows(home, 1), 1).findViewById(R.id.more_btn).performClick();
		CommentActivity comments = follow(home);
		assertEquals("求评论求评论", ((TextView) comments.findViewById(R.id.textview)).getText().toString());
		comment(comments, "tester : 沙发", "板凳");
		// Saved after the first comment, so it sits at index 1.
		assertEquals("板凳", ask("getComments", "{itemid:1}").getJSONArray("contents").getJSONObject(1).getString("comment"));
	}

	@Test
	public void emptyCommentSendsNothing() throws Exception {
		logIn();
		post(1, "求评论求评论");
		HomeActivity home = start(HomeActivity.class);
		row(rows(home, 1), 1).findViewById(R.id.more_btn).performClick();
		CommentActivity comments = follow(home);
		// Waits for the first load to finish, so only the click can show the loading dialog
		// checked below.
		waitFor(() -> !comments.loading.isShowing());
		comments.findViewById(R.id.certain_btn).performClick();
		assertEquals("请输入您的评论...", ShadowToast.getTextOfLatestToast());
		assertFalse(comments.loading.isShowing());
	}
}
