package by.teltavik.transfer.mpos;

/**
 * What a reader reports about itself, passed to IPOSListener.onInfo. Vi218 gives its serial
 * number as text; SPm2DeviceInfo extends this with its own parsed fields.
 */
public class DeviceInfo {

	private String info = null;

	public DeviceInfo() {
	}

	public DeviceInfo(String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "device info: " + info;
	}
}
