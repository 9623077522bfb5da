// Stands in for the app's server (URLs.BaseURL + "/mates.php"), which does not exist here: a small
// working replacement. Users, posts, comments and pictures are kept in memory from the calls it
// is given; topics, topic items and the update record come from a data file, stubs/server/data.json
// unless -Dmates.data names another. Start it (see README): mvn -q compile exec:java -Dmates.port=8080
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatesServer implements HttpHandler {

	private static final int PAGE = 10;
	private static final String LATIN1 = "ISO-8859-1";

	private final JSONObject data;
	private final List<String[]> users = new ArrayList<String[]>();
	// posts of the feed (with a type) and of topic items (with an itemid) share one id space,
	// since the app dismisses both with the same call
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private final Map<Integer, JSONArray> comments = new HashMap<Integer, JSONArray>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	public MatesServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
	}

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("mates.port", 8080)), 0);
		http.createContext("/", new MatesServer(new File(System.getProperty("mates.data", "stubs/server/data.json"))));
		http.start();
		System.out.println("mates server on http:/" + http.getAddress());
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				body = pictures.get(exchange.getRequestURI().getPath().substring(1));
				if (body == null) {
					status = 404;
					body = new byte[0];
				} else {
					exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
				}
			} else {
				Map<String, byte[]> form = readForm(exchange);
				body = answer(new JSONObject(new String(form.get("msg"), "UTF-8")), form).toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public synchronized JSONObject answer(JSONObject msg, Map<String, byte[]> files) throws JSONException {
		String func = msg.getString("Func");
		JSONObject in = msg.optJSONObject("data");
		JSONObject out = new JSONObject();
		if (func.equals("register")) {
			if (userId(in.getString("username"), null) > 0) {
				out.put("content", "exist");
			} else {
				users.add(new String[] { in.getString("username"), in.getString("password") });
				out.put("content", "success");
			}
		} else if (func.equals("login")) {
			int id = userId(in.getString("username"), in.getString("password"));
			JSONObject user = new JSONObject().put("id", id);
			if (id > 0)
				user.put("username", in.getString("username"));
			else
				user.put("info", "用户名或密码错误");
			out.put("contents", user);
		} else if (func.equals("getContents")) {
			out.put("contents", page("type", in.getInt("type"), in.getInt("pos")));
		} else if (func.equals("getZhuanTiContents")) {
			out.put("contents", page("itemid", in.getInt("itemid"), in.getInt("pos")));
		} else if (func.equals("shuang") || func.equals("zhuantishuang") || func.equals("noshuang")) {
			JSONObject post = post(in.getInt("id"));
			String count = func.equals("noshuang") ? "noshuang" : "shuang";
			if (post != null)
				post.put(count, post.getInt(count) + 1);
			out.put("contents", post != null ? "success" : "该内容不存在");
		} else if (func.equals("getComments") || func.equals("getZhuanTiComments")) {
			out.put("contents", comments(in.getInt("itemid")));
		} else if (func.equals("setComments") || func.equals("setZhuanTiComments")) {
			if (userId(in.getString("username"), in.getString("password")) < 0) {
				out.put("contents", "用户名或密码错误，请先登录");
			} else if (post(in.getInt("itemid")) == null) {
				out.put("contents", "该内容不存在");
			} else {
				comments(in.getInt("itemid")).put(new JSONObject().put("author", in.getString("username")).put("comment", in.getString("comment")));
				out.put("contents", "评论成功");
			}
		} else if (func.equals("setContents") || func.equals("setZhuanTiContents")) {
			if (userId(in.getString("username"), in.getString("password")) < 0) {
				out.put("contents", "用户名或密码错误，请先登录");
			} else {
				int id = posts.size() + 1;
				JSONObject post = new JSONObject().put("id", id).put("author", in.getString("username"))
						.put("content", in.getString("content")).put("shuang", 0).put("noshuang", 0)
						.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				if (func.equals("setContents"))
					post.put("type", in.getInt("type"));
				else
					post.put("itemid", in.getInt("itemid"));
				for (int i = 1; i <= 4; i++) {
					String path = "";
					if (files.containsKey("image" + i)) {
						path = "pictures/" + id + "_" + i + ".jpg";
						pictures.put(path, files.get("image" + i));
					}
					post.put("image" + i, path);
				}
				posts.add(post);
				out.put("contents", "发布成功");
			}
		} else if (func.equals("update")) {
			out = data.getJSONObject("update");
		} else if (func.equals("getzhuanti")) {
			out.put("contents", data.getJSONArray("zhuanti"));
		} else if (func.equals("getzhuantiitem")) {
			JSONArray all = data.getJSONArray("zhuantiitem");
			JSONArray items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("zhuanti") == in.getInt("zhuanti"))
					items.put(all.getJSONObject(i));
			}
			out.put("contents", items);
		} else {
			out.put("contents", "未知的请求：" + func);
		}
		return out;
	}

	// the user's id, from 1; -1 when no user has that name (and that password, when one is given)
	private int userId(String name, String password) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i)[0].equals(name) && (password == null || users.get(i)[1].equals(password)))
				return i + 1;
		}
		return -1;
	}

	private JSONObject post(int id) {
		return id > 0 && id <= posts.size() ? posts.get(id - 1) : null;
	}

	// posts whose key holds value, newest first, at most a page from pos
	private JSONArray page(String key, int value, int pos) {
		JSONArray page = new JSONArray();
		for (int i = posts.size() - 1; i >= 0 && page.length() < PAGE; i--) {
			if (posts.get(i).optInt(key, -1) == value && pos-- <= 0)
				page.put(posts.get(i));
		}
		return page;
	}

	private JSONArray comments(int itemid) {
		if (!comments.containsKey(itemid))
			comments.put(itemid, new JSONArray());
		return comments.get(itemid);
	}

	// the fields of a form, url-encoded or multipart (the pictures come as multipart files)
	private static Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		String body = bytes.toString(LATIN1);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> form = new HashMap<String, byte[]>();
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head > 0 && name.find() && name.start() < head)
					form.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(LATIN1));
			}
		} else {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes("UTF-8"));
			}
		}
		return form;
	}
}
