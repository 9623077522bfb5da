/*
 * Fills a ViewPager with one inflated zhuanti_page per ZhuanTi, showing its title, subtitle and
 * description, and passes a tapped page's topic to the caller's Handler. The caller owns both the
 * list and the handler. Each page is built when the pager asks for it and removed again when it
 * leaves, and the view serves as its own key object.
 */
package com.ralroren.mates.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.model.ZhuanTi;

import java.util.List;

/**
 * One page per topic. Tapping a page sends a Message whose obj is that ZhuanTi.
 */
public class ZhuanTiAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private List<ZhuanTi> mDatas;
	private Handler handler;

	public ZhuanTiAdapter(Context context, List<ZhuanTi> datas, Handler handler) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listener below can capture this page's topic.
		final ZhuanTi zhuanti = mDatas.get(position);
		// Inflated against the container for its layout params but not attached; the addView below
		// attaches it once the texts are filled in.
		View view = mInflater.inflate(R.layout.zhuanti_page, container, false);
		((TextView) view.findViewById(R.id.title)).setText(zhuanti.getTitle());
		((TextView) view.findViewById(R.id.subtitle)).setText(zhuanti.getSubTitle());
		((TextView) view.findViewById(R.id.desc)).setText(zhuanti.getDescription());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what stays 0, so the handler can tell these messages apart only by obj.
				Message msg = new Message();
				msg.obj = zhuanti;
				handler.sendMessage(msg);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
