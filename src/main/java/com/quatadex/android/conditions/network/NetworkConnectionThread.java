/*
 * Runs the client's network-connection handling on a thread of its own, so the broadcast receiver
 * that starts it returns without waiting for that work.
 */
package com.quatadex.android.conditions.network;

import com.quatadex.android.MyApplication;

class NetworkConnectionThread extends Thread {
    final NetworkStateReceiver receiver;

    NetworkConnectionThread(NetworkStateReceiver receiver) {
        this.receiver = receiver;
    }
    @Override
    public void run() {
        MyApplication.mClient.onNetworkConnection();
    }
}
