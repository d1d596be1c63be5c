package com.epam.yplugin.flexsearch.utils;

import com.epam.yplugin.flexsearch.exception.HybrisResponseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description Class receives the JSON bean as SqlSearchResultData 
 */

public class SqlSearchResultData implements Serializable {

    /**
     * Filled by Gson from the JSON response, which maps fields by name, so field names must match
     * the JSON keys.
     */
    private static final long serialVersionUID = 57014456258778241L;

    private String query;
    private long executionTime;
    private List catalogVersions;
    private List parameters;
    private int resultCount;
    private HybrisResponseException exception;
    private List resultList;
    private List headers;
    /**
     * Stays false unless set.
     */
    private boolean rawExecution = false;

    public boolean isRawExecution() {
        return rawExecution;
    }

    public void setRawExecution(boolean rawExecution) {
        this.rawExecution = rawExecution;
    }

    /**
     * @return the headers
     */
    public List getHeaders() {
        return headers;
    }

    /**
     * @param headers
     *            the headers to set
     */
    public void setHeaders(List headers) {
        this.headers = headers;
    }

    /**
     * @return a copy of the resultList rows
     */
    public List getResultList() {

        // Builds new row lists on every call. resultList must be set, and every cell must be a
        // String or null, because each value is cast to String.
        List list = new ArrayList();
        Object element;

        for (Iterator iterator = resultList.iterator(); iterator.hasNext();) {
            element = iterator.next();
            List row = new ArrayList();

            // Elements that are not Lists are dropped, so the copy can have fewer rows than
            // resultList.
            if (element instanceof List) {
                List valueList = (List) element;

                for (Iterator iterator2 = valueList.iterator(); iterator2
                        .hasNext();) {
                    String value = (String) iterator2.next();
                    row.add(value);
                }

                list.add(row);
            }
        }
        return list;
    }

    /**
     * @param resultList
     *            the resultList to set
     */
    public void setResultList(List resultList) {
        this.resultList = resultList;
    }

    /**
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * @param query
     *            the query to set
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * @return the executionTime
     */
    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * @param executionTime
     *            the executionTime to set
     */
    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    /**
     * @return the exception stack trace
     */
    public String getExceptionStackTrace() {
        StringBuilder sb = new StringBuilder();

        if (exception != null) {
            sb.append("\n").append(exception.getStackTrace());
        }

        return sb.toString();

    }

    /**
     * @return the catalogVersions as string
     */
    public String getCatalogVersionsAsString() {
        StringBuilder sb = new StringBuilder();
        Object element;

        // Null gives "" and an empty list gives "[]"; elements a and b give "[a,b]".
        if (catalogVersions != null) {
            sb.append("[");

            for (Iterator iterator = catalogVersions.iterator(); iterator
                    .hasNext();) {
                element = iterator.next();
                sb.append(element.toString()).append(",");
            }

            // drop the trailing comma
            if (!catalogVersions.isEmpty()) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * @return the parameters as string
     */
    public String getParametersAsString() {
        StringBuilder sb = new StringBuilder();

        // Null gives "". Otherwise the list's own brackets are kept inside the added ones, so
        // elements x and y give "[[x, y]]".
        if (parameters != null) {
            sb.append("[");
            sb.append(parameters);
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * @param catalogVersions
     *            the catalogVersions to set
     */
    public void setCatalogVersions(List catalogVersions) {
        this.catalogVersions = catalogVersions;
    }

    /**
     * @param parameters
     *            the parameters to set
     */
    public void setParameters(List parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the resultCount
     */
    public int getResultCount() {
        return resultCount;
    }

    /**
     * @param resultCount
     *            the resultCount to set
     */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * @param exception
     *            the exception to set
     */
    public void setException(HybrisResponseException exception) {
        this.exception = exception;
    }

    /**
     * @return the hybrisResponseException
     */
    public HybrisResponseException getException() {
        return exception;
    }

}
