/*
 * Shows one post received in the "datas" extra (its author, its text and up to four images in two
 * rows), lists its existing comments from the server, and sends a new comment. onCreate fills the
 * header from the DatasObject, sizes and loads the image rows, then calls loadComments.
 * setComments posts the typed text and closes the screen on success. Both network calls share the
 * inherited loading dialog and read a "contents" field from the JSON reply.
 */
package com.ralroren.mates.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralroren.mates.model.DatasObject;
import com.ralroren.mates.utils.ImageUtil;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity
{
	
	private LinearLayout commentbox;
	private Button back_btn,certain_btn;
	private EditText commentview;
	/**
	 * This is the post being commented on; its id is the itemid in both requests.
	 */
	private DatasObject obj;
	private TextView usernametv,textview;
	private LayoutInflater mInflater;
	private ImageView image1,image2,image3,image4;
	private LinearLayout image1layout,image2layout;
	private ImageUtil imageUtil;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initViews();

		mInflater = (LayoutInflater) CommentActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		obj = (DatasObject) getIntent().getSerializableExtra("datas");
		// Created before any display call below, which loads the remote images into the views.
		imageUtil = new ImageUtil(this,"mates/cache/images",R.drawable.tr,R.drawable.tr,100,100,0);
		
		back_btn.setOnClickListener
		(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {CommentActivity.this.finish();}});

		certain_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String comment = commentview.getText().toString().trim();
				
				// The text is trimmed first, so whitespace-only input counts as empty and only
				// shows a hint toast.
				if(comment.length()>0){
					setComments(comment);
				}else{
					Toast.makeText(CommentActivity.this, "请输入您的评论...", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		usernametv.setText(obj.getUserName());
		textview.setText(obj.getContents());
		
		Log.d("mfkdwj", obj.getImage1());
		
		// An image URL equal to URLs.BaseURL + "/" marks an empty slot. The first row is shown
		// only when image1 is present; image2 is sized with it and shows the transparent drawable
		// if it has no URL.
		if(!obj.getImage1().equals(URLs.BaseURL + "/")){
			image1layout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams l1 = image1.getLayoutParams();
			// Each image is a square half as wide as the screen width minus 40dip, e.g. screenW
			// 1080 at density 3 gives (1080 - 120) / 2 = 480 px.
			l1.width = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;
			l1.height = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;         
			image1.setLayoutParams(l1);
			
			ViewGroup.LayoutParams l2 = image2.getLayoutParams();
			l2.width = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;
			l2.height = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;         
			image2.setLayoutParams(l2);
			
			if(!obj.getImage1().equals(URLs.BaseURL + "/")){
				imageUtil.display(obj.getImage1(),image1);
			}else{
				image1.setBackgroundResource(R.drawable.tr);
				image1.setImageResource(R.drawable.tr);
			}
			if(!obj.getImage2().equals(URLs.BaseURL + "/")){
				imageUtil.display(obj.getImage2(),image2);
			}else{
				image2.setBackgroundResource(R.drawable.tr);
				image2.setImageResource(R.drawable.tr);
			}
			
		}else{
			image1layout.setVisibility(View.GONE);
		}
		
		// The second row depends only on image3; image4 falls back to the transparent drawable
		// when it has no URL.
		if(!obj.getImage3().equals(URLs.BaseURL + "/")){
			image2layout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams l3 = image3.getLayoutParams();
			l3.width = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;
			l3.height = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;         
			image3.setLayoutParams(l3);
			
			ViewGroup.LayoutParams l2 = image4.getLayoutParams();
			l2.width = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;
			l2.height = (AppContext.screenW-dip2px(AppContext.mContext, 40))/2;         
			image4.setLayoutParams(l2);
			
			if(!obj.getImage3().equals(URLs.BaseURL + "/")){
				imageUtil.display(obj.getImage3(),image3);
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
			
		}else{
			image2layout.setVisibility(View.GONE);
		}
		
		// This runs once per screen, so the rows added by loadComments are never duplicated.
		loadComments();

	}
	
	void initViews() 
	{
		back_btn = (Button)findViewById(R.id.back_btn);
		commentview = (EditText)findViewById(R.id.commenttext);
		certain_btn = (Button)findViewById(R.id.certain_btn);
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
	 * The server reply in "contents" is toasted and the screen closes; the new comment is not
	 * added to the visible list here.
	 */
	private void setComments(String comment)
	{
		loading.show();
		
		RequestParams params = new RequestParams();
		// The comment and credentials are escaped with JSONObject.quote, while the numeric id is
		// inserted unquoted.
		params.put("msg","{\"Func\":\"setComments\", \"data\":{\"username\":"+JSONObject.quote(AppContext.getUserAccount())+", \"password\":"+JSONObject.quote(AppContext.getUserPassword())+", \"comment\":"+JSONObject.quote(comment)+", \"itemid\":"+obj.getId()+"}}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, String response)
			{
				if (response!=null && response.startsWith("\ufeff")) response = response.substring(1);//去掉utf-8文件中出现的bom头
				try {
					JSONObject jsonObject = new JSONObject(response);
					response = jsonObject.getString("contents");
					Toast.makeText(AppContext.mContext, response, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closes after any successful response, including one whose body fails to parse.
				finish();
			}

			
			@Override
			public void onFinish() {
				super.onFinish();
				loading.dismiss();
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
			}
		});
		
	}
	
	/**
	 * Fetches the comments for obj and appends one TextView per entry to commentbox.
	 */
	private void loadComments()
	{
		loading.show();
		
		RequestParams params = new RequestParams();
		params.put("msg","{\"Func\":\"getComments\", \"data\":{\"username\":"+JSONObject.quote(AppContext.getUserAccount())+", \"password\":"+JSONObject.quote(AppContext.getUserPassword())+", \"itemid\":"+obj.getId()+"}}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, String response)
			{
				if (response!=null && response.startsWith("\ufeff")) response = response.substring(1);//去掉utf-8文件中出现的bom头
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray data = jsonObject.getJSONArray("contents");
					// When the array is empty, the box keeps whatever visibility the layout gives
					// it.
					if(data.length()>0) commentbox.setVisibility(View.VISIBLE);
					for(int i=0;i<data.length();i++){
			    		// This local obj shadows the field and holds one comment entry with
			    		// "author" and "comment" keys.
			    		JSONObject obj = data.getJSONObject(i);
			    		
			    		TextView contentview = new TextView(CommentActivity.this);
			    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
			    			    (ViewGroup.LayoutParams.MATCH_PARENT,
			    			    ViewGroup.LayoutParams.WRAP_CONTENT);
			    		contentview.setTextColor(Color.GRAY);
			    		String author = obj.getString("author");
			    		String content = " : "+obj.getString("comment");
			    		SpannableStringBuilder style=new SpannableStringBuilder(author+content);
			    		// Only the author prefix is blue and the rest stays gray, e.g. author
			    		// "abc" with comment "ok" gives "abc : ok" with characters 0 to 2 blue.
			    		style.setSpan(new ForegroundColorSpan(Color.BLUE),0,author.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    		contentview.setText(style);
			    		commentbox.addView(contentview, lp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the dialog after success or failure, matching the show at the start.
				loading.dismiss();
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
			}
		});
		
	}


	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel, e.g.
	 * 40dip at density 1.5 gives 60 + 0.5, truncated to 60.
	 */
	public int dip2px(Context context, float dipValue)
	{
	  final float scale=context.getResources().getDisplayMetrics().density;
	  return (int)(dipValue * scale + 0.5f);
	}

	/**
	 * This is the inverse of dip2px with the same rounding, e.g. 100px at density 1.5 gives 66.67
	 * + 0.5, truncated to 67.
	 */
	public int px2dip(Context context, float pxValue)
	{
	  final float scale=context.getResources().getDisplayMetrics().density;
	  return (int)(pxValue/scale + 0.5f);
	}

}
