// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
package com.heynine.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.heynine.imageloader.core.assist.QueueProcessingType;
import com.heynine.imageloader.core.download.URLConnectionImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;

	ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration config) {
		this.config = config;
	}

	public static class Builder {
		private final Context context;
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			this.context = context;
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder memoryCacheExtraOptions(int maxImageWidth, int maxImageHeight) {
			builder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
			return this;
		}

		// Universal Image Loader keeps the size limit; it chooses the format and quality itself
		public Builder discCacheExtraOptions(int maxImageWidth, int maxImageHeight, Bitmap.CompressFormat compressFormat, int compressQuality) {
			builder.diskCacheExtraOptions(maxImageWidth, maxImageHeight, null);
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		// Universal Image Loader has no such switch
		public Builder offOutOfMemoryHandling() {
			return this;
		}

		public Builder memoryCache(MemoryCache memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		public Builder discCache(DiskCache diskCache) {
			builder.diskCache(diskCache);
			return this;
		}

		public Builder discCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
			builder.diskCacheFileNameGenerator(fileNameGenerator);
			return this;
		}

		public Builder imageDownloader(URLConnectionImageDownloader imageDownloader) {
			builder.imageDownloader(new BaseImageDownloader(context, imageDownloader.connectTimeout, imageDownloader.readTimeout));
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(tasksProcessingType.name()));
			return this;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions defaultDisplayImageOptions) {
			builder.defaultDisplayImageOptions(defaultDisplayImageOptions.options);
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
