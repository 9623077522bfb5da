/*
 * Every test class extends this base: startServer runs before each test, and the static helpers
 * then put data on the server directly (ask, logIn, post), drive screens (start, follow, drag,
 * comment) and wait for the asynchronous answers (waitFor, rows). The HTTP server, the thread pool
 * and the request list live for the whole JVM, while the MatesServer behind them is swapped for
 * each test or by serve and failing. Robolectric's main looper is paused, so answers reach the
 * screens only when a helper idles it, which is why every wait goes through waitFor.
 */
package com.ralroren.mates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.MatesServer;

/**
 * Runs the app under Robolectric against the stubs/ server, started once on a free port of this
 * machine (the app reads it from mates.url) and given a fresh state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Made once; its handler reads the server field on every request, so replacing server takes
	 * effect at once.
	 */
	private static HttpServer http;
	protected static MatesServer server;
	// async-http 1.4.4 holds each answer's handler only weakly; while a test holds the main looper,
	// a garbage collection could drop an answer, so the requests (and their handlers) are kept here
	private static final List<Runnable> requests = new ArrayList<Runnable>();
	/**
	 * Ten fixed threads with an unbounded queue; its task counts let beforeTheServerAnswers see
	 * when every submitted request has finished.
	 */
	private static ThreadPoolExecutor pool;

	@Before
	public void startServer() throws Exception {
		// Statics outlive a single test, so the port and the client's pool are set up only for the
		// first one.
		if (http == null) {
			// Port 0 lets the system pick a free port, and the real one is read back below.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> server.handle(exchange));
			http.start();
			// Published so that the app sends its requests to this server.
			System.setProperty("mates.url", "http://127.0.0.1:" + http.getAddress().getPort());
			// The app's shared client is reached through its private static field, and its pool is
			// replaced so every request passes through newTaskFor.
			AsyncHttpClient client = ReflectionHelpers.getStaticField(AppClient.class, "mHttpClient");
			pool = new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
				@Override
				protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
					// Holding each request keeps its handler reachable until the next test clears
					// the list.
					requests.add(request);
					return super.newTaskFor(request, value);
				}
			};
			client.setThreadPool(pool);
		}
		// Emptied for each test, so the list never holds more than one test's requests.
		requests.clear();
		// A fresh server from the stub data file, so no users or posts carry over from the
		// previous test.
		serve(new File("stubs/server/data.json"));
		// Static app state survives between tests, so the chosen kind is set back to 1.
		AppContext.type = 1;
	}

	protected static void serve(File data) throws Exception {
		server = new MatesServer(data);
	}

	// a server that answers every call with an error, as when the network fails
	protected static void failing() throws Exception {
		server = new MatesServer(new File("stubs/server/data.json")) {
			@Override
			public synchronized JSONObject answer(JSONObject msg, Map<String, byte[]> files) throws JSONException {
				throw new JSONException("网络不通");
			}
		};
	}

	// once the answers asked for so far have reached the main looper, the step runs and the screen
	// goes on for a while, with the server holding back its answers as a slow network would
	protected static void beforeTheServerAnswers(Runnable step) throws Exception {
		// Polls for up to 10 s until every submitted request has finished, so only the step's own
		// requests are held back.
		for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++)
			Thread.sleep(10);
		// Holding the server's monitor while the step runs and the looper idles for 100 ms keeps
		// the synchronized answer waiting, so those requests stay unanswered until the block ends.
		synchronized (server) {
			step.run();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	// the list dragged by a finger from one height to another; pulled down from its top, it refreshes
	protected static void drag(ListView list, int from, int to) {
		// The events go to the list directly, so PullRefreshListView's dispatchTouchEvent sees the
		// pull; x stays at 10 and only y moves.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
	}

	// the server's answers reach the paused main looper: idle it until done holds, 10 s at most
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 1000 rounds of a 10 ms sleep come to roughly 10 s of real time, and each round idles the
		// looper so that queued answers are delivered.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserted once more, so a timeout fails the test here rather than later.
		assertTrue(done.call());
	}

	protected static JSONObject ask(String func, String data) throws Exception {
		// The server is called directly, with no HTTP and no files; org.json accepts the unquoted
		// keys and single-quoted strings that callers write.
		return server.answer(new JSONObject("{Func:" + func + ", data:" + data + "}"), new HashMap<String, byte[]>());
	}

	// a registered user, stored as the login screen stores one
	protected static void logIn() throws Exception {
		// Only the server learns of the account; the AppContext fields are set by hand rather than
		// through the login screen.
		ask("register", "{username:'tester',password:'secret'}");
		AppContext.setUserInfo("{\"contents\":{\"id\":1,\"username\":\"tester\"}}");
		AppContext.setUserAccount("tester");
		AppContext.setUserPassword("secret");
	}

	// a post of the registered user, with the logo in each of the given picture slots
	protected static void post(int type, String content, String... slots) throws Exception {
		Map<String, byte[]> pictures = new HashMap<String, byte[]>();
		// Each slot name maps to the logo's bytes, as if uploaded under that field.
		for (String slot : slots)
			pictures.put(slot, Files.readAllBytes(new File("src/main/assets/logo.png").toPath()));
		// content is put between single quotes as it stands, so it must not contain one.
		server.answer(new JSONObject("{Func:setContents, data:{username:'tester',password:'secret',type:" + type
				+ ",content:'" + content + "'}}"), pictures);
	}

	protected static JSONObject newest(int type) throws Exception {
		// Position 0 of the first page of that kind; the tests rely on the server listing the
		// newest post first.
		return ask("getContents", "{pos:0,type:" + type + "}").getJSONArray("contents").getJSONObject(0);
	}

	// the screen's list, once it shows that many posts between its refresh header and its footer
	protected static ListView rows(Activity screen, int posts) throws Exception {
		ListView list = screen.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == posts + 2);
		return list;
	}

	// a comments screen lists the one comment there is, then saves a new one and closes
	protected static void comment(Activity comments, String listed, String comment) throws Exception {
		LinearLayout box = comments.findViewById(R.id.commentbox);
		// The comments load over HTTP, so the box is awaited until its single entry appears.
		waitFor(() -> box.getChildCount() == 1);
		assertEquals(listed, ((TextView) box.getChildAt(0)).getText().toString());
		((EditText) comments.findViewById(R.id.commenttext)).setText(comment);
		comments.findViewById(R.id.certain_btn).performClick();
		// The screen closes only after a successful save.
		waitFor(comments::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	// a row of the list as its adapter binds it (position 0 is the pull-to-refresh header)
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter bind a new view, so the row reflects the current
		// data even when it is off screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		// setup runs create, start, postCreate, resume and visible, leaving a fully shown screen.
		return Robolectric.buildActivity(screen).setup().get();
	}

	// the screen that the activity started last, started as the app would
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// Idles first, so that a start posted to the looper is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Built with the recorded intent, so the new screen sees the extras its caller put in.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
