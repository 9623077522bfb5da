/*
 * Drives the topic screens under Robolectric against MatesServer: from topics to items to posts,
 * agreeing with and dismissing a post, a refresh that fails and is retried, and comments plus a
 * new post with a picture. Tests seed posts and comments directly with ask, which takes a Func
 * name and its data as MatesServer.answer expects. They then open screens and wait with waitFor
 * for the asynchronous answers. The post lists keep one row ahead of the posts, so the newest post
 * is row 1.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.mates.activity.AddZhuanTiContentActivity;
import com.ralroren.mates.activity.ZhuanTiActivity;
import com.ralroren.mates.activity.ZhuanTiCommentActivity;
import com.ralroren.mates.activity.ZhuanTiContentActivity;
import com.ralroren.mates.activity.ZhuanTiItemActivity;
import com.ralroren.mates.model.ZhuanTiItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import server.MatesServer;

public class TopicTest extends AppTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static JSONObject topicPost(int itemid) throws Exception {
		// getZhuanTiContents pages the posts newest first, so with pos 0 the first entry is the
		// latest post of that topic item.
		return ask("getZhuanTiContents", "{pos:0,itemid:" + itemid + "}").getJSONArray("contents").getJSONObject(0);
	}

	// the posts of topic item 1, opened as the items screen opens them
	private static ZhuanTiContentActivity item1() throws Exception {
		// getzhuantiitem keeps the data's items whose zhuanti equals the one asked for, so this is
		// the first item of topic 1.
		ZhuanTiItem item = new ZhuanTiItem(ask("getzhuantiitem", "{zhuanti:1}").getJSONArray("contents").getJSONObject(0));
		Intent intent = new Intent().putExtra("datas", item);
		return Robolectric.buildActivity(ZhuanTiContentActivity.class, intent).setup().get();
	}

	@Test
	public void topicsOpenTheirItemsAndTheirPosts() throws Exception {
		logIn();
		// The post goes to item 2, which the test later reaches as the cell at position 1 of the
		// first topic's grid.
		ask("setZhuanTiContents", "{username:'tester',password:'secret',itemid:2,content:'散伙饭吃哭了'}");
		ZhuanTiActivity topics = start(ZhuanTiActivity.class);
		ViewPager pager = topics.findViewById(R.id.viewpager);
		waitFor(() -> pager.getChildCount() == 2);
		View page = pager.getChildAt(0);
		assertEquals("毕业季", text(page, R.id.title));
		assertEquals("那些年的爽与衰", text(page, R.id.subtitle));
		page.performClick();

		ZhuanTiItemActivity items = follow(topics);
		assertEquals("毕业季", text(items.getWindow().getDecorView(), R.id.title));
		GridView grid = items.findViewById(R.id.gridview);
		waitFor(() -> grid.getCount() == 2);
		// getView builds the cell at position 1 so that its text can be read and the cell passed
		// to performItemClick.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("散伙饭", ((TextView) cell).getText().toString());
		grid.performItemClick(cell, 1, 1);

		ZhuanTiContentActivity contents = follow(items);
		assertEquals("散伙饭", text(contents.getWindow().getDecorView(), R.id.title));
		assertEquals("散伙饭吃哭了", text(row(rows(contents, 1), 1), R.id.textview));
	}

	@Test
	public void agreeCountsAndDismissRemovesTheRow() throws Exception {
		logIn();
		ask("setZhuanTiContents", "{username:'tester',password:'secret',itemid:1,content:'答辩被老师怼了'}");
		ask("setZhuanTiContents", "{username:'tester',password:'secret',itemid:1,content:'答辩一次就过了'}");
		// Two posts for item 1, served newest first: row 1 holds 答辩一次就过了 and row 2 holds the older
		// post.
		ListView list = rows(item1(), 2);
		// noshuang_btn raises the post's shuang count on the server, as topicPost shows. The row's
		// praise_btn text then shows the new count.
		row(list, 1).findViewById(R.id.noshuang_btn).performClick();
		waitFor(() -> text(row(list, 1), R.id.praise_btn).equals("1"));
		assertEquals(1, topicPost(1).getInt("shuang"));
		// agreed again, and refreshed before the answer: the answer marks no refreshed row
		row(list, 1).findViewById(R.id.noshuang_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		beforeTheServerAnswers(() -> drag(list, 10, 300));
		// With two posts the list holds four rows. Praise 2 comes from the server's count after
		// the refresh.
		waitFor(() -> list.getCount() == 4 && text(row(list, 1), R.id.praise_btn).equals("2"));

		// shuang_btn raises noshuang on the server and removes the row. Three rows remain, and the
		// older post moves up to row 1.
		row(list, 1).findViewById(R.id.shuang_btn).performClick();
		waitFor(() -> topicPost(1).getInt("noshuang") == 1);
		assertEquals(3, list.getCount());
		assertEquals("答辩被老师怼了", text(row(list, 1), R.id.textview));
	}

	@Test
	public void failedRefreshCanBeTriedAgain() throws Exception {
		logIn();
		ask("setZhuanTiContents", "{username:'tester',password:'secret',itemid:1,content:'答辩一次就过了'}");
		ListView list = rows(item1(), 1);
		// Kept in a local so that it can be put back after failing() replaces the server.
		MatesServer working = server;
		failing();
		drag(list, 10, 300);
		// After the failed refresh, row 0 returns to 下拉刷新, which means the list can be dragged
		// again.
		waitFor(() -> ((TextView) row(list, 0)).getText().toString().equals("下拉刷新"));
		server = working;
		drag(list, 10, 300);
		// One post gives three rows, just as two posts gave four in the test above.
		waitFor(() -> list.getCount() == 3);
	}

	@Test
	public void commentsAndANewTopicPost() throws Exception {
		logIn();
		ask("setZhuanTiContents", "{username:'tester',password:'secret',itemid:1,content:'答辩一次就过了'}");
		// MatesServer keys comments by the itemid it is given and accepts one only when a post
		// with that id exists. So this itemid names a post id, not a topic item.
		ask("setZhuanTiComments", "{username:'tester',password:'secret',itemid:1,comment:'厉害'}");
		ZhuanTiContentActivity contents = item1();
		row(rows(contents, 1), 1).findViewById(R.id.more_btn).performClick();
		ZhuanTiCommentActivity comments = follow(contents);
		comment(comments, "tester : 厉害", "同喜");
		// Two comments: the one seeded above and the one sent from the comments screen.
		assertEquals(2, ask("getZhuanTiComments", "{itemid:1}").getJSONArray("contents").length());

		contents.findViewById(R.id.addcontent).performClick();
		AddZhuanTiContentActivity add = follow(contents);
		AddContentTest.pickFromGallery(add, R.id.image1, "src/main/assets/logo.png");
		((EditText) add.findViewById(R.id.content)).setText("我也答辩完了啊");
		add.findViewById(R.id.certain_btn).performClick();
		waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我也答辩完了啊", topicPost(1).getString("content"));
		// The server sets a pictures/ path for image1 only when the form carried an image1 file. A
		// non-empty value therefore shows that the picked image arrived as a multipart file.
		assertNotEquals("", topicPost(1).getString("image1"));
	}
}
