package by.teltavik.transfer.mpos;

/**
 * Receives a Device's connection events and trace messages; Device.onTrace always passes sendLog
 * false.
 */
public interface IDeviceListener {
	
    void onConnected(String paurAddress);
    
	void onFailConnected(String paurAddress);
	
	// manualDisconnect is userAction
	void onDisconnected(boolean manualDisconnect);
	
	void onMessage(String message, boolean sendLog);
	
	void onMessageLogged(String message);
	
}
