/*
 * Runs an OpenID Connect authorization-code login inside a WebView and stores the signed-in
 * account as a new User. onCreateView clears cookies, loads the authorization URL built from
 * resources with this instance's nonce and state, and registers a RestManager whose replies come
 * back through onCompleted. When the WebView is sent to the login redirect URL, authorize checks
 * the returned state and posts the code to the token endpoint with HTTP Basic client credentials.
 * The token reply triggers a userinfo request with the access token, and that reply lets next save
 * the user and tell the host to move on.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.Token;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserInfo;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.rest.IRestListener;
import by.teltavik.gandlyarok.net.api.rest.Request;
import by.teltavik.gandlyarok.net.api.rest.RequestType;
import by.teltavik.gandlyarok.net.api.rest.Response;
import by.teltavik.gandlyarok.net.api.rest.RestManager;
import by.teltavik.utils.L;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AuthFragment extends Fragment implements IRestListener {

    /**
     * Paths appended to rest_url; onCompleted tells replies apart only by which of these the
     * request URL ends with.
     */
    private static final String URL_END_SESSION = "/connect/endsession";
    private static final String URL_USER_INFO = "/connect/userinfo";
    private static final String URL_TOKEN = "/connect/token";

    private INetAction netAction;

    /**
     * Both values are made once, when the fragment object is built, and since the instance is
     * retained they stay the same across rotation; the state sent in the auth URL must come back
     * unchanged in the redirect.
     */
    private final String nonce = getRanromKey();
    private final String state = getRanromKey();

    private WebView web;
    private RestManager rm = null;

    /**
     * Set when the token reply arrives and read by userInfo, logout and next; null before that
     * step, so t and ui carry results between the asynchronous replies.
     */
    private Token t = null;
    private UserInfo ui = null;

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
    }

    /**
     * On API 22 and later cookies are removed and flushed directly; older versions go through
     * CookieSyncManager so the removal is written out. Calling this before the login page loads
     * keeps an earlier session from signing the user in again.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Builds five numbers, each 10000000 plus nextInt(90000000), so each lies in
     * 10000000..99999999 and has eight digits, giving 40 digits. A dot is then put at a random
     * index from 0 to 29. For example, if nextInt(30) returns 3, the result is three digits, a
     * dot, then the other 37.
     */
    private String getRanromKey() {
        Random rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(10000000 + rnd.nextInt(90000000));
        }
        sb.insert(rnd.nextInt(30), ".");
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_auth, container, false);
        // rest_auth is a format string filled with base URL, client id, redirect URL, nonce and
        // state, in that order.
        final String gokAuth = String.format(
                getString(R.string.rest_auth),
                getString(R.string.rest_url),
                getString(R.string.client_id),
                getString(R.string.redirect_url_login),
                nonce, state);
        clearCookies(getContext());

        final Map<String, String> headers = new HashMap<>();
        // Gives a tag such as en-US from the default locale; the same header map goes on the first
        // load and on every followed rest_url link.
        final String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        L.i("Accept-Language = " + lang);
        headers.put("Accept-Language", lang);

        web = rootView.findViewById(R.id.web);
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportMultipleWindows(false);
        ws.setUseWideViewPort(true);
        // Caching is off and the cache is cleared before loading, so pages from an earlier login
        // are not reused.
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.setWebViewClient(new WebViewClient() {

            // Always returns true, so the WebView never follows a link on its own. rest_url links
            // are reloaded by hand to add the headers, the redirect URL goes to authorize, and any
            // other target is dropped. The isAdded check guards getString, which needs an attached
            // fragment.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AuthFragment.this.isAdded()) {
                    if (url.startsWith(getString(R.string.rest_url))) {
                        view.loadUrl(url, headers);
                    } else if (url.startsWith(getString(R.string.redirect_url_login))) {
                        authorize(url);
                    } else {
                        L.d("deprecate redirect to: " + url);
                    }
                } else {
                    L.e("fragment not attached:\n" + L.trace());
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.d("WebView start: " + url);
                super.onPageStarted(view, url, favicon);
                netAction.showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                netAction.showProgress(false);
            }

        });
        web.clearCache(true);
        web.loadUrl(gokAuth, headers);

        // onCreateView may run again for the retained instance; onDestroyView nulls rm, so a fresh
        // manager is made and registered for each view.
        if (rm == null) {
            rm = new RestManager(getContext().getApplicationContext(), this);
            rm.register();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rm != null) {
            rm.unregister();
            rm = null;
        }
    }

    private void authorize(String url) {
        if (url != null && url.startsWith(getString(R.string.redirect_url_login))) {

            // parameters passed after '#' are turned into a query string so Uri can parse them
            final int pos = getString(R.string.redirect_url_login).length();
            // pos is the index right after the redirect prefix. With a 20-character prefix, index 20
            // is checked, so '#' must directly follow the prefix.
            if (url.length() > pos && url.charAt(pos) == '#') {
                StringBuffer sb = new StringBuffer(url);
                sb.setCharAt(pos, '?');
                url = sb.toString();
            }

            Uri uri = Uri.parse(url);
            final String stateIn = uri.getQueryParameter("state");
            // A redirect without state gives null, which never matches, so the login ends with an
            // error message and a back call on the host.
            if (!state.equalsIgnoreCase(stateIn)) {
                L.e("Invalid state: "
                        + state + " != " + stateIn + "\n" + L.trace());
                L.t(getContext(), getString(R.string.auth_error));

                netAction.showProgress(false);
                netAction.back(this);
                return;
            }

            final String code = uri.getQueryParameter("code");
            Request q = new Request(getString(R.string.rest_url) + URL_TOKEN, RequestType.POST);

            Map<String, String> p = q.getProperties();
            p.put("grant_type", "authorization_code");
            p.put("code", code);
            p.put("redirect_uri", getString(R.string.redirect_url_login));

            Map<String, String> h = q.getHeaders();
            h.put("Content-Type", "application/x-www-form-urlencoded");

            // Client id and secret are joined with a colon and Base64-encoded without line breaks,
            // since a wrapped value would put a newline into the header.
            String cred = getString(R.string.client_id) + ":" + getString(R.string.client_secret);
            String ba64 = "Basic " + android.util.Base64.encodeToString((cred).getBytes(), Base64.NO_WRAP);
            h.put("Authorization", ba64);

            // The body is built from the properties as they stand now, so every form field must be
            // put before this call.
            q.setBody(q.getPropertiesAsBody());
            rm.send(q);
            netAction.showProgress(true);
        }
    }

    /**
     * Needs t from the token reply; onCompleted calls this right after parsing the token.
     */
    public void userInfo() {
        Request q = new Request(getString(R.string.rest_url) + URL_USER_INFO, RequestType.GET);
        Map<String, String> h = q.getHeaders();
        h.put("Content-Type", "application/json");
        h.put("Authorization", "Bearer " + t.getAccessToken());

        rm.send(q);
        netAction.showProgress(true);
    }

    @Deprecated
    public void logout() {
        Request q = new Request(getString(R.string.rest_url) + URL_END_SESSION, RequestType.GET);
        // Sends the stored ID token as a property; the reply, matched by URL_END_SESSION, also
        // ends in next with the stored token and user info.
        q.getProperties().put("id_token_hint", t.getIdToken());
        rm.send(q);
        netAction.showProgress(true);
    }

    private void next(Token token, UserInfo ui) {
        User u = new User();
        u.setToken(token);
        u.setUserInfo(ui);

        UserManager uManager = UserManager.load(getContext());
        // The user is added and saved before the host is told to move on, so the next screen loads
        // a list that already holds it.
        uManager.addUser(u);
        uManager.save(getContext());

        netAction.next(this);
    }

    /**
     * Each reply is first read as Response. Only a non-null request whose reply has no error goes
     * on. The URL suffix chooses the step: token leads to userinfo, and userinfo leads to next.
     * A reply with an error shows the auth error and the host goes back. Anything else only hides
     * progress.
     */
    @Override
    public void onCompleted(Request request, String response) {
        netAction.showProgress(false);
        L.i(L.trace());

        // Gson returns null for an empty reply, which counts here as no error; the same string is
        // parsed again below as Token or UserInfo.
        Response error = new Gson().fromJson(response, Response.class);
        if (request != null && (error == null || error.getError() == null)) {
            if (request.getUrl().endsWith(URL_TOKEN)) {
                t = new Gson().fromJson(response, Token.class);
                userInfo();
            } else if (request.getUrl().endsWith(URL_USER_INFO)) {
                ui = new Gson().fromJson(response, UserInfo.class);
                netAction.showProgress(false);
                next(t, ui);
            } else if (request.getUrl().endsWith(URL_END_SESSION)) {
                next(t, ui);
            }
        } else if (request != null) {
            // In this branch the Response and its error are both non-null, since the first branch
            // took every other case that has a request.
            L.e("Request error: " + error.getError() + "\n" + L.trace());
            L.t(getContext(), getString(R.string.auth_error));
            netAction.back(this);
        }
    }

    @Override
    public void onInterrupt(Request request, String error) {
        L.i(L.trace());
        netAction.showProgress(false);
    }

}
