/*
 * Sends Solr search and core-status requests to a hAC host through SolrJ. obtainAdapter gives out
 * one adapter per host from a static map and replaces that adapter's connection config on every
 * call. The SolrClient is built lazily by checkClient on the first makeRequest or getSites call
 * and is then reused. Credentials are read from the current config on each request.
 * createSolrQuery copies only the non-null, non-empty fields of a SearchRequest onto a SolrQuery.
 */
package com.epam.yplugin.solr.solj;

import com.epam.yplugin.hac.model.HacConnection;
import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.utils.HybrisHttpClient;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.CoreAdminResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.CoreAdminParams;
import org.apache.solr.common.params.MapSolrParams;

public class SolrjAdapter {
	
	/**
	 * Adapters are keyed by URL only. A later config with the same URL gets the first adapter and
	 * its HTTP client, with the later config's login and password.
	 */
	private static Map<String, SolrjAdapter> adapterMap = new HashMap<>();
	private HacConnection config;
	private SolrClient client;
	
	private SolrjAdapter(HacConnection solrjConfig) {
		this.config = solrjConfig;
	}
	
	public static SolrjAdapter obtainAdapter(HacConnection solrjConfig) {
		if (!adapterMap.containsKey(solrjConfig.getHost())) {
			adapterMap.put(solrjConfig.getHost(), new SolrjAdapter(solrjConfig));
		}
		
		// The client is not rebuilt here; it was built from the host, and the host is also the map
		// key, so it still matches.
		adapterMap.get(solrjConfig.getHost()).config = solrjConfig;
		return adapterMap.get(solrjConfig.getHost());
	}
	
	public String obtainJsonOfQueryResponse(QueryResponse response) {
		// A new pretty-printing Gson is built on each call and serializes the whole response
		// object.
		return new GsonBuilder().setPrettyPrinting().create().toJson(response);
	}
	
	public QueryResponse makeRequest(SearchRequest queryData) throws IOException, SolrServerException,
			KeyManagementException, NoSuchAlgorithmException {
		// The client is null until this first call creates it, so this must run before process.
		checkClient();
		SolrQuery query = createSolrQuery(queryData);
		SolrRequest<QueryResponse> queryRequest = new QueryRequest(query) ;
		// The username and password come from the config at call time, so a config replaced by
		// obtainAdapter applies to the next request.
		queryRequest.setBasicAuthCredentials(config.getUsername(), config.getPassword());
		// getCollection() names the core the query is sent to beneath the base URL.
		return queryRequest.process(client, queryData.getCollection());
	}
	
	private SolrQuery createSolrQuery(SearchRequest queryData) {
		SolrQuery query = new SolrQuery();
		// Empty strings and maps are skipped, so the SolrQuery defaults stay in place; for
		// example, a query of "" leaves q unset, and a null start or rows leaves Solr's default
		// paging.
		doIfNotNullOrEmpty(queryData.getRequestHandler(), query::setRequestHandler);
		doIfNotNullOrEmpty(queryData.getQuery(), query::setQuery);
		doIfNotNull(queryData.getFilterQueries(), query::setFilterQueries);
		doIfNotNull(queryData.getFields(), query::setFields);
		doIfNotNull(queryData.getStart(), query::setStart);
		doIfNotNull(queryData.getRows(), query::setRows);
		// Each map entry becomes one sort clause, applied in the map's iteration order.
		doIfNotNullOrEmpty(queryData.getSortFields(), sortFields -> setSortClauses(query, sortFields));
		doIfNotNullOrEmpty(queryData.getExtraParams(), params -> {
			// Raw parameters are added after the typed ones. A key that is already set, such as q,
			// is replaced by the raw value.
			query.add(new MapSolrParams(params));
		});
		return query;
	}
	
	
	//Sort order values are lower-cased, as SortClause expects "asc" or "desc".
	private void setSortClauses(SolrQuery query, Map<String, String> sortClauses) {
		// For example, {"price": "DESC"} becomes SortClause("price", "desc"); addOrUpdateSort
		// replaces an earlier clause for the same field instead of adding a second one.
		sortClauses.entrySet().stream()
				.map(e -> new SolrQuery.SortClause(e.getKey(), e.getValue().toLowerCase()))
				.forEach(query::addOrUpdateSort);
	}
	
	private void checkClient() throws NoSuchAlgorithmException, KeyManagementException {
		if (Objects.isNull(client)) {
			client = createSolrClient();
		}
	}
	
	private SolrClient createSolrClient() throws KeyManagementException, NoSuchAlgorithmException {
		HybrisHttpClient httpClient = new HybrisHttpClient();
		HttpSolrClient.Builder builder = new HttpSolrClient.Builder(config.getHost());
		builder.withHttpClient(httpClient.createDefaultHttpsClient());
		return builder.build();
	}
	
	
	private <T> void doIfNotNull(T value, Consumer<T> action) {
		if (Objects.nonNull(value)) {
			action.accept(value);
		}
	}
	
	/**
	 * There are two overloads because Map and String share no common type that declares isEmpty.
	 */
	private <T extends Map> void doIfNotNullOrEmpty(T collection, Consumer<T> action) {
		doIfNotNull(collection, o -> {
			if (!o.isEmpty()) {
				action.accept(o);
			}
		});
	}
	
	private <T extends String> void doIfNotNullOrEmpty(T obj, Consumer<T> action) {
		doIfNotNull(obj, o -> {
			if (!o.isEmpty()) {
				action.accept(o);
			}
		});
	}

	/**
	 * Sends a STATUS core-admin request that names no core to the base URL, so Solr reports on all
	 * of its cores.
	 */
	public CoreAdminResponse getSites() throws KeyManagementException, NoSuchAlgorithmException, IOException, SolrServerException {
		checkClient();
		CoreAdminRequest request = new CoreAdminRequest();
		request.setAction(CoreAdminParams.CoreAdminAction.STATUS);
		request.setBasicAuthCredentials(config.getUsername(), config.getPassword());
		return request.process(client);
	}
}
