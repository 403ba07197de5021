/*
 * A LoadNotify that keeps a reference to its LocalAsyncImageLoader and does nothing when notified.
 */
package com.quatadex.android.ui.util;

class LoaderNotify implements LocalAsyncImageLoader.LoadNotify {
	final LocalAsyncImageLoader loader;

	LoaderNotify(LocalAsyncImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void loadNotify() {}
}
