/*
 * Maps the HostAddr XML element onto a host name string and a port number.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "HostAddr")

public class HostAddr {

	@Element(name="HostName", required=false)
    protected String hostName;

	/**
	 * The port is a primitive long, so an absent HostPort leaves 0, and no range check is applied
	 * to the value.
	 */
	@Element(name="HostPort", required=false)
    protected long hostPort;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String value) {
        this.hostName = value;
    }

    public long getHostPort() {
        return hostPort;
    }

    public void setHostPort(long value) {
        this.hostPort = value;
    }

}
