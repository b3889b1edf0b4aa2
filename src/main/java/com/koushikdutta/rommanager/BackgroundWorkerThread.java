/*
 * Runs the activity's asset extraction on its own thread instead of the caller's thread.
 */
package com.koushikdutta.rommanager;

class BackgroundWorkerThread extends Thread {
	BackgroundWorkerThread(RomManager m) {
		super();
		manager = m;
	}
	final RomManager manager;
	
	@Override
	public void run() {
	    manager.extractAssets();
	}
}
