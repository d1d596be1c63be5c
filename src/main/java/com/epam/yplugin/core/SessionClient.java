/*
 * Logs in to a server through a form-based login and returns the resulting session id. login
 * returns the cached id when one is set. Otherwise performLogin runs three steps in order. First,
 * a GET obtains an initial JSESSIONID cookie. Next, the page is fetched again with that cookie and
 * the CSRF token is read from the _csrf meta tag. Last, the user name, password and token are
 * posted to /j_spring_security_check. The session id is then taken from the Set-Cookie headers of
 * that POST response. Network errors in these steps are printed and become a null result.
 */
package com.epam.yplugin.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * The class provides access to HybrisMC server instance and acts like login manager. It opens HTTPS connection and sends login request.
 */
public class SessionClient {
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String CSRF_HEADER = "X-CSRF-TOKEN";
    private static final String CSRF_META_SELECTOR = "meta[name=_csrf]";
    private static final String COOKIE_HEADER = "Cookie";
    private static final String SECURITY_CHECK_PATH = "/j_spring_security_check";
    private static final String USERNAME_PARAM = "j_username";
    private static final String PASSWORD_PARAM = "j_password";
    private static final String CSRF_PARAM = "_csrf";
    private static final String ENCODING = "utf-8";
    private static final String SESSION_COOKIE_NAME = "JSESSIONID";
    private static final String CONTENT_ATTRIBUTE = "content";
    private static final String TLS_PROTOCOL = "TLS";
    private static final String EQUALS_SIGN = "=";
    private static final String HTTPS_SCHEME = "https";
    private static final String USER_AGENT_VALUE = "Mozilla/5.0";
    /**
     * Matches the cookie name plus its value up to the first character that is not a letter,
     * digit, underscore or hyphen; in "JSESSIONID=ab12-x; Path=/" it matches "JSESSIONID=ab12-x".
     */
    private static final Pattern SESSION_ID_PATTERN = Pattern.compile("JSESSIONID=[a-zA-Z0-9_-]*");
    private static final int HTTPS_PORT = 443;
    private String serverUrl;
    /**
     * Cleared by setServerUrl; while it is non-null, login returns it without contacting the
     * server.
     */
    private String cachedSessionId;

    public SessionClient() {
    }

    public SessionClient(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
        cachedSessionId = null;
    }

    private String performLogin(String userName, String password) {
        disableSslVerification();

        // The token page is fetched with this cookie, so the cookie must come first; a null cookie
        // ends the login with null.
        String sessionCookie = fetchSessionCookie();
        if (sessionCookie == null) {
            return null;
        }
        String csrfToken = fetchCsrfToken(sessionCookie);
        if (csrfToken == null) {
            return null;
        }
        List<BasicNameValuePair> loginParams = buildLoginParams(userName, password, csrfToken);
        // The check path is appended directly to serverUrl, with no handling of a separator.
        String endpoint = serverUrl + SECURITY_CHECK_PATH;
        HttpResponse securityResponse = postForm(endpoint, sessionCookie, loginParams);
        return extractSessionId(securityResponse);
    }

    private String extractSessionId(HttpResponse securityResponse) {
        if (securityResponse == null) {
            return null;
        }
        String sessionId = null;
        // If several Set-Cookie headers carry a JSESSIONID, the last one found wins.
        for (Header header : securityResponse.getAllHeaders()) {
            if (SET_COOKIE_HEADER.equals(header.getName())) {
                Matcher matcher = SESSION_ID_PATTERN.matcher(header.getValue());
                if (matcher.find()) {
                    sessionId = matcher.group(0);
                }
            }
        }
        if (sessionId != null) {
            // Strips the name part; an empty value such as "JSESSIONID=" splits into one element
            // and gives null.
            String[] cookie = sessionId.split(EQUALS_SIGN);
            sessionId = cookie.length > 1 ? cookie[1] : null;
        }
        return sessionId;
    }

    private List<BasicNameValuePair> buildLoginParams(String userName, String password, String csrfToken) {
        return Arrays.asList(new BasicNameValuePair(USERNAME_PARAM, userName),
                             new BasicNameValuePair(PASSWORD_PARAM, password),
                             new BasicNameValuePair(CSRF_PARAM, csrfToken));
    }

    public String login(String username, String password) {
        return (cachedSessionId != null) ? cachedSessionId : performLogin(username, password);
    }

