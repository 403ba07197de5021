package com.quatadex.android.ui.util;

/**
 * A Runnable whose run does nothing; ImageLoadTask posts it once loading is done.
 */
final class EmptyRunnable implements Runnable {
	@Override
	public void run() {}
}
