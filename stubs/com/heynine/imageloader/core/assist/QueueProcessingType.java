// Stand-in for the heynine image loader, which no registry serves: hands its work on to
// Universal Image Loader 1.9.5 (com.nostra13.universalimageloader).
package com.heynine.imageloader.core.assist;

public enum QueueProcessingType {
	FIFO
}