    public HttpResponse postForm(String endpoint, String sessionId, List params) {
        ArrayList<BasicNameValuePair> arrayList = new ArrayList<>();
        // Copies the raw list into a typed list; any element that is not a BasicNameValuePair
        // causes a ClassCastException.
        for (BasicNameValuePair nameValuePair : (List<BasicNameValuePair>) params) {
            arrayList.add(nameValuePair);
        }

        return sendPost(endpoint, sessionId, toFormEntity(arrayList));
    }

    private UrlEncodedFormEntity toFormEntity(ArrayList<BasicNameValuePair> arrayList) {
        UrlEncodedFormEntity formEntity = null;
        try {
            // Values are encoded as UTF-8; on UnsupportedEncodingException the entity stays null.
            formEntity = new UrlEncodedFormEntity(arrayList, ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formEntity;
    }

    private HttpResponse sendPost(String endpoint, String sessionId, HttpEntity httpEntity) {
        HttpPost post = new HttpPost(endpoint);

        // add header
        post.setHeader(USER_AGENT_HEADER, USER_AGENT_VALUE);
        // Fetches another CSRF token with an extra GET of serverUrl using the given cookie, so
        // each POST costs two requests.
        post.setHeader(CSRF_HEADER, fetchCsrfToken(sessionId));
        post.setEntity(httpEntity);
        if (sessionId != null) {
            // The parameter is the session cookie value, sent as JSESSIONID; when it is null, no
            // Cookie header is sent.
            post.setHeader(COOKIE_HEADER, SESSION_COOKIE_NAME + "=" + sessionId);
        }

        HttpClient client;
        HttpResponse response = null;
        try {
            client = createHttpClient();
            // A new client is built for each request; any exception is printed and the method
            // returns null.
            response = client.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String fetchCsrfToken(String cookie) {
        try {
            // maxBodySize(0) removes Jsoup's body size limit, so the meta tag is found even on a
            // large page.
            Connection session = Jsoup.connect(serverUrl).cookie(SESSION_COOKIE_NAME, cookie).maxBodySize(0);
            // When no meta tag matches, attr returns an empty string rather than null, so
            // performLogin continues with an empty token.
            return session.get().select(CSRF_META_SELECTOR).attr(CONTENT_ATTRIBUTE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function gets Jsession_id cookie from server
     *
     * @return JsessionId
     */
    private String fetchSessionCookie() {
        Connection.Response response = null;
        try {
            disableSslVerification();
            response = Jsoup.connect(serverUrl)
                            .method(Connection.Method.GET)
                            .execute();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Null when the server sets no JSESSIONID cookie on this first response.
        return response.cookie(SESSION_COOKIE_NAME);
    }

    public HttpClient createHttpClient() {
        SSLContext sslcontext = createSslContext();
        SSLSocketFactory connectionFactory = new SSLSocketFactory(sslcontext,
                                                                  SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        AbstractHttpClient base = new SystemDefaultHttpClient();
        ClientConnectionManager ccm = base.getConnectionManager();
        // Registers the custom factory for https on port 443 only; the returned client shares the
        // base client's connection manager and parameters.
        ccm.getSchemeRegistry().register(new Scheme(HTTPS_SCHEME, HTTPS_PORT, connectionFactory));
        return new DefaultHttpClient(ccm, base.getParams());
    }

    @SneakyThrows
    public SSLContext createSslContext() {
        SSLContext context = SSLContext.getInstance(TLS_PROTOCOL);
        context.init(null, trustAllManagers(), null);
        return context;
    }

    private void disableSslVerification() {
        try {
            // Install a socket factory that trusts every certificate
            SSLContext sc = createSslContext();
            // These are static defaults, so they affect every HttpsURLConnection created
            // afterwards in this JVM, not just this client's.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Accept every host name
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);

        } catch (Exception e) {
            // createSslContext throws its checked exceptions without declaring them
            if (!(e instanceof NoSuchAlgorithmException) && !(e instanceof KeyManagementException)) {
                // Any other exception, including runtime ones, propagates; only the two
                // context-setup failures are printed and ignored.
                throw e;
            }
            e.printStackTrace();
        }
    }

    private static TrustManager[] trustAllManagers() {
        return new TrustManager[]{new TrustAllManager()};
    }

}
