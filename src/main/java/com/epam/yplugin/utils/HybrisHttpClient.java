/*
 * Logs in to a Hybris web console and returns the resulting session id. getJsessionId drives the
 * chain through sendLoginPost. It first does a Jsoup GET of the start page to get an initial
 * JSESSIONID cookie, then loads the page again with that cookie to read the CSRF token from the
 * _csrf meta tag. It then posts the credentials and token to the Spring Security check URL through
 * Apache HttpClient and takes the new JSESSIONID from the Set-Cookie headers. Each failing step
 * returns null and the chain stops there. hostName is used as a full URL, so it must include the
 * scheme and any path.
 */
package com.epam.yplugin.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HybrisHttpClient {

    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String X_CSRF_TOKEN_HEADER = "X-CSRF-TOKEN";
    private static final String COOKIE_HEADER = "Cookie";
    private static final String SECURITY_CHECK_PATH = "/j_spring_security_check";
    private static final String USERNAME_PARAM = "j_username";
    private static final String PASSWORD_PARAM = "j_password";
    private static final String CSRF_PARAM = "_csrf";
    private static final String META_NAME_CSRF = "meta[name=_csrf]";
    private static final String DEFAULT_SSL_CONTEXT_NAME = "TLS";
    private static final String DEFAULT_ENCODING = "utf-8";
    private static final String SESSION_ID_COOKIE = "JSESSIONID";
    private static final String CONTENT_ATTRIBUTE = "content";
    private static final String EQUAL_SYMBOL = "=";
    private static final String DEFAULT_PROTOCOL = "https";
    private static final String USER_AGENT = "Mozilla/5.0";

    /**
     * Matches the cookie name plus a value made of letters, digits, underscore and hyphen;
     * matching stops at the first other character.
     */
    private static final Pattern LoginPattern = Pattern.compile( "JSESSIONID=[a-zA-Z0-9_-]*" );
    /**
     * getJsessionId returns this as is when it is set; refreshServerInfo clears it.
     */
    private String JSESSIONID;
    private String hostName;
    private static final int DEFAULT_TLS_PORT = 443;

    public HybrisHttpClient()
    {
    }

    /**
     * Initialize the client with the Hybris server address
     * 
     * @param hostName Hybris server address
     */
    public HybrisHttpClient( String hostName )
    {
        this.hostName = hostName;
    }

    /**
     * Clearing the session field stops getJsessionId from returning an id that belongs to the old
     * host.
     */
    public void refreshServerInfo( final String hostname )
    {
        this.hostName = hostname;
        JSESSIONID = null;
    }

    private String sendLoginPost( String hybrisUsername, String hybrisPassword )
    {
        String LOGIN_URL;
        // Sets the JVM-wide HttpsURLConnection defaults before the Jsoup requests below, which
        // open their connections through that class.
        disableSslVerification();
        // Step one is an anonymous GET, made only to obtain a session cookie; the CSRF token read
        // in step two belongs to this session.
        String sessionID = getValidJSessionID();
        if ( sessionID == null )
        {
            return null;
        }
        String csrfToken = getCSrfToken( sessionID );
        if ( csrfToken == null )
        {
            return null;
        }
        List<BasicNameValuePair> params = getRequestParams( hybrisUsername, hybrisPassword, csrfToken );
        LOGIN_URL = hostName + SECURITY_CHECK_PATH;
        // The pre-login session id is sent as the Cookie header, and the new session id is read
        // from this response's headers.
        HttpResponse response = makeHttpPostRequest( LOGIN_URL, sessionID, params );
        if ( response == null )
        {
            return null;
        }
        return getJsessionIdToken( response );
    }

    private String getJsessionIdToken( final HttpResponse response )
    {
        String JSessionToken = null;

        final Header[] allHeaders = response.getAllHeaders();
        // Every Set-Cookie header is checked, and a later match overwrites an earlier one, so the
        // last JSESSIONID in the response wins.
        for ( final Header header : allHeaders )
        {
            if ( SET_COOKIE_HEADER.equals( header.getName() ) )
            {
                final Matcher matcher = LoginPattern.matcher( header.getValue() );

                if ( matcher.find() )
                { // match found
                    JSessionToken = matcher.group( 0 );
                }
            }

        }
        if ( JSessionToken != null )
        {
            // For the header JSESSIONID=ABC123; Path=/hac the match is JSESSIONID=ABC123 and the
            // value is ABC123. An empty value matches as JSESSIONID=, which splits into one
            // element, so null is returned.
            final String[] cookie = JSessionToken.split( EQUAL_SYMBOL );
            JSessionToken = cookie.length > 1 ? cookie[1] : null;
        }
        return JSessionToken;
    }

    private List<BasicNameValuePair> getRequestParams( String hybrisUsername, String hybrisPassword, String csrfToken )
    {
        // These are the three form fields posted to the security check URL.
        return Arrays.asList( new BasicNameValuePair( USERNAME_PARAM, hybrisUsername ),
                new BasicNameValuePair( PASSWORD_PARAM, hybrisPassword ),
                new BasicNameValuePair( CSRF_PARAM, csrfToken ) );
    }

    /**
     * Returns the stored session id when one is set; otherwise it runs the whole login chain. A
     * null result means a step failed.
     */
    public String getJsessionId( String hybrisUsername, String hybrisPassword )
    {
        if ( JSESSIONID != null )
            return JSESSIONID;
        return sendLoginPost( hybrisUsername, hybrisPassword );
    }

    // HTTP POST request
    public HttpResponse makeHttpPostRequest( final String actionUrl, final String connectionToken,
            final List<BasicNameValuePair> params )
    {

        // Copies the caller's list into a new ArrayList before encoding it as a form body.
        List<BasicNameValuePair> urlParameters = new ArrayList<>();
        for ( BasicNameValuePair param : params )
        {
            urlParameters.add( param );
        }
        final UrlEncodedFormEntity entity = createUTF8UrlEncodedFormEntity( urlParameters );
        return post( actionUrl, connectionToken, entity );
    }

    private UrlEncodedFormEntity createUTF8UrlEncodedFormEntity( final List<BasicNameValuePair> urlParameters )
    {
        UrlEncodedFormEntity entity = null;
        try
        {
            // Every Java runtime must support UTF-8, so the catch branch is not expected to run.
            entity = new UrlEncodedFormEntity( urlParameters, DEFAULT_ENCODING );
        }
        catch ( final UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        return entity;
    }

    private HttpResponse post( final String actionUrl, final String connectionToken, final HttpEntity entity )
    {

        final HttpPost post = new HttpPost( actionUrl );
        post.setHeader( USER_AGENT_HEADER, USER_AGENT );
        // The header value comes from a separate GET of the start page with this session cookie,
        // apart from the token already in the form fields.
        post.setHeader( X_CSRF_TOKEN_HEADER, getCSrfToken( connectionToken ) );
        post.setEntity( entity );

        // The JSESSIONID cookie is set only when a token is given.
        if ( connectionToken != null )
        {
            post.setHeader( COOKIE_HEADER, SESSION_ID_COOKIE + '=' + connectionToken );
        }

        // A new HTTPS client is built for each post. Any failure, from TLS setup to I/O, is
        // printed and turned into a null response.
        try
        {
            // use the HTTPS default client
            return createDefaultHttpsClient().execute( post );
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @return csrf token. need it to be set on http request. null if the page could not be loaded
     */
    private String getCSrfToken( final String jSessionid )
    {
        Document doc = null;
        try
        {
            // maxBodySize(0) lifts Jsoup's body size limit, so the meta tag is found even on large
            // pages.
            doc = Jsoup.connect( hostName ).cookie( SESSION_ID_COOKIE, jSessionid )
                    .maxBodySize( 0 )
                    .get();

        }
        catch ( final IOException e1 )
        {
            e1.printStackTrace();
            return null;
        }

        Elements csrfMetaElt = doc.select( META_NAME_CSRF );
        // Jsoup's attr returns the content of the first matching element, or an empty string when
        // none has it. A page without the tag therefore yields an empty token, not null.
        return csrfMetaElt.attr( CONTENT_ATTRIBUTE );

    }

    /**
     *
     * @return a valid sessionId
     */
    private String getValidJSessionID()
    {
        Connection.Response res;
        try
        {
            disableSslVerification();
            // A plain GET without cookies. The result is the JSESSIONID cookie the server set, or
            // null if it set none.
            res = Jsoup.connect( hostName ).method( Connection.Method.GET ).execute();

            return res.cookie( SESSION_ID_COOKIE );
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
    *
    * @return a https client used in Eclipse plugin environment to connect
    * @throws NoSuchAlgorithmException
    * @throws KeyManagementException
    */
    public HttpClient createDefaultHttpsClient() throws NoSuchAlgorithmException, KeyManagementException
    {

        final SSLSocketFactory localSSLSocketFactory = new SSLSocketFactory( getTLSContext(),
                SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER );

        // This client is created only to borrow its connection manager and parameters, which the
        // returned DefaultHttpClient then shares.
        final AbstractHttpClient httpClientLoc = new SystemDefaultHttpClient();

        final ClientConnectionManager localClientConnectionManager = httpClientLoc.getConnectionManager();

        final SchemeRegistry localSchemeRegistry = localClientConnectionManager.getSchemeRegistry();

        // Registering under https replaces that scheme's socket factory in the registry; 443 is
        // the port used when a URL names none.
        localSchemeRegistry.register( new Scheme( DEFAULT_PROTOCOL, DEFAULT_TLS_PORT, localSSLSocketFactory ) );

        return new DefaultHttpClient( localClientConnectionManager, httpClientLoc.getParams() );
    }

    /**
    *
    * @return TLS SSL context that trusts all certificates
    * @throws NoSuchAlgorithmException
    * @throws KeyManagementException
    */
    public SSLContext getTLSContext() throws NoSuchAlgorithmException, KeyManagementException
    {

        // The two null arguments leave the key managers and the random source to the provider
        // defaults.
        final SSLContext sslcontext = SSLContext.getInstance( DEFAULT_SSL_CONTEXT_NAME );
        final TrustManager[] trustManagerArray = getTrustAllCerts();
        sslcontext.init( null, trustManagerArray, null );
        return sslcontext;
    }

    /**
     * Sets process-wide HttpsURLConnection defaults, so the effect outlasts this call and applies
     * to every later HttpsURLConnection in the JVM. A failure to build the context is only
     * printed.
     */
    private void disableSslVerification()
    {
        try
        {
            HttpsURLConnection.setDefaultSSLSocketFactory( getTLSContext().getSocketFactory() );
            // Create all-trusting host name verifier
            HostnameVerifier validHosts = ( String hostname, SSLSession session ) ->
                    {
                        return true;
                    };

            // All hosts will be valid
            HttpsURLConnection.setDefaultHostnameVerifier( validHosts );
        }
        catch ( NoSuchAlgorithmException | KeyManagementException e )
        {

            e.printStackTrace();
        }
    }

    private static TrustManager[] getTrustAllCerts()
    {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]
        { new X509TrustManager()
        {
            public java.security.cert.X509Certificate[] getAcceptedIssuers()
            {
                return null;
            }

            public void checkClientTrusted( X509Certificate[] certs, String authType )
            {
            }

            public void checkServerTrusted( X509Certificate[] certs, String authType )
            {
            }
        } };
        return trustAllCerts;
    }
}
