/*
 * Holds one server URL, user name, password and SessionClient in static fields, so every subclass
 * instance shares them and the most recent constructor or configure call wins. The constructor
 * replaces all four values. configure updates only the arguments that are non-null and creates the
 * client the first time a URL is given. login hands off to the shared client and turns a null
 * session id into an exception that names the server URL.
 */
package com.epam.yplugin.core;

import com.epam.yplugin.impex.HybrisCommandMessages;

import java.text.MessageFormat;

import lombok.SneakyThrows;

/**
 * Base class that performs login operation and retrieves session key value.
 */
public abstract class AbstractServerConnection {
    private static SessionClient sessionClient;
	private static String serverUrl;
	private static String userName;
	private static String password;

	public AbstractServerConnection() {}

	public AbstractServerConnection(final String mcServerUrl,
									final String mcUserName,
									final String mcPassword)
	{
		serverUrl = mcServerUrl;
		userName = mcUserName;
		password = mcPassword;
		// A fresh client has no cached session id, so the next login goes to the server.
		sessionClient = new SessionClient(serverUrl);
	}

	public static void configure(final String newServerUrl,
                                 final String newUserName,
                                 final String newPassword)
	{
		if (newServerUrl != null) {
			serverUrl = newServerUrl;
			// configure may run before any constructor; without this check the setServerUrl call
			// below would hit a null client.
			if (sessionClient == null) {
			    sessionClient = new SessionClient(serverUrl);
			}
			// setServerUrl also clears the client's cached session id, so a changed URL forces a
			// new login.
			sessionClient.setServerUrl(serverUrl);
		}
		if (newUserName != null) {
			userName = newUserName;
		}
		if (newPassword != null) {
			password = newPassword;
		}
	}

    @SneakyThrows
    protected String login() {
	    // Throws a NullPointerException if no URL was ever set through the constructor or
	    // configure, because the shared client is still null.
	    String sessionId = sessionClient.login(userName, password);
        if (sessionId == null) {
            // SneakyThrows lets this checked exception escape without a throws clause.
            throw new Exception(MessageFormat.format(HybrisCommandMessages.Error_ServerConnectionIssue, getServerUrl()));
        }
        return sessionId;
    }

    protected SessionClient getSessionClient() {
        return sessionClient;
    }

    protected String getServerUrl() {
		return serverUrl;
	}

	protected String getUserName() {
		return userName;
	}

	protected String getPassword() {
		return password;
	}
}
