/*
 * Host and port pair that Android components can pass to each other as a Parcelable. Writing and
 * reading the parcel must keep the same order, host then port.
 */
package by.teltavik.gandlyarok.net.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SocketAddress implements Parcelable {
    private String host;
    private int port;
    /**
     * Rebuilds instances from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<SocketAddress> CREATOR = new Creator<SocketAddress>() {
        @Override
        public SocketAddress createFromParcel(Parcel parcel) {
            return new SocketAddress(parcel);
        }

        @Override
        public SocketAddress[] newArray(int i) {
            return new SocketAddress[i];
        }
    };

    public SocketAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; changing one side alone shifts every
     * later field.
     */
    protected SocketAddress(Parcel in) {
        host = in.readString();
        port = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeInt(this.port);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "address: " + host + ":" + port;
    }
}
