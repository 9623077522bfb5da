/*
 * Wraps the Universal Image Loader singleton. The constructor configures and initialises it with a
 * cache directory, thread pool, memory and disc caches and download timeouts, then builds the
 * display options that display uses. ImageLoader.getInstance returns one shared loader, so every
 * ImageUtil calls init on that same loader, while the display options belong to each instance.
 * Construct it before calling display.
 */
package com.ralroren.mates.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageUtil {

	private Context context;
	private String cachePath;

	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;

	/**
	 * cachePath names a directory under the app's own storage. startImageId is shown while an
	 * image downloads and failImageId when the uri is empty. discCacheWidth and discCacheHeight
	 * cap the size of decoded bitmaps kept in memory.
	 */
	public ImageUtil(Context context, String cachePath, int startImageId, int failImageId, int discCacheWidth, int discCacheHeight, int roundRadio) {
		this.cachePath = cachePath;
		this.context = context;

		// 缓存目录
		File cacheDir = StorageUtils.getOwnCacheDirectory(this.context, this.cachePath);

		// 实例化ImageLoader
		imageLoader = ImageLoader.getInstance();

		// 配置ImageLoaderConfiguration
		config = new ImageLoaderConfiguration.Builder(this.context)
				.memoryCacheExtraOptions(discCacheWidth, discCacheHeight)
				.discCacheExtraOptions(1024, 1024, Bitmap.CompressFormat.JPEG, 100)
				// 线程个数
				.threadPoolSize(5)
				// 线程优先级
				.threadPriority(4)
				// 去掉保存多张缓存图片
				.denyCacheImageMultipleSizesInMemory()
				// 内存缓存处理方式
				.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
				// 硬盘缓存
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 自定义缓存图片名称
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 连接和读取超时
				.imageDownloader(new BaseImageDownloader(this.context, 5000, 20000))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		// With this configuration memory is capped at 5 * 1024 * 1024 = 5,242,880 bytes, and the
		// least frequently used bitmaps are evicted first, while the disc cache has no size limit.
		// Connections time out after 5000 ms and reads after 20000 ms, and five threads take tasks
		// in FIFO order.
		imageLoader.init(config);
		
		// IN_SAMPLE_POWER_OF_2 decodes with a power-of-two sample size. A 2000-pixel-wide image
		// for a 600-pixel view decodes at 1000 pixels, because halving again to 500 would fall
		// below the target.
		options = new DisplayImageOptions
				.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(startImageId)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(failImageId)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	/**
	 * Returns at once. The bitmap is set on imageView later, using this instance's options and
	 * both caches.
	 */
	public void display(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView, options);
	}

}
