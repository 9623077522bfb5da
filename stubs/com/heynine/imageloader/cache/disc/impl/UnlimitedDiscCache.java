// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
package com.heynine.imageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiscCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache {

	public UnlimitedDiscCache(File cacheDir) {
		super(cacheDir);
	}
}
