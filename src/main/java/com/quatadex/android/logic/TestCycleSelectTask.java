/*
 * Posted by QaClient when login finds several test cycles. It shows a TestCycleDialog listing
 * them, built on the application context.
 */
package com.quatadex.android.logic;

import com.quatadex.android.dialog.TestCycleDialog;

import java.util.List;

class TestCycleSelectTask implements Runnable {
	
	final QaClient owner;
	
	final List testCycles;

	TestCycleSelectTask(QaClient client, List selectedCycles) {
		owner = client;
		testCycles = selectedCycles;
	}

	@Override
	public void run() {
		new TestCycleDialog(owner.getContext().getApplicationContext(), testCycles).show();
	}
	
}
