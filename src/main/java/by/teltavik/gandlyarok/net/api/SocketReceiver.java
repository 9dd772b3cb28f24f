/*
 * Receives the socket service's broadcasts and hands each one to an ISocketListener as an error,
 * expired-date error, trace, sent request or response. register adds one filter per action for
 * this same receiver instance, and SocketManager registers and unregisters it.
 */
package by.teltavik.gandlyarok.net.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import by.teltavik.utils.L;
import by.teltavik.utils.service.ServiceBigDataHelper;

public class SocketReceiver extends BroadcastReceiver {
	public static final String SOCKET_ON_ERROR = SocketReceiver.class
			.getSimpleName() + ".on.error";
	public static final String SOCKET_ON_ERROR_EXPIRED_DATE = SocketReceiver.class
			.getSimpleName() + ".on.error.expired.date";
	public static final String SOCKET_ON_TRACE = SocketReceiver.class
			.getSimpleName() + ".on.trace";
	public static final String SOCKET_ON_REQUEST = SocketReceiver.class
			.getSimpleName() + ".on.request";
	public static final String SOCKET_ON_RESPONSE = SocketReceiver.class
			.getSimpleName() + ".on.response";
	public static final String SOCKET_MESSAGE_DATA = SocketReceiver.class
			.getSimpleName() + ".message.data";
	public static final String SOCKET_MESSAGE_FLAG_DATA = SocketReceiver.class
			.getSimpleName() + ".message.flag.data";
	public static final String SOCKET_MESSAGE_BIG_DATA = SocketReceiver.class
			.getSimpleName() + ".message.big.data";

	ISocketListener listener;

	public SocketReceiver(ISocketListener listener) {
		this.listener = listener;
	}

	public void register(Context cnt) {
		registerAction(cnt, SOCKET_ON_ERROR);
		registerAction(cnt, SOCKET_ON_ERROR_EXPIRED_DATE);
		registerAction(cnt, SOCKET_ON_TRACE);
		registerAction(cnt, SOCKET_ON_REQUEST);
		registerAction(cnt, SOCKET_ON_RESPONSE);
	}

	/**
	 * On Android 13 and later the receiver is registered as not exported, so only broadcasts from
	 * this app reach it; the service sets its own package on every intent to match.
	 */
	private void registerAction(Context cnt, String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			cnt.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			cnt.registerReceiver(this, filter);
		}
	}

	@Override
	public void onReceive(Context cnt, Intent intent) {
		L.w(L.trace() + "\n" + intent.getAction());
		if (listener != null) {
			String action = intent.getAction();
			if (SOCKET_ON_ERROR.equals(action)) {
				listener.onError(intent.getStringExtra(SOCKET_MESSAGE_DATA));
			} else if (SOCKET_ON_ERROR_EXPIRED_DATE.equals(action)) {
				listener.onErrorExpiredDate(intent
						.getStringExtra(SOCKET_MESSAGE_DATA));
			} else if (SOCKET_ON_TRACE.equals(action)) {
				listener.onTrace(intent.getStringExtra(SOCKET_MESSAGE_DATA));
			} else if (SOCKET_ON_REQUEST.equals(action)) {
				listener.onRequest(intent.getByteArrayExtra(SOCKET_MESSAGE_DATA));
			} else if (SOCKET_ON_RESPONSE.equals(action)) {
				// Responses of 100 KiB or more arrive with this flag set and the bytes left in the
				// ServiceBigDataHelper singleton, which the service fills before broadcasting.
				if (intent.getBooleanExtra(SOCKET_MESSAGE_FLAG_DATA, false)) {
					listener.onResponse(ServiceBigDataHelper.getInstance()
							.getData());
				} else {
					listener.onResponse(intent
							.getByteArrayExtra(SOCKET_MESSAGE_DATA));
				}
			} else {
				// An action outside the five handled above ends up here and is reported to the
				// listener as an error.
				L.e("Unknown socket message");
				listener.onError(cnt.getString(R.string.unknown_socket_message));
			}
		}
	}

	/**
	 * Lets SocketManager report a local failure through the same listener path without a
	 * broadcast; nothing happens when there is no listener.
	 */
	public void customError(String error) {
		L.w(L.trace() + "\n" + "custom error: " + error);
		if (listener != null) {
			listener.onError(error);
		}
	}
}
