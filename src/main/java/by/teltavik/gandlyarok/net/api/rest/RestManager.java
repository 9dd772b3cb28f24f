package by.teltavik.gandlyarok.net.api.rest;

import android.content.Context;

import by.teltavik.gandlyarok.net.api.R;
import by.teltavik.utils.L;

/**
 * Интерфейс для работы с REST на логическом уровне.<br/>
 * Разделение ответственности путем использования {@link IRestListener},
 * {@link RestReceiver} и {@link RestService}
 */
public class RestManager {

    private boolean isReceiverRegistered = false;
    private Context cnt;
    private RestReceiver receiver;

    public RestManager(Context cnt, IRestListener listener) {
        this.cnt = cnt;
        receiver = new RestReceiver(listener);
    }

    /**
     * Регистрация ресиверов
     * <p/>
     * При деинициализации необходим вызов {@link #unregister()}
     */
    public synchronized void register() {
        if (!isReceiverRegistered) {
            receiver.register(cnt);
            isReceiverRegistered = true;
        }
    }

    /**
     * Освобожение ресиверов
     */
    public synchronized void unregister() {
        if (isReceiverRegistered) {
            cnt.unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Отправка request запроса
     */
    public void send(Request request) {
        if (request != null) RestService.send(cnt, request);
        else {
            L.e("Try to send null MCA");
            receiver.customError(request, cnt.getString(R.string.try_to_send_null_mca));
        }
    }
}
