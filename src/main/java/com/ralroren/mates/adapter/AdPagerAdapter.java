/*
 * Feeds a ViewPager with one ImageView per picture URL, each loaded through a single shared
 * ImageUtil. The caller owns both the list and the handler, and may refill the list and call
 * notifyDataSetChanged, after which every page is rebuilt. instantiateItem creates pages and adds
 * them to the container, destroyItem removes them, and each view serves as its own key object.
 */
package com.ralroren.mates.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralroren.mates.R;
import com.ralroren.mates.utils.ImageUtil;

import java.util.List;

/**
 * One page per picture URL. Tapping a page sends message 44, on which the caller hides the viewer.
 */
public class AdPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mPic;
	private Handler handler;
	private ImageUtil imageUtil;

	public AdPagerAdapter(Context context, List<String> pic, Handler handler) {
		this.mContext = context;
		this.mPic = pic;
		this.handler = handler;
		imageUtil = new ImageUtil(context, "mates/cache/images", R.drawable.tr, R.drawable.tr, 100, 100, 0);
	}

	@Override
	public int getCount() {
		// Reads the caller's list on every call, so a refill shows after notifyDataSetChanged.
		return mPic.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	// the list is refilled for each post, so no page is kept
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mContext);
		// added first: the image loader sizes the picture by the view's layout params
		container.addView(view);
		imageUtil.display(mPic.get(position), view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No data rides along, so every page sends the same what value whichever was
				// tapped.
				handler.sendEmptyMessage(44);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
