/*
 * Shows a pull-to-refresh list of posts fetched from the server, with top buttons that set the
 * shared AppContext.type filter and reload from position zero. List rows and the image pager
 * report back through the one Handler, whose message codes start a like, an unlike with row
 * removal, a full-screen image pager opened at a given slot, closing that pager, or the comment
 * screen. Every server call posts a JSON string in the "msg" parameter to the same URL and strips
 * a leading byte-order mark before parsing. On start the activity also compares the server's
 * version code with its own and can load a download URL into a WebView.
 */
package com.ralroren.mates.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.adapter.AdPagerAdapter;
import com.ralroren.mates.adapter.HomeAdapter;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.DatasObject;
import com.ralroren.mates.utils.HttpDownloadListener;
import com.ralroren.mates.utils.URLs;
import com.ralroren.mates.view.PullRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	
	private LinearLayout add_btn;				// 添加心情
	private PullRefreshListView listview;		// 心情列表
	private HomeAdapter adapter;				// 适配器
	private List<DatasObject> mDatas;			// 心情数据列表
	private Button shuang_btn;					// 顶部按钮 最爽
	private Button noshuang_btn;				// 顶部按钮 最衰
	private Button mine_btn;					// 顶部按钮 我的
	private Button zhuanti_btn;					// 顶部按钮 专题
	private WebView webview;
	/**
	 * Set by checkUpdate from the server reply and read later when the user accepts the update
	 * dialog.
	 */
	private String downloadurl;
	/**
	 * Holds the update dialog; assigned only when the server reports a newer version.
	 */
	private Dialog dialog;

	
    private LayoutInflater mInflater;	// 获取系统服务(得到LayoutInflater对象)

	
    /****** 以下为广告条 ******/
    private ViewPager mViewPager;			// 顶部广告ViewPager 
    /**
     * Image URLs for the full-screen pager, shared with pageadapter; Handler codes 10 to 13 clear
     * and refill it and must notify the adapter after each change.
     */
    private List<String> mPic;				// 顶部广告图片列表
    private AdPagerAdapter pageadapter;		// 顶部广告ViewPager适配器对象
    private RelativeLayout mRelLayout;      // 全屏广告位
    private View headerview;				// 广告条布局
    
    private int adPosition = 0;				// 广告条当前位置
    
    /**
     * Counts Back presses made while the image pager is hidden; volatile because a Timer thread
     * resets it to zero.
     */
    private volatile int exitState = 0;		// 退出状态
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			if(mRelLayout.isShown())
			{
				mRelLayout.setVisibility(View.GONE);
			}else
			{
				exitState ++;
				if(exitState < 2)
				{
					Toast.makeText(AppContext.mContext, "再按一次退出爽吧", Toast.LENGTH_LONG).show();
					// A daemon timer (the true argument), so it cannot keep the process alive; it
					// cancels itself after its single run, which resets the press count.
					final Timer timer = new Timer(true);
					timer.schedule(new TimerTask()
					{
						@Override
						public void run() {
							exitState = 0;
							timer.cancel();
						}
					}, 5000);
				}
				else
				{
					this.finish();
				}
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// 获取系统服务(得到LayoutInflater对象)
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stores the display width in the shared AppContext so other classes can read it.
		AppContext.screenW = getWindowManager().getDefaultDisplay().getWidth();
		
		// Must run before any listener is attached, because the view fields it fills are null
		// until then.
		initViews();
		
		// 添加心情
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this,AddContentActivity.class));
			}
		});
		
		// 设置首页心情列表适配器
		mDatas = new ArrayList<DatasObject>();
        // The adapter shares this list and the Handler; the Handler treats each message's arg1 as
        // an index into this same list.
        adapter = new HomeAdapter(this, mDatas, handler);
		listview.setAdapter(adapter);
		listview.setDivider(getResources().getDrawable(R.drawable.tr));
		
        // 下拉刷新数据监听
        listview.setonRefreshListener(new PullRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				// A refresh restarts from position zero, which makes loadDatas clear the list
				// first.
				loadDatas(0, AppContext.type);
			}});
		
        // 加载更多数据监听
        listview.setOnLoadMoreListener(new PullRefreshListView.IOnLoadMoreListener() {
            public void OnLoadMore()
            {
            	// The current list size is the server offset, so the next page appends after the
            	// rows already shown; with 20 rows loaded the request sends pos 20.
            	loadDatas(mDatas.size(), AppContext.type);
            }
        });
        
      // 广告条对象
        mPic = new ArrayList<String>();
        pageadapter = new AdPagerAdapter(this, mPic, handler);
        mViewPager.setAdapter(pageadapter);

        // 顶部按钮监听事件
        shuang_btn.setTextColor(Color.parseColor("#0000ff"));
        noshuang_btn.setTextColor(Color.parseColor("#333333"));

        shuang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// The type is kept in AppContext so later refresh and load-more calls reuse it.
				AppContext.type = 1;
				shuang_btn.setTextColor(Color.parseColor("#0000ff"));
				noshuang_btn.setTextColor(Color.parseColor("#333333"));
				loadDatas(0, AppContext.type);
			}
		});
		
		noshuang_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				AppContext.type = 0;
				shuang_btn.setTextColor(Color.parseColor("#333333"));
				noshuang_btn.setTextColor(Color.parseColor("#0000ff"));
				loadDatas(0, AppContext.type);
			}
		});
		
		zhuanti_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this,ZhuanTiActivity.class));
			}
		});

		
		mine_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this,MineActivity.class));
			}
		});
		
		// 用于下载新版本的WebView
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setDownloadListener(new HttpDownloadListener(this, null));
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

        // The version check and the first load run together; both show the shared loading
        // indicator and dismiss it in their onFinish.
        checkUpdate();

        // 加载数据
        loadDatas(0, AppContext.type);
	}

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView created in onCreate before the activity is torn down.
		webview.destroy();
		super.onDestroy();
	}
	
	// 初始化界面元素
	void initViews() {
		add_btn = (LinearLayout) findViewById(R.id.addcontent); 
		listview = (PullRefreshListView) findViewById(R.id.listview);
		shuang_btn = (Button) findViewById(R.id.shuang_btn);
		noshuang_btn = (Button) findViewById(R.id.noshuang_btn);
		zhuanti_btn = (Button) findViewById(R.id.zhuanti_btn);
		mine_btn = (Button) findViewById(R.id.mine_btn);
		
        mViewPager = (ViewPager) findViewById(R.id.vp_main);
        mRelLayout = (RelativeLayout) findViewById(R.id.rel_ad_main);
	}
	
    public void onClick(View v) {
    	// Hides the full-screen image pager; the method matches the View click-handler signature.
    	mRelLayout.setVisibility(View.GONE);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 like, 1 unlike, 10 to 13 open the image pager, 44 close it, 999
			// open comments; for every code except 44, arg1 is the row index.
			switch (msg.what) {
			case 0:
				shuang(msg.arg1);
				break;
			case 1:
				// noshuang reads the row before it is removed here, so its reply updates the
				// detached object while the list loses the row at once.
				noshuang(msg.arg1);
				mDatas.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case 10:
				//大图显示
				mRelLayout.setVisibility(View.VISIBLE);
				DatasObject obj = mDatas.get(msg.arg1);
				String img1 = obj.getImage1();
				String img2 = obj.getImage2();
				String img3 = obj.getImage3();
				String img4 = obj.getImage4();
				mPic.clear();
				// Skips slots whose URL is just the base URL followed by a slash, so mPic holds
				// only slots that carry a path; a post with paths in slots 1 and 3 yields two
				// pager pages.
				if(!img1.equals(URLs.BaseURL + "/")){mPic.add(img1);}
				if(!img2.equals(URLs.BaseURL + "/")){mPic.add(img2);}
				if(!img3.equals(URLs.BaseURL + "/")){mPic.add(img3);}
				if(!img4.equals(URLs.BaseURL + "/")){mPic.add(img4);}
				pageadapter.notifyDataSetChanged();
				// Code 10 opens the pager at its first page; codes 11 to 13 open pages 1 to 3.
				mViewPager.setCurrentItem(0);
				break;
			case 11:
				//大图显示
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if(!img1.equals(URLs.BaseURL + "/")){mPic.add(img1);}
				if(!img2.equals(URLs.BaseURL + "/")){mPic.add(img2);}
				if(!img3.equals(URLs.BaseURL + "/")){mPic.add(img3);}
				if(!img4.equals(URLs.BaseURL + "/")){mPic.add(img4);}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(1);
				break;
			case 12:
				//大图显示
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if(!img1.equals(URLs.BaseURL + "/")){mPic.add(img1);}
				if(!img2.equals(URLs.BaseURL + "/")){mPic.add(img2);}
				if(!img3.equals(URLs.BaseURL + "/")){mPic.add(img3);}
				if(!img4.equals(URLs.BaseURL + "/")){mPic.add(img4);}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(2);
				break;
			case 13:
				//大图显示
				mRelLayout.setVisibility(View.VISIBLE);
				obj = mDatas.get(msg.arg1);
				img1 = obj.getImage1();
				img2 = obj.getImage2();
				img3 = obj.getImage3();
				img4 = obj.getImage4();
				mPic.clear();
				if(!img1.equals(URLs.BaseURL + "/")){mPic.add(img1);}
				if(!img2.equals(URLs.BaseURL + "/")){mPic.add(img2);}
				if(!img3.equals(URLs.BaseURL + "/")){mPic.add(img3);}
				if(!img4.equals(URLs.BaseURL + "/")){mPic.add(img4);}
				pageadapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(3);
				break;
			case 44:
				mRelLayout.setVisibility(View.GONE);
				break;
			case 999:
				Intent intent = new Intent(HomeActivity.this,CommentActivity.class);
				Bundle datas = new Bundle();
				// The whole row object travels to CommentActivity as a Serializable extra under
				// the key "datas".
				datas.putSerializable("datas", mDatas.get(msg.arg1));
				intent.putExtras(datas);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    // 加载心情数据
    private void loadDatas(final int pos, final int type)
    {
		loading.show();
    	// Position zero means a fresh load: the list is emptied and the adapter notified before
    	// the request, so the old rows vanish at once.
    	if(pos == 0) {
    		mDatas.clear();
    		adapter.notifyDataSetChanged();
    	}

		RequestParams params = new RequestParams();
		// pos and type are ints, so joining them into the JSON text always gives valid numbers.
		params.put("msg", "{\"Func\":\"getContents\", \"data\":{\"pos\":" + pos + ", \"type\":" + type + "}}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Drops a leading byte-order mark, because JSONObject expects the text to begin
				// with a brace.
				if(content!=null && content.startsWith("\ufeff")){
					content = content.substring(1);
				}
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray datas = jsonObject.getJSONArray("contents");
                    for (int i = 0; i < datas.length(); i++) {
                        DatasObject data = new DatasObject(datas.getJSONObject(i));
                        mDatas.add(data);
                    }
                    adapter.notifyDataSetChanged();
                    // A full page of 10 leaves load-more open; a shorter page, such as 7 rows,
                    // tells the list view no more data follows.
                    if(datas.length() == 10)
                        listview.onLoadMoreComplete(false);
                    else
                        listview.onLoadMoreComplete(true);
                    if(pos == 0)
                        listview.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply goes through onFailure, so the list view still leaves its
                    // loading and refreshing states.
                    onFailure(e);
                }
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the loading indicator is
				// dismissed here in both cases.
				loading.dismiss();
			}
			
			// 失败后仍可再次加载更多或下拉刷新
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				listview.onLoadMoreComplete(false);
				if(pos == 0)
					listview.onRefreshComplete();
			}
		});
    }
	
    // 赞
	private void shuang(final int location)
	{
		// 回复到达前列表可能已刷新，所以先保留对象引用
		final DatasObject target = mDatas.get(location);
		// Only the post id identifies the target, and the row is marked only when the reply's
		// contents field equals "success".
		RequestParams params = new RequestParams();
		params.put("msg", "{\"Func\":\"shuang\", \"data\":{\"username\":\"\", \"password\":\"\", " +
				"\"id\":" + target.getId() + "}}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content!=null && content.startsWith("\ufeff")){
					content = content.substring(1);
				}
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    if(jsonObject.getString("contents").equals("success"))
                    {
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

    // 取消赞
	private void noshuang(final int location)
	{
		// 调用方会立即从列表中移除该项，所以先保留对象引用
		final DatasObject target = mDatas.get(location);
		// As with a like, the row is marked only when the reply's contents field equals "success";
		// any other reply leaves the object unchanged.
		RequestParams params = new RequestParams();
		params.put("msg", "{\"Func\":\"noshuang\", \"data\":{\"username\":\"\", \"password\":\"\", " +
				"\"id\":" + target.getId() + "}}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content!=null && content.startsWith("\ufeff")){
					content = content.substring(1);
				}
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    
                    if(jsonObject.getString("contents").equals("success"))
                    {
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

	// 版本更新
	void checkUpdate()
	{
		loading.show();
		RequestParams params = new RequestParams();
		params.put("msg", "{\"Func\":\"update\"}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content!=null && content.startsWith("\ufeff")){
					content = content.substring(1);
				}
                try {
                    JSONObject jsonObject = new JSONObject(content);
          	        int versioncode = jsonObject.getInt("versioncode");
          	        // getVersionCode returns 0 when the package lookup fails, so any positive
          	        // server code then offers an update.
          	        if(versioncode > getVersionCode())
          	        {
          	        	downloadurl = jsonObject.getString("url");
            	        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            	        builder.setTitle("有新的版本，是否更新？");
            	        builder.setMessage(jsonObject.getString("contents"));
            	        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            	            @Override            
            	            public void onClick(DialogInterface dialog, int which) {
            	            	// The dialog only triggers the load; any file the page offers is
            	            	// handled by the WebView's download listener.
            	            	webview.loadUrl(downloadurl);
            	            	dialog.dismiss();
            	            }
            	        }); 
            	        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            	            @Override            
            	            public void onClick(DialogInterface dialog, int which) {
            	            	dialog.dismiss();
            	            }
            	        });             //参数都设置完成了，创建并显示出来
            	        dialog = builder.create();
            	        dialog.show();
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
	// 获取当前版本号
	private int getVersionCode() {
		// Starts at 0 and stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	View.OnTouchListener touchlistener = new View.OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Logs down, up and move actions and returns false, so the touch still reaches the
			// view's own handling.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Log.d("mfkdwj", "按下");
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				Log.d("mfkdwj", "弹起");
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				int y = listview.getScrollY();
				Log.d("mfkdwj", "滑动" + y);
			}
			return false;
		}
	};
}
