/*
 * Shows a list of ZhuanTi items as pages in a ViewPager and opens one item's detail screen on
 * demand. onCreate builds an empty list, binds it to the adapter and then requests the items from
 * the server. The response appends to that same list and notifies the adapter. The adapter reports
 * a chosen item by sending a Message to mHandler, which starts ZhuanTiItemActivity with the item
 * as a Serializable extra under "datas".
 */
package com.ralroren.mates.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralroren.mates.R;
import com.ralroren.mates.adapter.ZhuanTiAdapter;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ZhuanTi;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiActivity extends BaseActivity {
	private ViewPager mViewPager;
	private List<ZhuanTi> mZhuanTis;
	private ZhuanTiAdapter mAdapter;
	/**
	 * Index of the page last selected, written by the page-change listener; 0 until the user
	 * changes pages.
	 */
	private int currentpos;

	private Button back_btn;

	// opens the detail screen for the ZhuanTi sent by the adapter
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast without a check, so the adapter has to send a ZhuanTi here.
			ZhuanTi zt = (ZhuanTi) msg.obj;
			Intent i = new Intent(ZhuanTiActivity.this, ZhuanTiItemActivity.class);
			Bundle datas = new Bundle();
			datas.putSerializable("datas", zt);
			i.putExtras(datas);
			startActivity(i);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanti);
		initViews();

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The list is created before the adapter and shared with it, so items appended in
		// onSuccess reach the pager without building a new adapter.
		mZhuanTis = new ArrayList<ZhuanTi>();
		mAdapter = new ZhuanTiAdapter(ZhuanTiActivity.this, mZhuanTis, mHandler);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentpos = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Called after the adapter is set, so the pager starts empty and fills when the response
		// arrives.
		getZhuanTis();
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	void getZhuanTis() {
		loading.show();

		RequestParams params = new RequestParams();
		params.put("msg", "{\"Func\":\"getzhuanti\"}");

		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// strip a leading UTF-8 byte order mark
				if (content != null && content.startsWith("\uFEFF")) {
					content = content.substring(1);
				}
				try {
					JSONObject jo = new JSONObject(content);
					// Expects {"contents":[...]} with one object per page; a missing or malformed
					// array is caught below and leaves the pager empty.
					JSONArray contents = jo.getJSONArray("contents");
					for (int i = 0; i < contents.length(); i++) {
						ZhuanTi zhuanti = new ZhuanTi(contents.getJSONObject(i));
						mZhuanTis.add(zhuanti);
					}
					// A PagerAdapter does not watch the list, so without this call the new items
					// would not show.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after either outcome, so the loading indicator shown in getZhuanTis always
				// closes.
				loading.dismiss();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				
			}
		});
	}
	
	
}
