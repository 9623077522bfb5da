/*
 * Shows one entry passed in the launching Intent under "datas" (user name, text and up to four
 * images in two rows), then fetches the comments on it and lets the user post a new one. onCreate
 * must bind the views through initViews and read the entry before anything else, because the image
 * checks, both requests and the send button all read obj and the view fields. loadComments and
 * setComments each post a JSON "msg" parameter to the URL from URLs, show the shared loading
 * dialog and dismiss it in onFinish. A reply to a posted comment closes the screen.
 */
package com.ralroren.mates.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ZhuanTiContent;
import com.ralroren.mates.utils.ImageUtil;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiCommentActivity extends BaseActivity {

	private Button back_btn, certain_btn;
	private EditText commentview;
	private LinearLayout commentbox;
	private TextView usernametv, textview;
	private LinearLayout image1layout, image2layout;
	private ImageView image1, image2, image3, image4;
	/**
	 * The entry shown here, and its id keys both requests; if the "datas" extra is missing,
	 * onCreate throws at the first getter call.
	 */
	private ZhuanTiContent obj;
	private ImageUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanticomment);
		initViews();
		obj = (ZhuanTiContent) getIntent().getSerializableExtra("datas");
		imageUtil = new ImageUtil(this, "mates/cache/images",
				R.drawable.tr, R.drawable.tr, 100, 100, 0);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		certain_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a comment of only spaces counts as empty and shows the prompt
				// instead of being sent.
				String comments = commentview.getText().toString().trim();
				if (comments.length() > 0) {
					setComments(comments);
				} else {
					Toast.makeText(ZhuanTiCommentActivity.this, "请输入您的评论...",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		usernametv.setText(obj.getUserName());
		textview.setText(obj.getContents());
		Log.d("mfkdwj", obj.getImage1());
		// BaseURL + "/" is treated as "no image" everywhere; the first row (images 1 and 2) opens
		// only when image1 differs from it, so an image2 alone never shows.
		if (!obj.getImage1().equals(URLs.BaseURL + "/")) {
			image1layout.setVisibility(View.VISIBLE);
			LayoutParams lp = image1.getLayoutParams();
			// Each tile is a square half of the screen width less 40dp; e.g. screenW 1080 at
			// density 3 gives 40dp = 120px, so (1080 - 120) / 2 = 480px per side.
			lp.width = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			lp.height = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			image1.setLayoutParams(lp);
			LayoutParams lp2 = image2.getLayoutParams();
			lp2.width = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			lp2.height = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			image2.setLayoutParams(lp2);
			if (!obj.getImage1().equals(URLs.BaseURL + "/")) {
				imageUtil.display(obj.getImage1(), image1);
			}else{
				image1.setBackgroundResource(R.drawable.tr);
				image1.setImageResource(R.drawable.tr);
			}
			// Image2 may still be empty inside an open row; its slot then gets the tr drawable but
			// keeps the size set above.
			if(!obj.getImage2().equals(URLs.BaseURL + "/")){
				imageUtil.display(obj.getImage2(),image2);
			}else{
				image2.setBackgroundResource(R.drawable.tr);
				image2.setImageResource(R.drawable.tr);
			}
		} else {
			image1layout.setVisibility(View.GONE);
		}
		// The second row follows the same rule, keyed on image3 alone.
		if (!obj.getImage3().equals(URLs.BaseURL + "/")) {
			image2layout.setVisibility(View.VISIBLE);
			LayoutParams lp = image3.getLayoutParams();
			lp.width = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			lp.height = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			image3.setLayoutParams(lp);
			LayoutParams lp2 = image4.getLayoutParams();
			lp2.width = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			lp2.height = (AppContext.screenW - dip2px(AppContext.mContext, 40)) / 2;
			image4.setLayoutParams(lp2);
			if (!obj.getImage3().equals(URLs.BaseURL + "/")) {
				imageUtil.display(obj.getImage3(), image3);
			}else{
				image3.setBackgroundResource(R.drawable.tr);
				image3.setImageResource(R.drawable.tr);
			}
			if(!obj.getImage4().equals(URLs.BaseURL + "/")){
				imageUtil.display(obj.getImage4(),image4);
			}else{
				image4.setBackgroundResource(R.drawable.tr);
				image4.setImageResource(R.drawable.tr);
			}
		} else {
			image2layout.setVisibility(View.GONE);
		}
		// Runs last, after obj is set, since the request reads obj.getId().
		loadComments();
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		commentview = (EditText) findViewById(R.id.commenttext);
		certain_btn = (Button) findViewById(R.id.certain_btn);
		commentbox = (LinearLayout) findViewById(R.id.commentbox);
		usernametv = (TextView) findViewById(R.id.username);
		textview = (TextView) findViewById(R.id.textview);
		image1layout = (LinearLayout) findViewById(R.id.image1layout);
		image2layout = (LinearLayout) findViewById(R.id.image2layout);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
	}

	/**
	 * Sends the comment with the account and password from AppContext; quote escapes the three
	 * strings, while itemid goes in as a bare number.
	 */
	private void setComments(String content) {
		loading.show();
		RequestParams rp = new RequestParams();
		// 评论内容需转义后再拼入 JSON
		rp.put("msg", "{\"Func\":\"setZhuanTiComments\", \"data\":{"
				+ "\"username\":" + JSONObject.quote(AppContext.getUserAccount()) + ","
				+ " \"password\":" + JSONObject.quote(AppContext.getUserPassword()) + ","
				+ " \"comment\":" + JSONObject.quote(content) + ","
				+ " \"itemid\":" + obj.getId() + "}}");
		AppClient.post(new URLs().getUrl(), rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// Drops a leading byte order mark U+FEFF, which JSONObject would otherwise
						// reject as the first character of the text.
						if (content != null && content.startsWith("\uFEFF")) {
							content = content.substring(1);
						}
						try {
							JSONObject jb = new JSONObject(content);
							// The reply's "contents" text is shown as is; the application context
							// lets the toast outlive the finish below.
							String info = jb.getString("contents");
							Toast.makeText(AppContext.mContext, info,
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Closes the screen whether or not the reply parsed; onFailure does not
						// finish, so after a network error the user stays and can send again.
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure, so the dialog is dismissed
						// either way.
						loading.dismiss();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	/**
	 * Appends one TextView per returned comment to commentbox, which is made visible only when the
	 * reply holds at least one. Rows are never cleared, and this is called only from onCreate, so
	 * the box is filled once.
	 */
	private void loadComments() {
		loading.show();
		RequestParams rp = new RequestParams();
		rp.put("msg", "{\"Func\":\"getZhuanTiComments\", \"data\":{"
				+ "\"username\":" + JSONObject.quote(AppContext.getUserAccount()) + ","
				+ " \"password\":" + JSONObject.quote(AppContext.getUserPassword()) + ","
				+ " \"itemid\":" + obj.getId() + "}}");
		AppClient.post(new URLs().getUrl(), rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.startsWith("\uFEFF")) {
							content = content.substring(1);
						}
						try {
							JSONObject jb = new JSONObject(content);
							JSONArray contents = jb.getJSONArray("contents");
							if (contents.length() > 0) {
								commentbox.setVisibility(View.VISIBLE);
							}
							for (int i = 0; i < contents.length(); i++) {
								// This local obj hides the entry field of the same name; inside
								// the loop it is the comment's JSON.
								JSONObject obj = contents.getJSONObject(i);
								TextView textview = new TextView(ZhuanTiCommentActivity.this);
								LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								textview.setTextColor(Color.GRAY);
								String author = obj.getString("author");
								String comment = " : " + obj.getString("comment");
								SpannableStringBuilder builder = new SpannableStringBuilder(author + comment);
								ForegroundColorSpan blue = new ForegroundColorSpan(Color.BLUE);
								// Only the author's characters turn blue; the rest stay gray. E.g.
								// author "abc" with comment "ok" gives "abc : ok" with the span
								// over [0, 3).
								builder.setSpan(blue, 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textview.setText(builder);
								commentbox.addView(textview, lp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loading.dismiss();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest; 13dp at density 1.5 gives 19.5 + 0.5 =
		// 20px.
		return (int) (dipValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding; 20px at density 1.5 gives 13.33 + 0.5, cast to
		// 13.
		return (int) (pxValue / scale + 0.5f);
	}

}
