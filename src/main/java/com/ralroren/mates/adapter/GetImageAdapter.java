/*
 * Backs a list or grid with one image cell per ImageModel; getItem hands out the model, and the id
 * is just the position.
 */
package com.ralroren.mates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.mates.R;
import com.ralroren.mates.model.ImageModel;

import java.util.List;

/**
 * An image cell per ImageModel.
 */
public class GetImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ImageModel> mImages;

	public GetImageAdapter(Context context, List<ImageModel> images) {
		mInflater = LayoutInflater.from(context);
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int location) {
		return mImages.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		// Reuses a recycled cell when the list offers one and inflates image_cell only otherwise;
		// attachToRoot false lets the list attach the cell itself.
		if (view == null)
			view = mInflater.inflate(R.layout.image_cell, parent, false);
		return view;
	}
}
