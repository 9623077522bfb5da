// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
// Its timeouts go to Universal Image Loader's BaseImageDownloader (see ImageLoaderConfiguration).
package com.heynine.imageloader.core.download;

public class URLConnectionImageDownloader {

	public final int connectTimeout;
	public final int readTimeout;

	public URLConnectionImageDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
}
