/*
 * Receives the service's broadcasts and forwards them to one IRestListener. It passes the Request
 * from REQUEST_DATA and the response or error string from RESPONSE_DATA. The completed action
 * calls onCompleted and the interrupt action calls onInterrupt. customError reports a local
 * failure to onInterrupt directly, with no broadcast involved.
 */
package by.teltavik.gandlyarok.net.api.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import by.teltavik.utils.L;

import com.google.gson.Gson;

public class RestReceiver extends BroadcastReceiver {

    /**
     * Action and extra names are prefixed with this class's simple name, e.g.
     * RestReceiver.rest.on.completed. RestService uses these same constants when it broadcasts.
     */
    public static final String REST_COMPLETED = RestReceiver.class.getSimpleName() + ".rest.on.completed";
    public static final String REST_INTERRUPT = RestReceiver.class.getSimpleName() + ".rest.on.interrupt";
    public static final String REQUEST_DATA = RestReceiver.class.getSimpleName() + ".request.data";
    public static final String RESPONSE_DATA = RestReceiver.class.getSimpleName() + ".response.data";

    IRestListener listener;

    public RestReceiver(IRestListener listener) {
        this.listener = listener;
    }

    /**
     * Registers the same receiver once per action; a single unregisterReceiver call removes both
     * registrations.
     */
    public void register(Context cnt) {
        cnt.registerReceiver(this, new IntentFilter(REST_COMPLETED));
        cnt.registerReceiver(this, new IntentFilter(REST_INTERRUPT));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        L.w(L.trace() + "\n" + intent.getAction());
        if (this.listener == null) return;

        final String action = intent.getAction();
        if (REST_COMPLETED.equals(action)) listener.onCompleted(intent.<Request>getParcelableExtra(REQUEST_DATA), intent.getStringExtra(RESPONSE_DATA));
        else if (REST_INTERRUPT.equals(action)) listener.onInterrupt(intent.<Request>getParcelableExtra(REQUEST_DATA), intent.getStringExtra(RESPONSE_DATA));
        else L.e("Unknown rest action," + "\n" + L.traces());
    }

    public void customError(Request request, String error) {
        L.w(L.trace() + "\ncustom error: " + error);
        if (this.listener == null) return;
        Response ers = Response.generateCustomError(error);
        // The error string is wrapped as Response JSON, so it has the same shape as the service's
        // own error replies.
        listener.onInterrupt(request, new Gson().toJson(ers));
    }
}
