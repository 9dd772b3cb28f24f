/*
 * Base reader device that registers itself as the transfer controller's listener and forwards
 * connection events and traces to an IDeviceListener. start runs the connection sequence on a new
 * thread: an optional wait for a pending connection error followed by a forced disconnect, then
 * stop, then transfer.start with the address and getConnectedTimeOut. Subclasses supply execute
 * and may override the timeout and the transfer callbacks.
 */
package by.teltavik.transfer.mpos;

import android.content.Intent;

import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.ITransferListener;
import by.teltavik.utils.L;

/**
 * Это базовый класс устройства.
 */
public abstract class Device implements ITransferListener {
	
	protected IDeviceListener listener = null;	
	protected ITransferController transfer = null;
	
	/**
	 * Registering here lets transfer callbacks reach this object as soon as it is built; with a
	 * null transfer no callbacks are wired.
	 */
	public Device(ITransferController transfer, IDeviceListener listener) {
		this.transfer = transfer;
		this.listener = listener;
		if(transfer != null) {
			transfer.setTransferListener(this);
		}
	}
	
	public boolean transitActivityResult(int requestCode, int resultCode, Intent data) {
		return transfer != null ? transfer.transitActivityResult(requestCode, resultCode, data) : false;
	}
	
	public abstract void execute(IDeviceController controller);
	
	public void start(final String paurAddress) {
		Thread device = new Thread(new Runnable() {
			public void run() {
				// Runs only when setRestartMode(false) returns true and no connection error has
				// been caught yet. It then polls once a second, up to 120 times. On seeing the
				// error it waits 1 s, disconnects with "manual reset", waits 5 s more and leaves.
				// Restart mode is on only during this wait.
				if(setRestartMode(false) && !transfer.isCatchConnectionError()) {
					L.w("start wait connection error");
					setRestartMode(true);
					for(int i = 0; i < 120; i++) {
						if(!transfer.isCatchConnectionError()) {
							try {
								Thread.sleep(1000);
							} catch(InterruptedException e) {
								L.e(e);
							}
						} else {
							try {
								Thread.sleep(1000);
							} catch(InterruptedException e) {
								L.e(e);
							}
							transfer.disconnect("manual reset");
							try {
								Thread.sleep(5000);
							} catch(InterruptedException e) {
								L.e(e);
							}
							break;
						}
					}
					L.w("finish wait connection error");
					setRestartMode(false);
				}
				// stop runs before transfer.start whether or not the wait happened.
				stop();
				transfer.start(paurAddress, getConnectedTimeOut());
			}
		});
		device.start();
	}


	public void stop() {
		if(transfer != null) {
			transfer.stop();
		}
	}

	
	protected boolean setRestartMode(boolean restart) {
		return transfer != null ? transfer.setRestartMode(restart) : false;
	}

	public void unpair() {
		onTrace("try unpair device");
		if(transfer != null) {
			transfer.unpaur();
		}
	}


	@Override
	public void onRead(byte[] readBytes) {
	}


	@Override
	public void onWrite(byte[] data) {
	}


	@Override
	public void onEnable(String paurAddress) {
		onTrace("device enable, address: " + paurAddress);
    	listener.onConnected(paurAddress);
	}


	@Override
	public void onFailConnect(String paurAddress) {
		onTrace("device fail connection, address: " + paurAddress);
		listener.onFailConnected(paurAddress);
	}


	@Override
	public void onDisable(boolean disconnect) {
		onTrace("device disable, userAction = " + disconnect);
    	listener.onDisconnected(disconnect);
	}


	@Override
	public void onTrace(String message) {
		listener.onMessage(message, false);
	}

	
	/**
	 * The default -1 is passed to transfer.start; subclasses may override it.
	 */
	public long getConnectedTimeOut() {
		return -1;
	}
	
}
