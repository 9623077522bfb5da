// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
package com.heynine.imageloader.core;

import com.heynine.imageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static DisplayImageOptions createSimple() {
		return new DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple());
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showStubImage(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder cacheInMemory() {
			builder.cacheInMemory(true);
			return this;
		}

		public Builder cacheOnDisc() {
			builder.cacheOnDisk(true);
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(imageScaleType.name()));
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
