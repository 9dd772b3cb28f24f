/*
 * Carries connection settings: a list of server addresses plus optional TLS material, held either
 * as base64 key-store and trust-certificate strings or as asset paths to certificate files.
 * Constructors given incomplete input store only the default address and leave the password null,
 * so isSSL then reports false. SSLUtils builds the key-store form from a provisioning blob, and
 * the whole object travels between components as a Parcelable.
 */
package by.teltavik.gandlyarok.net.api;

import android.os.Parcel;
import android.os.Parcelable;

import by.teltavik.gandlyarok.net.api.model.HostAddr;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SocketConfig implements Parcelable {
    /**
     * Default address built from the build's host and port constants.
     */
    @Expose
    @Deprecated
    public final static SocketAddress initSocketAddress = new SocketAddress(BuildConfig.host, BuildConfig.port);
    private String password = null;
    private String node = null;
    private String trust = null;

    private String crtPath = null;
    private String trustCrtPath = null;

    /**
     * Set here so the parcel constructor, whose body runs after field initializers, can fill it
     * with readTypedList.
     */
    private List<SocketAddress> addresses = new ArrayList<>();
    public static final Creator<SocketConfig> CREATOR = new Creator<SocketConfig>() {
        @Override
        public SocketConfig createFromParcel(Parcel parcel) {
            return new SocketConfig(parcel);
        }

        @Override
        public SocketConfig[] newArray(int i) {
            return new SocketConfig[i];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected SocketConfig(Parcel in) {
        password = in.readString();
        node = in.readString();
        trust = in.readString();
        crtPath = in.readString();
        trustCrtPath = in.readString();
        in.readTypedList(addresses, SocketAddress.CREATOR);
    }

    public SocketConfig(SocketAddress address) {
        addresses.add(address);
    }

    public SocketConfig(String password, String localPath, String trustPath, SocketAddress defAddress) {
        if (password == null || localPath == null || trustPath == null) {
            addresses.add(defAddress);
            return;
        }
        this.password = password;
        this.crtPath = localPath;
        this.trustCrtPath = trustPath;
        addresses.add(defAddress);
    }

    /**
     * On success the given host addresses are used and defAddress is left out; defAddress is used
     * only when input is missing or the list is empty. node or trust may still end up null if the
     * blob cannot be decoded, which makes isSSL false.
     */
    public SocketConfig(String password, byte[] keyStoreData, List<HostAddr> hostAddresses, SocketAddress defAddress) {
        if (password == null || keyStoreData == null || hostAddresses == null || hostAddresses.size() <= 0) {
            addresses.add(defAddress);
            return;
        }
        this.password = password;
        this.node = SSLUtils.getNodeKsData(keyStoreData, password);
        this.trust = SSLUtils.getTrustData(keyStoreData);
        for (HostAddr hostAddr : hostAddresses) {
            addresses.add(new SocketAddress(hostAddr.getHostName(), (int) hostAddr.getHostPort()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.password);
        dest.writeString(this.node);
        dest.writeString(this.trust);
        dest.writeString(this.crtPath);
        dest.writeString(this.trustCrtPath);
        dest.writeTypedList(this.addresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when a password exists together with either complete TLS form; && binds tighter than
     * ||, so each pair is checked as a unit.
     */
    public boolean isSSL() {
        if (this.password != null &&
                (this.node != null && this.trust != null ||
                        this.crtPath != null && this.trustCrtPath != null)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, so a caller's changes alter this config.
     */
    public List<SocketAddress> getAddresses() {
        return addresses;
    }

    public String getPassword() {
        return password;
    }

    public String getNode() {
        return node;
    }

    public String getTrust() {
        return trust;
    }

    public String getCrtPath() {
        return crtPath;
    }

    public String getTrustCrtPath() {
        return trustCrtPath;
    }

    public boolean hasPathCert() {
        return this.crtPath != null && this.trustCrtPath != null;
    }
}
