/*
 * Adapts the callback-based SocketManager to RxJava. Subscribing creates the manager on first use,
 * applies the user's socket configuration, registers it, and returns an Observable whose emitter
 * receives the responses and errors reported through ISocketListener. Only the latest emitter is
 * kept in a field, so callbacks go to the most recently subscribed stream. updateSocketConfig and
 * sendMcaRequest use the manager field, so subscribeOnSocket must have run first.
 */
package by.teltavik.gandlyarok.data.cloud;

import android.content.Context;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.data.exceptions.ExpireDateException;
import by.teltavik.gandlyarok.data.exceptions.SocketException;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.net.api.ISocketListener;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import javax.inject.Inject;

public class SocketRepository implements ISocketManager, ISocketListener {
    private SocketManager socketManager;
    /**
     * Set when the returned Observable is subscribed; the listener callbacks read it directly, so
     * they expect a subscription to exist.
     */
    private ObservableEmitter<byte[]> emitter;
    private Context context;

    @Inject
    SocketRepository(Context context) {
        this.context = context;
    }

    @Override
    public Observable<byte[]> subscribeOnSocket(User user) {

        if (socketManager == null) {
            socketManager = new SocketManager(context, this);
        }
        updateSocketConfig(user);
        socketManager.register();

        // One-slot array shared by the create lambda and the dispose action, so each subscription
        // remembers its own emitter and can compare it with the field.
        final Object[] own = new Object[1];
        Observable<byte[]> observable = Observable.create(emitter -> own[0] = this.emitter = emitter);
        // Disposing unregisters the manager but keeps the instance for the next subscription. A
        // subscription that a later one has replaced leaves the manager registered for that one.
        return observable.doOnDispose(() -> {
            if (socketManager != null && own[0] == emitter) {
                socketManager.unregister();
            }
        });
    }

    @Override
    public void updateSocketConfig(User user) {
        // Without a user or a stored password, the manager gets the initial configuration from
        // User instead of a user-specific one.
        if(user!=null&&user.isHasPsw(context))
            socketManager.setSocketConfig(user.getSocketConfig(user.getPsw(context)));
        else {
            L.e("User is null");
            socketManager.setSocketConfig(User.getInitSocketConfig());
        }
    }

    @Override
    public void sendMcaRequest(MCA mca) {
        L.w("sendMcaRq " + getClass().getSimpleName());
        socketManager.sendMcaRq(mca);
    }

    @Override
    public void onError(String ex) {
        // An error ends the stream; the disposed check skips a subscriber that has already left.
        if (!emitter.isDisposed()) {
            emitter.onError(new SocketException(ex));
        }
    }
    @Override
    public void onErrorExpiredDate(String ex) {
        if (!emitter.isDisposed()) {
            // The listener's message is dropped; the error text comes from a string resource
            // instead.
            emitter.onError(new ExpireDateException(context.getString(R.string.home_dialog_certificate_expired_first)));
        }
    }

    /**
     * Trace and request callbacks are ignored; only responses and errors reach the stream.
     */
    @Override
    public void onTrace(String ex) {
    }

    @Override
    public void onRequest(byte[] data) {
    }

    @Override
    public void onResponse(byte[] data) {
        if (!emitter.isDisposed()) {
            emitter.onNext(data);
        }
    }
}
