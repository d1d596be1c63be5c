/*
 * Sends a flexible-search query as an HTTP form POST to the console endpoint on the configured
 * host and turns the reply into a one-entry map. The request uses the session id and username from
 * HybrisConnector. A 200 reply is parsed from JSON with Gson into SqlSearchResultData. The map
 * holds either an "error" message or "data" rows, where the first row holds the column headers.
 * Callers check which key is present to choose a path.
 */
package com.epam.yplugin.flexsearch.utils;

import com.epam.yplugin.utils.HybrisConnector;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FlexSearchExecutor extends HybrisConnector {

    /**
     * Sent as form strings; the server is asked for at most 200 rows.
     */
    private static final String DEFAULT_MAX_COUNT_VALUE = "200";
    private static final String DEFAULT_COMMIT_VALUE = "true";
    private static final String QUERY_PARAM = "flexibleSearchQuery";
    private static final String DEFAULT_LOCALE = "en";
    private static final String MAX_COUNT_PARAM = "maxCount";
    private static final String COMMIT_PARAM = "commit";
    private static final String USER_PARAM = "user";
    private static final String LOCALE_PARAM = "locale";
    public static final String FLEX_SEARCH_URL = "/console/flexsearch/execute";
    public static final String FLEX_SEARCH_RESULT_ERROR_LEVEL = "error";
    public static final String FLEX_SEARCH_RESULT_DATA = "data";


    public FlexSearchExecutor(final String hostname, final String username, final String password) {
        super(hostname, username, password);
    }

    /**
     * Never throws: any exception from sending or parsing becomes an error entry. Its message may
     * be null, but the "error" key is still present, so callers still take the error path.
     */
    public Map<String, Object> executeQuery(final String query) {
        try {
            HttpResponse response = sendExecuteRequest(query);
            return extractResultFromResponse(response);
        } catch (Exception e) {
            return getErrorResult(e.getMessage());
        }
    }

    private HttpResponse sendExecuteRequest(final String query) throws Exception {
        List<BasicNameValuePair> params = createListOfParameters(query);
        return getHttpClient().makeHttpPostRequest(getFlexSearchURL(), getJSessionID(), params);
    }

    private Map<String, Object> getErrorResult(final String message) {
        return getSimpleResultMap(FLEX_SEARCH_RESULT_ERROR_LEVEL, message);
    }

    private Map<String, Object> getDataResult(final List<List<String>> data) {
        return getSimpleResultMap(FLEX_SEARCH_RESULT_DATA, data);
    }

    private Map<String, Object> getSimpleResultMap(final String key, final Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(key, value);
        return result;
    }

    private String getFlexSearchURL() {
        return new StringBuilder()
                .append(getHostName())
                .append(FLEX_SEARCH_URL)
                .toString();
    }

    private List<BasicNameValuePair> createListOfParameters(final String query) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(LOCALE_PARAM, DEFAULT_LOCALE));
        params.add(new BasicNameValuePair(USER_PARAM, getUsername()));
        params.add(new BasicNameValuePair(MAX_COUNT_PARAM, DEFAULT_MAX_COUNT_VALUE));
        params.add(new BasicNameValuePair(COMMIT_PARAM, DEFAULT_COMMIT_VALUE));
        params.add(new BasicNameValuePair(QUERY_PARAM, query));
        return params;
    }

    private Map<String, Object> extractResultFromResponse(final HttpResponse response) throws ParseException, IOException {
        // Any status other than 200 is reported as the full status line, for example "HTTP/1.1 500
        // Internal Server Error", and the body is not read.
        if (isConnected(response)) {
            return parseResponse(response);
        } else {
            return getErrorResult(response.getStatusLine().toString());
        }
    }

    private Map<String, Object> parseResponse(final HttpResponse response) throws IOException {
        SqlSearchResultData sqlResult = convertResponseToSqlResultData(response);
        // Only an exception with a non-blank message counts as a failure; an exception object with
        // an empty message is treated as a successful result.
        if (hasErrors(sqlResult)) {
            return getErrorResult(sqlResult.getException().getMessage());
        } else {
            return getDataResult(extractResultFromSqlResultData(sqlResult));
        }
    }

    private SqlSearchResultData convertResponseToSqlResultData(final HttpResponse response) throws IOException {
        String responseEntity = EntityUtils.toString(response.getEntity());
        return new Gson().fromJson(responseEntity, SqlSearchResultData.class);
    }

    private boolean hasErrors(final SqlSearchResultData sqlResult) {
        if (sqlResult.getException() != null && StringUtils.isNotBlank(sqlResult.getException().getMessage())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isConnected(final HttpResponse response) {
        if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Headers go first, then every result row; headers [PK, code] with two rows give three lists,
     * and zero rows still give one list.
     */
    private List<List<String>> extractResultFromSqlResultData(final SqlSearchResultData sqlResult) {
        List<List<String>> resultList = new ArrayList<List<String>>();
        resultList.add(sqlResult.getHeaders());
        resultList.addAll(sqlResult.getResultList());
        return resultList;
    }
}
