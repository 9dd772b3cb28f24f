package by.teltavik.gandlyarok.model;

/**
 * A Bluetooth device as the device list shows it. Devices are equal when their addresses are, so
 * a device found twice in a scan is listed once.
 */
public class Device {

    private String name;
    private String address;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Device)) return false;
        String other = ((Device) o).address;
        return address != null ? address.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }
}
