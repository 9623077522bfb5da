/*
 * Shows the entries of one ZhuanTi in a grid. onCreate reads the ZhuanTi passed under the "datas"
 * extra and titles the screen with it. It then attaches a ZhuanTiItemAdapter to an empty list and
 * calls getZhuanTiItems. That method posts a JSON "msg" request carrying the ZhuanTi id and
 * appends each element of the reply's "contents" array to the same list, then refreshes the grid.
 * Tapping a cell passes that ZhuanTiItem, under the same "datas" key, to ZhuanTiContentActivity.
 */
package com.ralroren.mates.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.adapter.ZhuanTiItemAdapter;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ZhuanTi;
import com.ralroren.mates.model.ZhuanTiItem;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiItemActivity extends BaseActivity{
    private GridView gridview;
    private Button back_btn;
    private TextView titleview;
    /**
     * The adapter holds this same list, so the response callback only appends and notifies, and
     * the click listener can index it by grid position.
     */
    private List<ZhuanTiItem> mDatas;
    private ZhuanTiItemAdapter mAdapter;
    /**
     * The caller must put a ZhuanTi under "datas", because the title is read from it and its id
     * goes into the request.
     */
    private ZhuanTi zhuanti;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuantiitem);
        zhuanti = (ZhuanTi)getIntent().getSerializableExtra("datas");
        // Must run before the title and the listeners below touch the views.
        initViews();
        titleview.setText(zhuanti.getTitle());
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhuanTiItemActivity.this.finish();
            }
        });
        
        mDatas = new ArrayList<ZhuanTiItem>();
        
        // The adapter is built on mDatas itself rather than on a copy, so later additions become
        // visible after notifyDataSetChanged.
        mAdapter = new ZhuanTiItemAdapter(this,mDatas);
        gridview.setAdapter(mAdapter);

        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                ZhuanTiItem zt = mDatas.get(location);
                Intent i = new Intent(ZhuanTiItemActivity.this,ZhuanTiContentActivity.class);
                Bundle datas = new Bundle();
                datas.putSerializable("datas",zt);
                i.putExtras(datas);
                startActivity(i);
            }
        });
        
        // Called last, once the adapter is attached, so the appended results have a grid to appear
        // in.
        getZhuanTiItems();
    }
    void initViews() {
        back_btn = (Button)findViewById(R.id.back_btn);
        gridview = (GridView)findViewById(R.id.gridview);
        titleview = (TextView)findViewById(R.id.title);
    }
    void getZhuanTiItems() {
        loading.show();
        RequestParams params = new RequestParams();
        // The id is concatenated unquoted; for an id of 7 the value is {"Func":"getzhuantiitem",
        // "data":{"zhuanti":7}}.
        params.put("msg", "{\"Func\":\"getzhuantiitem\", \"data\":{\"zhuanti\":"+zhuanti.getId()+"}}");
        AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler(){
            @Override  
            public void onSuccess(int statusCode, String content) {
            	// strip a leading UTF-8 byte order mark
            	if (content!=null && content.startsWith("\ufeff")) {
                    // Without this, JSONObject would fail on the leading mark and the catch below
                    // would show the error toast.
                    content = content.substring(1);
                }
                try {
                    JSONObject obj = new JSONObject(content);
                    // A reply without a "contents" array throws JSONException here and ends in the
                    // toast.
                    JSONArray array = obj.getJSONArray("contents");
                    for(int i=0;i<array.length();i++){ 
                        // This local shadows the zhuanti field for the rest of the loop body.
                        ZhuanTiItem zhuanti = new ZhuanTiItem(array.getJSONObject(i));
                        mDatas.add(zhuanti);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ZhuanTiItemActivity.this, "加载失败！请稍后重试...", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFinish() {
            	super.onFinish();
            	loading.dismiss();
            }
            @Override
            public void onFailure(Throwable error) {
            	// A network failure only reaches the superclass, so the toast below covers parse
            	// errors alone.
            	super.onFailure(error);
            }
        });
    }
}
