/*
 * Binds a list of ZhuanTiContent to main_cell rows showing the poster's name, text, up to four
 * square images in two rows, and buttons. A row is inflated once and its children are cached in a
 * ViewHolder stored as the view's tag. Each bind resets visibility, sizes, images and listeners
 * for the current item. Button and image taps are forwarded as Messages to the supplied Handler,
 * with arg1 holding the position and what identifying the source: 1, 0, 999, or 10 to 13 for
 * image1 to image4. noshuang_btn's text is never set here, so it keeps what the layout gives it.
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
import com.ralroren.mates.model.ZhuanTiContent;
import com.ralroren.mates.utils.ImageUtil;
import com.ralroren.mates.utils.URLs;

import java.util.List;

public class ZhuanTiContentAdapter extends BaseAdapter{
    private Context mContext;  
    private LayoutInflater mInflater;
    /**
     * This is the caller's list, not a copy; new entries appear once the caller calls
     * notifyDataSetChanged.
     */
    private List<ZhuanTiContent> mDatas;
    private ImageUtil imageUtil;
    /**
     * This is the single destination for every click from every row.
     */
    private Handler handler;
    public ZhuanTiContentAdapter(Context context, List<ZhuanTiContent> datas,Handler handler) {    
        this.mContext = context;  
        mDatas = datas;
        this.handler = handler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images are cached under mates/cache/images, and R.drawable.tr is given for both drawable
        // arguments.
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
        // The id is just the position.
        return location;
    }
    @Override
    public View getView(final int location, View view, ViewGroup parent) {
        final ZhuanTiContent obj = mDatas.get(location);
        ViewHolder holder = null;
        // On first use the row is inflated and its children found; afterwards the holder comes
        // back from the tag.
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
        // Logs the first image URL under the tag "mfkdwj".
        Log.d("mfkdwj", obj.getImage1());
        // the bare base URL means "no image"
        if(!obj.getImage1().equals(URLs.BaseURL + "/"))
        {
            holder.image1layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params1 = holder.image1.getLayoutParams();
            // Each side is half the screen width after 40 dip are taken off. For example, 720 px
            // wide at density 1.5 gives 60 px off and (720-60)/2 = 330 px.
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
            // image2 is checked separately, so a row with only image1 shows the placeholder in the
            // second slot and clears any recycled image there.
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
        
        // Only image3 decides whether the second row appears; image4 alone cannot make it visible.
        if(!obj.getImage3().equals(URLs.BaseURL + "/"))
        {
            holder.image2layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params1 = holder.image3.getLayoutParams();
            params1.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;;
            params1.height = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;;
            holder.image3.setLayoutParams(params1);
            ViewGroup.LayoutParams params2 = holder.image4.getLayoutParams();
            params2.width = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;;
            params2.height = (AppContext.screenW-dip2px(AppContext.mContext,40))/2;;
            holder.image4.setLayoutParams(params2);
            if(!obj.getImage3().equals(URLs.BaseURL + "/"))
                imageUtil.display(obj.getImage3(), holder.image3);
            else
            {
                holder.image3.setBackgroundResource(R.drawable.tr);
                holder.image3.setImageResource(R.drawable.tr);
            }
            // The placeholder replaces any stale image left in a recycled view.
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
        // The value is concatenated with "" so that setText receives text rather than an int,
        // which would be read as a resource id.
        holder.praise_btn.setText(""+obj.getShuang());
        // Listeners are rebound on each call, so the captured location always matches the item
        // currently shown.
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
        // Tapping the count sends nothing.
        holder.praise_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        // The code 999 with the row position identifies the more_btn tap.
        holder.more_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	Message msg = new Message();
            	msg.what=999;
            	msg.arg1=location;
            	handler.sendMessage(msg);
            }});
        // The image codes are consecutive; subtracting 10 gives the slot index from 0 to 3.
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
     * Multiplies by screen density and adds 0.5 so the truncating cast rounds to nearest; 40 dip
     * at density 2.0 gives 80.5, which becomes 80 px.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Divides by density, rounding the same way; 99 px at density 2.0 gives 49.5 + 0.5 = 50 dip.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Caches one row's child views for reuse across binds.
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
