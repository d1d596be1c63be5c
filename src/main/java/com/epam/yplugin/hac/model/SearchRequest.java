/*
 * Holds the parameters of one Solr search, which SolrService.buildQuery copies into a SolrQuery.
 * Any field left null, and any empty string or map, is skipped there, so Solr's own defaults
 * apply. Arrays and maps are kept by reference, so later changes to them by the caller show
 * through.
 */
package com.epam.yplugin.hac.model;

import java.util.Map;

public class SearchRequest {
    private String query;
    private String collection;
    private String requestHandler;
    /**
     * Raw map from field name to order string; SolrService lowercases each order, so "DESC"
     * becomes "desc".
     */
    private Map sortFields;
    private String[] fields;
    /**
     * Boxed so that null can mean "not set" for paging, rather than zero.
     */
    private Integer start;
    private Integer rows;
    private String[] filterQueries;
    /**
     * Extra Solr parameters, added on top of the other fields as a MapSolrParams.
     */
    private Map extraParams;

    public SearchRequest() {
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(String requestHandler) {
        this.requestHandler = requestHandler;
    }

    public Map getSortFields() {
        return sortFields;
    }

    public void setSortFields(Map sortFields) {
        this.sortFields = sortFields;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String[] getFilterQueries() {
        return filterQueries;
    }

    /**
     * Called with no arguments this stores an empty, non-null array, which SolrService still
     * passes on as filter queries.
     */
    public void setFilterQueries(String... filterQueries) {
        this.filterQueries = filterQueries;
    }

    public Map getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map extraParams) {
        this.extraParams = extraParams;
    }
}
