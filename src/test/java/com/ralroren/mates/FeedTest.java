/*
 * Exercises the home screen's post list against the stub server: paging, pull to refresh,
 * switching tabs, voting on rows, the picture viewer, the back key and which picture pairs a row
 * shows. Posts are made straight on the server, then the screen is started, and each check waits
 * on the list's row count, which includes the refresh header and the footer as two extra rows.
 */
package com.ralroren.mates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.mates.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.MatesServer;

public class FeedTest extends AppTest {

	private static String text(ListView list, int position, int id) {
		// Binds a fresh row view at that position and reads one of its text fields.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTypesLoadsMoreAndRefreshes() throws Exception {
		logIn();
		// Eleven posts of kind 1 overflow a page of ten, and one post of kind 0 waits in the other
		// tab.
		for (int i = 1; i <= 11; i++)
			post(1, "第" + i + "件爽事");
		post(0, "一件衰事啊");
		HomeActivity home = start(HomeActivity.class);
		// Newest first, so the first page holds posts 11 down to 2.
		ListView list = rows(home, 10);
		assertEquals("第11件爽事", text(list, 1, R.id.textview));
		// Position 11 is the footer after ten posts; tapping it loads the page holding the last
		// post, giving 11 posts plus 2 rows.
		row(list, 11).performClick();
		waitFor(() -> list.getCount() == 13);
		assertEquals("第1件爽事", text(list, 11, R.id.textview));

		post(1, "刚刚的爽事啊");
		// A downward drag from the top refreshes, which reloads just the first page: ten posts,
		// count 12, with the new post on top.
		drag(list, 10, 300);
		waitFor(() -> list.getCount() == 12 && text(list, 1, R.id.textview).equals("刚刚的爽事啊"));

		// the other tab, scrolled before its answer
		beforeTheServerAnswers(() -> {
			home.findViewById(R.id.noshuang_btn).performClick();
			// The list is scrolled while the tab's request is held back, and the answer still
			// replaces the rows with the one kind-0 post.
			drag(list, 300, 10);
		});
		waitFor(() -> list.getCount() == 3);
		assertEquals("一件衰事啊", text(list, 1, R.id.textview));
	}

	@Test
	public void agreeCountsAndDismissRemovesTheRow() throws Exception {
		logIn();
		post(1, "第一件爽事啊");
		post(1, "第二件爽事啊");
		HomeActivity home = start(HomeActivity.class);
		ListView list = rows(home, 2);
		// The row's noshuang button adds one to the post's shuang count, which the praise button
		// then shows.
		row(list, 1).findViewById(R.id.noshuang_btn).performClick();
		waitFor(() -> text(list, 1, R.id.praise_btn).equals("1"));
		assertEquals(1, newest(1).getInt("shuang"));
		// agreed again, and the tab reloaded before the answer: the answer marks no reloaded row
		row(list, 1).findViewById(R.id.noshuang_btn).performClick();
		// Lets the second vote's request go out before the tab is reloaded.
		shadowOf(Looper.getMainLooper()).idle();
		beforeTheServerAnswers(() -> home.findViewById(R.id.shuang_btn).performClick());
		// Count 4 means both posts are listed again, and the reloaded row shows 2 from the
		// server's data.
		waitFor(() -> list.getCount() == 4 && text(list, 1, R.id.praise_btn).equals("2"));

		// The row's shuang button raises the post's noshuang count and drops the row from the
		// list, which leaves the older post at position 1.
		row(list, 1).findViewById(R.id.shuang_btn).performClick();
		waitFor(() -> newest(1).getInt("noshuang") == 1);
		assertEquals(3, list.getCount());
		assertEquals("第一件爽事啊", text(list, 1, R.id.textview));
	}

	@Test
	public void failedLoadMoreOrRefreshCanBeTriedAgain() throws Exception {
		logIn();
		for (int i = 1; i <= 10; i++)
			post(1, "第" + i + "件爽事");
		ListView list = rows(start(HomeActivity.class), 10);
		TextView header = (TextView) row(list, 0);
		TextView footer = (TextView) row(list, 11);
		// Kept so it can be put back after the failures.
		MatesServer working = server;
		failing();
		footer.performClick();
		// After the failed load the footer offers loading again, so noMore was not set.
		waitFor(() -> footer.getText().toString().equals("加载更多"));
		drag(list, 10, 300);
		// After the failed refresh the header is back to its resting text, so the refresh state
		// was cleared.
		waitFor(() -> header.getText().toString().equals("下拉刷新"));
		server = working;
		drag(list, 10, 300);
		// With the working server back, the same pull refreshes and all ten posts show.
		waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void pictureOpensTheViewerAtItsPage() throws Exception {
		logIn();
		post(1, "有图有真相啊", "image1", "image2");
		HomeActivity home = start(HomeActivity.class);
		ListView list = rows(home, 1);
		View viewer = home.findViewById(R.id.rel_ad_main);
		ViewPager pager = home.findViewById(R.id.vp_main);
		// Tapping the second picture opens the viewer at page 1 of the post's two pictures.
		row(list, 1).findViewById(R.id.image2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Tapping a page sends the handler the message that hides the viewer.
		pager.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, viewer.getVisibility());

		row(list, 1).findViewById(R.id.image1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, viewer.getVisibility());
		// Back closes the viewer first and leaves the screen open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, viewer.getVisibility());
		assertFalse(home.isFinishing());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only toasts; the second finishes the screen.
		assertEquals("再按一次退出爽吧", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void rowShowsOnlyThePairsThatHoldPictures() throws Exception {
		logIn();
		post(1, "只有第一张图", "image1");
		post(1, "只有第三张图", "image3");
		post(1, "一张图都没有");
		ListView list = rows(start(HomeActivity.class), 3);
		// Newest first: the post without pictures shows neither pair, the one with only the third
		// picture shows the second pair, and the one with only the first picture shows the first
		// pair.
		int[][] shown = { { View.GONE, View.GONE }, { View.GONE, View.VISIBLE }, { View.VISIBLE, View.GONE } };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i + 1);
			assertEquals(shown[i][0], row.findViewById(R.id.image1layout).getVisibility());
			assertEquals(shown[i][1], row.findViewById(R.id.image2layout).getVisibility());
		}
	}

	@Test
	public void fullPageAsksForMoreShortPageStops() throws Exception {
		logIn();
		for (int i = 1; i <= 10; i++)
			post(1, "第" + i + "件爽事");
		HomeActivity home = start(HomeActivity.class);
		// Exactly ten posts fill one page, so the list cannot yet know there are no more.
		TextView footer = (TextView) row(rows(home, 10), 11);
		footer.performClick();
		// The tap sent a request, so the loading dialog shows.
		assertTrue(home.loading.isShowing());
		// The next page is empty, so the footer says there are no more posts.
		waitFor(() -> footer.getText().toString().equals("没有更多了"));
		footer.performClick();
		// Now a footer tap sends nothing.
		assertFalse(home.loading.isShowing());
	}
}
