/*
 * Performs REST calls in the background and reports results by broadcast. send packs a Request
 * into an explicit intent, and IntentService handles each intent on its worker thread.
 * handleRequest picks get or post by type; each opens a connection, applies the request headers
 * and hands the connection to responsing. Every result of get or post is a string, either the
 * server body or Gson error JSON, and is broadcast as completed. onError is used only for an
 * unknown intent action or request type.
 */
package by.teltavik.gandlyarok.net.api.rest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import by.teltavik.gandlyarok.net.api.R;
import by.teltavik.utils.L;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RestService extends IntentService {

    /**
     * Read buffer of 4096 bytes, connect timeout of 30 seconds and read timeout of 60 seconds.
     */
    private static final int BUFF = 4 * 1024;
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    /**
     * These keys belong to the service and differ from RestReceiver's, so outgoing broadcasts use
     * RestReceiver's constants.
     */
    private static final String REST_REQUEST = RestService.class.getSimpleName() + ".rest.request";
    private static final String REQUEST_DATA = RestService.class.getSimpleName() + ".request.data";

    protected Gson gson = new Gson();

    public RestService() {
        super(RestService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        L.d("create " + RestService.class.getSimpleName());
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d(L.trace());

        // A null intent is ignored. Any other action is answered with an interrupt carrying a null
        // request and a plain localized text, not JSON.
        if (intent != null) {
            String action = intent.getAction();
            if (REST_REQUEST.equals(action))
                handleRequest((Request) intent.getParcelableExtra(REQUEST_DATA));
            else {
                L.e("Undefine intent action = " + action + ", " + L.trace());
                onError(null, getString(R.string.undefine_intent_action));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("destroy " + RestService.class.getSimpleName());
    }

    public static void send(Context cnt, Request request) {
        Intent intent = new Intent(cnt, RestService.class);
        intent.setAction(REST_REQUEST);
        intent.putExtra(REQUEST_DATA, request);
        cnt.startService(intent);
    }

    /**
     * setPackage limits the broadcast to this app's package, where RestReceiver is registered.
     */
    private void onResponse(Request request, String response) {
        Intent intent = new Intent(RestReceiver.REST_COMPLETED);
        intent.setPackage(getPackageName());
        intent.putExtra(RestReceiver.REQUEST_DATA, request);
        intent.putExtra(RestReceiver.RESPONSE_DATA, response);
        sendBroadcast(intent);
    }

    private void onError(Request request, String error) {
        Intent intent = new Intent(RestReceiver.REST_INTERRUPT);
        intent.setPackage(getPackageName());
        intent.putExtra(RestReceiver.REQUEST_DATA, request);
        intent.putExtra(RestReceiver.RESPONSE_DATA, error);
        sendBroadcast(intent);
    }

    private void handleRequest(Request request) {
        // Network and HTTP failures inside get and post come back as error JSON and still go
        // through onResponse.
        switch (request.getType()) {
            case GET:
                onResponse(request, get(request));
                break;
            case POST:
                onResponse(request, post(request));
                break;
            default:
                String str = gson.toJson(Response.generateCustomError("Undefound reqyest type: " + request.getType().toString()));
                L.e(str);
                onError(request, str);
        }
    }

    /**
     * Appends the encoded properties to the URL as a query string, and a URL starting with https
     * in any letter case gets an HttpsURLConnection. Any exception, including a malformed URL or a
     * timeout, disconnects and returns network error JSON.
     */
    protected String get(Request request) {

        String result = "";
        HttpURLConnection conn = null;
        try {
            String urlClass = request.getUrlProperties();
            L.i("request GET: " + urlClass);
            if (urlClass != null && urlClass.toLowerCase().startsWith("https")) {
                URL url = new URL(urlClass);
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                URL url = new URL(urlClass);
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            // add headers to request
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet())
                conn.setRequestProperty(entry.getKey(), entry.getValue());

            L.d(conn.getRequestProperties().toString());

            conn.connect();

            result = responsing(conn);

        } catch (Exception e) {
            L.e("failed request", e);
            if (conn != null) conn.disconnect();
            result = gson.toJson(Response.generateNetworkError(getApplicationContext()));
        }

        return result;
    }

    /**
     * Uses the bare URL, so properties are not sent here; only the body bytes are. The request's
     * own headers are set after the fixed Keep-Alive header and replace it if they use the same
     * name.
     */
    protected String post(Request request) {

        String result = "";
        HttpURLConnection conn = null;
        try {
            String urlClass = request.getUrl();
            L.i("request POST: " + urlClass);
            if (urlClass != null && urlClass.toLowerCase().startsWith("https")) {
                URL url = new URL(urlClass);
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                URL url = new URL(urlClass);
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // add headers to request
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet())
                conn.setRequestProperty(entry.getKey(), entry.getValue());

            byte[] body = request.getBody();

            L.d(conn.getRequestProperties().toString());

            // debug last request
            L.i("body length = " + body.length + ", body:");
            // Logs the body in chunks. Because the flush test skips index 0, the first chunk holds
            // bytes 0 to 50, that is 51 bytes, and each later chunk holds 50. Each byte is cast to
            // char alone, so multi-byte UTF-8 text is not decoded.
            StringBuffer sb = new StringBuffer();
            for(int i=0; i < body.length; i++) {
                sb.append((char)body[i]);
                if((i != 0) && (i % 50) == 0) {
                    L.i(sb.toString());
                    sb.delete(0, sb.length());
                }
            }
            if (sb.length() > 0) L.i(sb.toString());

            L.d("additional log");
            sb.delete(0, sb.length());
            // Logs the whole body once more as a single line at debug level.
            for(int i=0; i < body.length; i++) sb.append((char)body[i]);
            L.d(sb.toString());
            // end of debug last request

            // Send request
            DataOutputStream wr = new DataOutputStream(
                    conn.getOutputStream());
            // The finally block closes the stream even when the write fails, and the exception
            // still reaches the outer catch.
            try {
                wr.write(body);
                wr.flush();
            } finally {
                wr.close();
            }

            result = responsing(conn);

        } catch (Exception e) {
            L.e("failed request", e);
            if (conn != null) conn.disconnect();
            result = gson.toJson(Response.generateNetworkError(getApplicationContext()));
        }

        return result;
    }

    private String responsing(HttpURLConnection conn) throws IOException {
        // Receive the response from the server
        int respC = conn.getResponseCode();
        String respM = conn.getResponseMessage();
        String result;
        // Only status codes 200 to 299 count as success; their body is decoded as UTF-8 and
        // trimmed by handleServerError.
        if (respC >= HttpURLConnection.HTTP_OK && respC < HttpURLConnection.HTTP_MULT_CHOICE) {
            L.d("response: " + respC + " " + respM);
            result = resulting(conn.getInputStream()).toString("UTF-8");
            conn.disconnect();
            result = handleServerError(result);
            L.w(result.replaceAll("\r\n", "\n"));
        }
        else {
            L.e("response bad: " + respC + " " + respM);
            // For other codes the error stream is read only for logging, and the caller gets
            // unknown error JSON instead of the server text.
            ByteArrayOutputStream baos = resulting(conn.getErrorStream());
            L.e(baos.toString("UTF-8"));
            conn.disconnect();
            result = gson.toJson(Response.generateUncknovnError(getApplicationContext()));
        }

        return result != null ? result : gson.toJson(Response.generateNetworkError(getApplicationContext()));
    }

    private ByteArrayOutputStream resulting(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Reads until read returns no bytes. A null stream, which getErrorStream can return,
        // yields an empty buffer.
        if (is != null) {
            byte[] buff = new byte[BUFF];
            int size = 0;
            while ((size = is.read(buff)) > 0) baos.write(buff, 0, size);
            is.close();
        }

        return baos;
    }

    /**
     * Временное решение по разбору ошибок сервера.<br/>
     * Обрезает строку до блока json.<br/>
     * <br/>
     * TODO: Требует разбора !!! Возможны варианты не включения ответа сервера в json.
     */
    private String handleServerError(String server) {

        // Keeps the text from whichever of { or [ comes first. For example, Notice: x{"a":1} has {
        // at 9 and no [, so {"a":1} is returned. Text that already starts with either bracket is
        // returned unchanged. Text with neither, including an empty string, becomes unknown error
        // JSON.
        int posO = server.indexOf("{");
        int posList = server.indexOf("[");

        if (posO == 0 || posList == 0) return server;

        L.e("Incorrect server response, first pos { = " + posO + ", [ = " + posList);

        if (posO > 0 && posList > 0) server = server.substring(posO >= posList ?  posList : posO);
        else if (posO > 0) server = server.substring(posO);
        else if (posList > 0) server = server.substring(posList);
        else server = gson.toJson(Response.generateUncknovnError(getApplicationContext()));

        return server;
    }
}
