/*
 * Callbacks for socket trace text, raw request and response bytes, errors and certificate expiry.
 */
package by.teltavik.gandlyarok.net.api;

public interface ISocketListener {
    void onTrace(String msg);
    void onRequest(byte[] req);
    void onResponse(byte[] resp);
    void onError(String desc);
    void onErrorExpiredDate(String msg);
}
