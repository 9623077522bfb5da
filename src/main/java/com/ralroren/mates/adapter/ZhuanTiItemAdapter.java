/*
 * Feeds a grid with one zhuanti_item cell per ZhuanTiItem, binding the title and both colors on
 * every getView call, whether the cell is new or recycled.
 */
package com.ralroren.mates.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.model.ZhuanTiItem;

import java.util.List;

/**
 * A grid cell per topic item: its title in its textcolor on its backcolor.
 */
public class ZhuanTiItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ZhuanTiItem> mDatas;

	public ZhuanTiItemAdapter(Context context, List<ZhuanTiItem> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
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
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ZhuanTiItem item = mDatas.get(location);
		if (view == null)
			view = mInflater.inflate(R.layout.zhuanti_item, parent, false);
		// The zhuanti_item layout's root must be a TextView, or this cast throws.
		TextView titleview = (TextView) view;
		titleview.setText(item.getTitle());
		// Color.parseColor accepts forms like #RRGGBB, #AARRGGBB and a few color names; any other
		// string throws, and so does null, so both color fields must hold such text.
		titleview.setTextColor(Color.parseColor(item.getTextColor()));
		titleview.setBackgroundColor(Color.parseColor(item.getBackColor()));
		return view;
	}
}
