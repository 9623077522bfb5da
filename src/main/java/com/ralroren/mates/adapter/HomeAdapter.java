/*
 * Binds a list of DatasObject to main_cell rows, each showing a user name, text, up to four images
 * in two rows of two, and a set of buttons. getView inflates a row once and caches its child views
 * in a ViewHolder kept in the row's tag. On every bind it rewrites the text, image visibility,
 * sizes and listeners, so a recycled row never keeps another item's state. Clicks are not handled
 * here. Each one becomes a Message sent to the Handler given at construction, with arg1 set to the
 * row position and what naming the source: 1 and 0 for the two vote buttons, 999 for more_btn, and
 * 10 to 13 for image1 to image4. Images load through one ImageUtil per adapter, and each is sized
 * as a square from AppContext.screenW.
 */
package com.ralroren.mates.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.model.DatasObject;
import com.ralroren.mates.utils.ImageUtil;
import com.ralroren.mates.utils.URLs;

import java.util.List;

public class HomeAdapter extends BaseAdapter{
    private Context mContext;  
    private LayoutInflater mInflater;
    /**
     * Held by reference and not copied, so the caller's changes to the list show after
     * notifyDataSetChanged.
     */
    private List<DatasObject> mDatas;
    private ImageUtil imageUtil;
    /**
     * Receives every click from every row; the receiver tells sources apart by Message.what and
     * rows by arg1.
     */
    private Handler handler;
    public HomeAdapter(Context context, List<DatasObject> datas,Handler handler) {    
        this.mContext = context;  
        mDatas = datas;
        this.handler = handler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images are cached under mates/cache/images, and R.drawable.tr is passed for both
        // drawable arguments.
        imageUtil = new ImageUtil(context, "mates/cache/images", R.drawable.tr,R.drawable.tr, 100, 100,0);
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public Object getItem(int location) {
        return mDatas.get(location);
    }
    @Override
    public long getItemId(int location) {
        // The position doubles as the id, so ids are only stable while the list order is.
        return location;
    }
    @Override
    public View getView(final int location, View view, ViewGroup parent) {
        final DatasObject obj = mDatas.get(location);
        ViewHolder holder = null;
        // Views are looked up only on first inflation; a recycled view brings its holder back
        // through the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.main_cell, null);
            holder = new ViewHolder();
            holder.usernametv = (TextView)view.findViewById(R.id.username);
            holder.textview = (TextView)view.findViewById(R.id.textview);
            holder.image1layout = (LinearLayout)view.findViewById(R.id.image1layout);
            holder.image2layout = (LinearLayout)view.findViewById(R.id.image2layout);
            holder.image1 = (ImageView)view.findViewById(R.id.image1);
            holder.image2 = (ImageView)view.findViewById(R.id.image2);
            holder.image3 = (ImageView)view.findViewById(R.id.image3);
            holder.image4 = (ImageView)view.findViewById(R.id.image4);
            holder.shuang_btn = (Button)view.findViewById(R.id.shuang_btn);
            holder.noshuang_btn = (Button)view.findViewById(R.id.noshuang_btn);
            holder.praise_btn = (Button)view.findViewById(R.id.praise_btn);
            holder.more_btn = (Button)view.findViewById(R.id.more_btn);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        holder.usernametv.setText(obj.getUserName());
        holder.textview.setText(obj.getContents());
        Log.d("mfkdwj", obj.getImage1());
        // the bare base URL means "no image"
        if(!obj.getImage1().equals(URLs.BaseURL + "/"))
        {
            holder.image1layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params1 = holder.image1.getLayoutParams();
            // Two squares fill the screen width minus 40 dip. With screenW 1080 at density 2.0, 40
            // dip is 80 px, so each side is (1080-80)/2 = 500 px.
            params1.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            params1.height = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            holder.image1.setLayoutParams(params1);
            ViewGroup.LayoutParams params2 = holder.image2.getLayoutParams();
            params2.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            params2.height = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            holder.image2.setLayoutParams(params2);
            if(!obj.getImage1().equals(URLs.BaseURL + "/"))
                imageUtil.display(obj.getImage1(), holder.image1);
            else
            {
                holder.image1.setBackgroundResource(R.drawable.tr);
                holder.image1.setImageResource(R.drawable.tr);
            }
            // Setting the placeholder as both background and image also overwrites whatever a
            // recycled row showed in this slot.
            if(!obj.getImage2().equals(URLs.BaseURL + "/"))
                imageUtil.display(obj.getImage2(), holder.image2);
            else
            {
                holder.image2.setBackgroundResource(R.drawable.tr);
                holder.image2.setImageResource(R.drawable.tr);
            }
        }
        else
            holder.image1layout.setVisibility(View.GONE);
        
        // The second row is gated on image3 alone, so an item with only image4 set keeps the row
        // hidden.
        if(!obj.getImage3().equals(URLs.BaseURL + "/"))
        {
            holder.image2layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params1 = holder.image3.getLayoutParams();
            params1.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            params1.height= (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            holder.image3.setLayoutParams(params1);
            
            ViewGroup.LayoutParams params2 = holder.image4.getLayoutParams();
            params2.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            params2.height = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;
            holder.image4.setLayoutParams(params2);
            if(!obj.getImage3().equals(URLs.BaseURL + "/"))
                imageUtil.display(obj.getImage3(), holder.image3);
            else
            {
                holder.image3.setBackgroundResource(R.drawable.tr);
                holder.image3.setImageResource(R.drawable.tr);
            }
            if(!obj.getImage4().equals(URLs.BaseURL + "/"))
                imageUtil.display(obj.getImage4(), holder.image4);
            else
            {
                holder.image4.setBackgroundResource(R.drawable.tr);
                holder.image4.setImageResource(R.drawable.tr);
            }
        }
        else
            holder.image2layout.setVisibility(View.GONE);
        // The label depends on the global AppContext.type and is the same for every row: 0 gives
        // "不爽", and any other value gives "爽".
        if(AppContext.type==0)
        	holder.noshuang_btn.setText("不爽");
        else
        	holder.noshuang_btn.setText("爽");
        // The count is turned into a String because setText(int) would treat it as a resource id.
        holder.praise_btn.setText(""+obj.getShuang());
        // Listeners are set again on every bind so that a recycled row reports its current
        // position, not the position it was first created for.
        holder.shuang_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=1;
                msg.arg1=location;
                handler.sendMessage(msg);
            }
        });
        holder.noshuang_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=0;
                msg.arg1=location;
                handler.sendMessage(msg);
            }
        });
        // Clicks on the count button are consumed without sending any message.
        holder.praise_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        holder.more_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	Message msg = new Message();
            	msg.what=999;
            	msg.arg1=location;
            	handler.sendMessage(msg);
            }});
        // The image codes run in order, so what minus 10 gives the image slot: 10 is image1 and 13
        // is image4.
        holder.image1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=10;
                msg.arg1=location;
                handler.sendMessage(msg);
            }});
        holder.image2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=11;
                msg.arg1=location;
                handler.sendMessage(msg);
            }});
        holder.image3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=12;
                msg.arg1=location;
                handler.sendMessage(msg);
            }});
        holder.image4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what=13;
                msg.arg1=location;
                handler.sendMessage(msg);
            }});
        return view;
    }
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 3 dip at density 1.5 gives 4.5
     * + 0.5 = 5 px.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * This is the inverse of dip2px; 101 px at density 2.0 gives 50.5 + 0.5 = 51 dip.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Holds one row's child views so that rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView usernametv;
        TextView textview;
        LinearLayout image1layout;
        LinearLayout image2layout;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        Button shuang_btn;
        Button noshuang_btn;
        Button praise_btn;
        Button more_btn;
    }

}
