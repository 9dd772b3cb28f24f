/*
 * Carries one error text that callers serialize with Gson, giving JSON such as
 * {"error":"error_network"}. The static factories fill it with fixed codes for network, unknown
 * and crypto failures, or with any given string.
 */
package by.teltavik.gandlyarok.net.api.rest;

import android.content.Context;

/**
 * Дефалтный ответ от rest клиента, необходим для сообщениях об ошибках обработки на сервере
 */
public class Response {

    /**
     * Stays null unless one of the factories sets it.
     */
    private String error;

    public String getError() {
        return error;
    }

    public static Response generateNetworkError(Context cnt){
        Response resp = new Response();
        resp.error = "error_network";
        return resp;
    }

    public static Response generateUncknovnError(Context cnt){
        Response resp = new Response();
        resp.error = "desc_unknown";
        return resp;
    }

    public static Response generateCryptoError(Context cnt){
        Response resp = new Response();
        resp.error = "crypto_error";
        return resp;
    }

    public static Response generateCustomError(String s) {
        Response resp = new Response();
        resp.error = s;
        return resp;
    }
}
