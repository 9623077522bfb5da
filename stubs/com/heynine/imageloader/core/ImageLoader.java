// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
package com.heynine.imageloader.core;

import android.widget.ImageView;

public class ImageLoader {

	private static ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public void init(ImageLoaderConfiguration config) {
		loader.init(config.config);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(uri, imageView, options.options);
	}
}
