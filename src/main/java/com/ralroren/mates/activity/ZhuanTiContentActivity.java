/*
 * Shows a pull-to-refresh, paged list of entries for the item passed under "datas", plus an
 * overlay pager for one entry's images. loadDatas fills mDatas, which the list adapter and the
 * Handler both read; offset 0 clears it first, and later pages pass the current size as the
 * offset. The Handler is given to both adapters, and its message codes, with arg1 as a row
 * position, send the zhuantishuang or noshuang request (0, 1), open the pager on image index 0 to
 * 3 (10 to 13), hide it (44) or open the comment screen for that row (999). mPic is the list the
 * pager shows and is rebuilt each time it opens.
 */
package com.ralroren.mates.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.adapter.AdPagerAdapter;
import com.ralroren.mates.adapter.ZhuanTiContentAdapter;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ZhuanTiContent;
import com.ralroren.mates.model.ZhuanTiItem;
import com.ralroren.mates.utils.URLs;
import com.ralroren.mates.view.PullRefreshListView;
import com.ralroren.mates.view.PullRefreshListView.IOnLoadMoreListener;
import com.ralroren.mates.view.PullRefreshListView.OnRefreshListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiContentActivity extends BaseActivity {

	private Button back_btn;
	private LinearLayout add_btn;
	private PullRefreshListView listview;
	private TextView titleview;
	private ZhuanTiItem item;
	private ZhuanTiContentAdapter adapter;
	/**
	 * Row positions carried in Handler messages index this list, so it must stay in step with what
	 * the adapter draws.
	 */
	private List<ZhuanTiContent> mDatas;
	/** 图片浏览 */
	private ViewPager mViewPager;
	private AdPagerAdapter pageadapter;
	private int adPosition = 0;
	private RelativeLayout mRelLayout;
	/**
	 * Image URLs for the open entry, filled by the Handler and read by pageadapter.
	 */
	private List<String> mPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanticontent);
		// Read before the title is set and before loadDatas, both of which use it.
		item = (ZhuanTiItem) getIntent().getSerializableExtra("datas");
		initViews();
		titleview.setText(item.getTitle());
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add screen gets the same item under the same "datas" key.
				Intent i = new Intent(ZhuanTiContentActivity.this,AddZhuanTiContentActivity.class);
				Bundle datas = new Bundle();
				datas.putSerializable("datas",item);
				i.putExtras(datas);
				startActivity(i);
			}
		});

		mDatas = new ArrayList<ZhuanTiContent>();
		adapter = new ZhuanTiContentAdapter(ZhuanTiContentActivity.this,
				mDatas, handler);
		listview.setAdapter(adapter);
		listview.setDivider(getResources().getDrawable(R.drawable.tr));
		listview.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				loadDatas(0);
			}
		});
		listview.setOnLoadMoreListener(new IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				// The offset is the number of rows already held; after two full pages of 10 the
				// next request asks from pos 20.
				loadDatas(mDatas.size());
			}
		});

		// 图片浏览
		mPic = new ArrayList<String>();
		pageadapter = new AdPagerAdapter(ZhuanTiContentActivity.this, mPic,
				handler);
		mViewPager.setAdapter(pageadapter);

		loadDatas(0);
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		titleview = (TextView) findViewById(R.id.title);
		add_btn = (LinearLayout) findViewById(R.id.addcontent);
		listview = (PullRefreshListView) findViewById(R.id.listview);
		mViewPager = (ViewPager) findViewById(R.id.vp_main);
		mRelLayout = (RelativeLayout) findViewById(R.id.rel_ad_main);
	}

	private void loadDatas(final int pos) {
		loading.show();
		// Clearing and notifying at once keeps the list from showing old rows while the first page
		// is on its way.
		if (pos == 0) {
			mDatas.clear();
			adapter.notifyDataSetChanged();
		}
		RequestParams rp = new RequestParams();
		// Unlike the comment screen, this request carries no account; pos and itemid go in as bare
		// numbers.
		rp.put("msg", "{\"Func\":\"getZhuanTiContents\", \"data\":{" + "\"pos\":"
				+ pos + "," + " \"itemid\":" + item.getId() + "}}");
		AppClient.post(new URLs().getUrl(), rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.startsWith("\uFEFF")) {
							content = content.substring(1);
						}
						try {
							JSONObject jContent = new JSONObject(content);
							JSONArray jArry = jContent.getJSONArray("contents");
							for (int i = 0; i < jArry.length(); i++) {
								JSONObject object = jArry.getJSONObject(i);
								ZhuanTiContent obj = new ZhuanTiContent(
										object);
								mDatas.add(obj);
							}
							adapter.notifyDataSetChanged();
							// Pages hold up to 10 rows: a full page reports false (more may exist,
							// as in the failure path), a shorter one, e.g. 7 rows, reports true. A
							// last page of exactly 10 leads to one more request that returns 0
							// rows.
							if (jArry.length() == 10) {
								listview.onLoadMoreComplete(false);
							} else {
								listview.onLoadMoreComplete(true);
							}
							if (pos == 0) {
								listview.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error takes the same path as a network error, so the refresh
							// and load-more states are reset too.
							onFailure(e);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loading.dismiss();
					}

					// more rows may still exist, so load-more and refresh can be tried again
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						listview.onLoadMoreComplete(false);
						if (pos == 0) {
							listview.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Created with no Looper, so it runs on the thread that built the activity, and the list and
	 * pager can be touched here directly.
	 */
	Handler handler = new Handler() {
		// Scratch fields reused by every pager message; they hold only the last opened entry.
		ZhuanTiContent obj;
		String img1;
		String img2;
		String img3;
		String img4;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shuang(msg.arg1);
				break;
			case 1:
				noshuang(msg.arg1);
				// Order matters: noshuang reads mDatas.get(arg1) before this removal; swapping the
				// two lines would send the id of the following row.
				mDatas.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case 10:
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				// Only non-empty images are added, so pager pages close up: if only image2 is
				// empty, the entry's image3 becomes page 1, and cases 11 to 13 select pages of
				// this shortened list.
				if (!img1.equals(URLs.BaseURL + "/")) {
					mPic.add(img1);
				}
				if (!img2.equals(URLs.BaseURL + "/")) {
					mPic.add(img2);
				}
				if (!img3.equals(URLs.BaseURL + "/")) {
					mPic.add(img3);
				}
				if (!img4.equals(URLs.BaseURL + "/")) {
					mPic.add(img4);
				}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
				break;
			case 11:
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if (!img1.equals(URLs.BaseURL + "/")) {
					mPic.add(img1);
				}
				if (!img2.equals(URLs.BaseURL + "/")) {
					mPic.add(img2);
				}
				if (!img3.equals(URLs.BaseURL + "/")) {
					mPic.add(img3);
				}
				if (!img4.equals(URLs.BaseURL + "/")) {
					mPic.add(img4);
				}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(1);
				break;
			case 12:
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if (!img1.equals(URLs.BaseURL + "/")) {
					mPic.add(img1);
				}
				if (!img2.equals(URLs.BaseURL + "/")) {
					mPic.add(img2);
				}
				if (!img3.equals(URLs.BaseURL + "/")) {
					mPic.add(img3);
				}
				if (!img4.equals(URLs.BaseURL + "/")) {
					mPic.add(img4);
				}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(2);
				break;
			case 13:
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if (!img1.equals(URLs.BaseURL + "/")) {
					mPic.add(img1);
				}
				if (!img2.equals(URLs.BaseURL + "/")) {
					mPic.add(img2);
				}
				if (!img3.equals(URLs.BaseURL + "/")) {
					mPic.add(img3);
				}
				if (!img4.equals(URLs.BaseURL + "/")) {
					mPic.add(img4);
				}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(3);
				break;
			case 44:
				mRelLayout.setVisibility(View.GONE);
				break;
			case 999:
				Intent i = new Intent(ZhuanTiContentActivity.this,ZhuanTiCommentActivity.class);
				Bundle datas = new Bundle();
				// ZhuanTiCommentActivity reads this entry back from the same "datas" key.
				datas.putSerializable("datas",(Serializable) mDatas.get(msg.arg1));
				i.putExtras(datas);
				startActivity(i);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * On a "success" reply, marks the row that was at location when the call was sent, even if the
	 * list has changed since.
	 */
	private void shuang(final int location) {
		final ZhuanTiContent target = mDatas.get(location);
		RequestParams params = new RequestParams();
		// Only the row id identifies the request; username and password go as empty strings.
		params.put("msg", "{\"Func\":\"zhuantishuang\", \"data\":{"
				+ "\"username\":\"\","
				+ " \"password\":\"\","
				+ " \"id\":"+target.getId()+"}}");
		AppClient.post(new URLs().getUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.startsWith("\uFEFF")) {
							content = content.substring(1);
						}
						try {
							JSONObject jb = new JSONObject(content);
							String info = jb.getString("contents");
							// Only an exact "success" reply changes the row; any other text or a
							// parse error leaves it as it was, with no message to the user.
							if (info.equals("success")) {
								target.setShuang();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}

				});
	}

	private void noshuang(final int location) {
		// 调用后该项会立即从列表移除,先保留引用
		final ZhuanTiContent target = mDatas.get(location);
		RequestParams params = new RequestParams();
		params.put("msg", "{\"Func\":\"noshuang\", \"data\":{"
				+ "\"username\":\"\","
				+ " \"password\":\"\","
				+ " \"id\":"+mDatas.get(location).getId()+"}}");
		AppClient.post(new URLs().getUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.startsWith("\uFEFF")) {
							content = content.substring(1);
						}
						try {
							JSONObject jb = new JSONObject(content);
							String contents = jb.getString("contents");
							if (contents.equals("success")) {
								// By now target is no longer in mDatas, because the Handler
								// removed it right after the request was sent.
								target.setNoShuang();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}
}
