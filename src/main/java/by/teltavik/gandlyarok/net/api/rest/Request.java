/*
 * Holds the data for one REST call: a URL, a GET or POST type, properties, headers and a raw body.
 * It travels between components as a Parcelable. toProperties turns the properties into a
 * URL-encoded string, which is used either as a query string or as a form body. The parcel
 * constructor and writeToParcel must change together, because fields are read back in exactly the
 * order they were written.
 */
package by.teltavik.gandlyarok.net.api.rest;

import android.os.Parcel;
import android.os.Parcelable;

import by.teltavik.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Процесская запроса для rest service
 */
public final class Request implements Parcelable {

    private static final String ENCODING = "UTF-8";

    // ------------------------------ Данные request
    private String url;
    private RequestType type;
    private HashMap<String, String> properties;
    private HashMap<String, String> headers;
    private byte[] body = new byte[0];

    /**
     * Reads fields in the order writeToParcel wrote them: URL, type name, properties, headers,
     * then body length and bytes. A null type name restores a null type.
     */
    protected Request(Parcel in) {
        url = in.readString();
        String typeName = in.readString();
        type = (typeName == null ? null : RequestType.valueOf(typeName));

        properties = new HashMap<String, String>();
        readMap(in, properties);
        headers = new HashMap<String, String>();
        readMap(in, headers);

        // The length written before the bytes sizes the array that readByteArray then fills.
        body = new byte[in.readInt()];
        in.readByteArray(body);
    }

    public Request(String url, RequestType type) {
        this.url = url;
        this.type = type;
        properties = new HashMap<String, String>();
        headers = new HashMap<String, String>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type == null ? null : type.name());

        writeMap(dest, properties);
        writeMap(dest, headers);

        dest.writeInt(body.length);
        dest.writeByteArray(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads a count followed by that many key and value strings; a repeated key keeps the last
     * value.
     */
    private void readMap(Parcel in, Map<String, String> map) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) map.put(in.readString(), in.readString());
    }

    private void writeMap(Parcel out, Map<String, String> map) {
        out.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public RequestType getType() {
        return type;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Joins entries as URL-encoded key=value pairs separated by '&'. For example, key "a b" with
     * value "x&y" gives a+b=x%26y. Order follows HashMap iteration, and empty properties give an
     * empty buffer.
     */
    public StringBuffer toProperties() {
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : getProperties().entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(entry.getKey()));
            sb.append('=');
            sb.append(encode(entry.getValue()));
        }

        return sb;
    }

    /**
     * String.valueOf turns a null key or value into the text null before encoding; if the charset
     * is rejected, the raw text is used.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), ENCODING);
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return String.valueOf(value);
        }
    }

    public String getUrlProperties() {
        StringBuffer sb = toProperties();
        if (sb.length() > 0){
            sb.insert(0,'?');
            if (!url.endsWith("/")) sb.insert(0, "/");
        }

        sb.insert(0, url);

        return sb.toString();
    }

    /**
     * Returns the same encoded string as UTF-8 bytes, or an empty array if encoding fails.
     */
    public byte[] getPropertiesAsBody() {
        try {
            String str = toProperties().toString();
            return str.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return new byte[0];
    }

    public byte[] getBody() throws UnsupportedEncodingException {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
