/*
 * Base class for code that talks to a Hybris server. The host name, credentials and HTTP client
 * live in static fields, so every subclass instance shares one configuration, and the last caller
 * to set it wins. The three-argument constructor replaces all of it, refreshConfiguration updates
 * only the values it is given, and getJSessionID logs in through the shared client. One of the
 * first two must have set a host before getJSessionID runs, because the no-argument constructor
 * leaves the client unset.
 */
package com.epam.yplugin.utils;

import com.epam.yplugin.impex.HybrisCommandMessages;

import java.text.MessageFormat;

public abstract class HybrisConnector {

    private static String hybrisHostname;
    private static String hybrisUsername;
    private static String hybrisPassword;

    private static HybrisHttpClient httpClient;

    public HybrisConnector()
    {
    }

    public HybrisConnector( String hostname, String username, String password )
    {
        hybrisHostname = hostname;
        hybrisUsername = username;
        hybrisPassword = password;
        // A fresh client replaces the shared one, so all subclasses switch to this host at once.
        httpClient = new HybrisHttpClient( hostname );
    }

    public static void refreshConfiguration( final String hostname, final String username, final String password )
    {
        // A null argument keeps the current value. A non-null host also clears the client's stored
        // session, so the next login goes to the new server.
        if ( hostname != null )
        {
            hybrisHostname = hostname;
            if ( httpClient == null )
            {
                httpClient = new HybrisHttpClient( hostname );
            }
            httpClient.refreshServerInfo( hostname );
        }
        if ( username != null )
        {
            hybrisUsername = username;
        }
        if ( password != null )
        {
            hybrisPassword = password;
        }
    }

    protected String getJSessionID() throws Exception
    {
        String JSessonID = httpClient.getJsessionId( hybrisUsername, hybrisPassword );
        // A null id means some step of the login chain failed. It becomes a checked exception that
        // carries the connection-issue message formatted with the host.
        if ( JSessonID == null )
        {
            throw new Exception(
                    MessageFormat.format( HybrisCommandMessages.Error_ServerConnectionIssue, getHostName() ) );
        }
        return JSessonID;
    }

    protected HybrisHttpClient getHttpClient()
    {
        return httpClient;
    }

    protected String getHostName()
    {
        return hybrisHostname;
    }

    protected String getUsername()
    {
        return hybrisUsername;
    }

    protected String getPassword()
    {
        return hybrisPassword;
    }
}
