/*
 * Runs Solr searches and core status requests against the host of a console connection, reusing
 * one service object per host. getInstance caches services in a static map keyed by host, so a
 * later call with the same host gets the first service and its original connection, credentials
 * included. Each public call lazily builds a single HTTP Solr client from the host and an HTTP
 * client made by SessionClient, then attaches the connection's username and password as basic auth
 * to the request. search turns a SearchRequest into a SolrQuery, setting only the values present,
 * and toJson renders a response as pretty-printed JSON.
 */
package com.epam.yplugin.solr;

import com.epam.yplugin.core.SessionClient;
import com.epam.yplugin.hac.model.HacConnection;
import com.epam.yplugin.hac.model.SearchRequest;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.SneakyThrows;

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

public class SolrService {
    /**
     * Raw map from host string to SolrService, shared by all callers; entries are only ever added.
     */
    private static Map instances = new HashMap<>();

    private HacConnection connection;
    private SolrClient client;

    private SolrService(HacConnection connection) {
        this.connection = connection;
    }

    public static SolrService getInstance(HacConnection connection) {
        if (!instances.containsKey(connection.getHost())) {
            instances.put(connection.getHost(), new SolrService(connection));
        }
        return (SolrService) instances.get(connection.getHost());
    }

    /**
     * A new Gson is built on each call, and the whole response object is serialised.
     */
    public String toJson(QueryResponse response) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(response);
    }

    /**
     * Lombok rethrows Solr's IOException without declaring it; SolrServerException is declared for
     * the caller's catch.
     */
    @SneakyThrows
    public QueryResponse search(SearchRequest searchRequest) throws SolrServerException {
        ensureClient();
        SolrQuery solrQuery = buildQuery(searchRequest);

        SolrRequest<QueryResponse> request = new QueryRequest(solrQuery);
        request.setBasicAuthCredentials(connection.getUsername(), connection.getPassword());
        // The collection is resolved against the client's base URL for this one request.
        return request.process(client, searchRequest.getCollection());
    }

    private SolrQuery buildQuery(SearchRequest searchRequest) {
        var solrQuery = new SolrQuery();

        // Empty strings count as absent, so Solr keeps its own handler and query defaults.
        acceptIfNonEmptyString(searchRequest.getRequestHandler(), solrQuery::setRequestHandler);
        acceptIfNonEmptyString(searchRequest.getQuery(), solrQuery::setQuery);

        acceptIfNonNull(searchRequest.getFilterQueries(),
                (Consumer<String[]>) filterQueries -> solrQuery.setFilterQueries(filterQueries));
        acceptIfNonNull(searchRequest.getFields(), (Consumer<String[]>) fields -> solrQuery.setFields(fields));

        // Start and rows stay unset when null, leaving paging to Solr.
        acceptIfNonNull(searchRequest.getStart(), (Consumer<Integer>) solrQuery::setStart);
        acceptIfNonNull(searchRequest.getRows(), (Consumer<Integer>) solrQuery::setRows);
        acceptIfNonEmptyMap(searchRequest.getSortFields(), sortFields -> addSortClauses(solrQuery, sortFields));
        // The extra parameters are added after the fields above, so they add to those values
        // rather than replace them.
        acceptIfNonEmptyMap(searchRequest.getExtraParams(), extraParams -> solrQuery.add(new MapSolrParams(extraParams)));
        return solrQuery;
    }

    /**
     * Each map entry becomes a sort clause, and lowercasing lets "DESC" match
     * SolrQuery.ORDER.desc. addOrUpdateSort replaces an existing clause on the same field, and the
     * map's iteration order sets sort priority.
     */
    private void addSortClauses(SolrQuery solrQuery, Map<String, String> sortFields) {
        sortFields.entrySet().stream()
                .map(entry -> new SolrQuery.SortClause(entry.getKey(), entry.getValue().toLowerCase()))
                .forEach(solrQuery::addOrUpdateSort);
    }

    /**
     * The client is made on first use and kept for the service's lifetime, so search and getStatus
     * share it.
     */
    private void ensureClient() {
        if (Objects.isNull(client)) {
            client = createClient();
        }
    }

    private SolrClient createClient() {
        SessionClient sessionClient = new SessionClient();

        var solrClientBuilder = new HttpSolrClient.Builder(connection.getHost());
        solrClientBuilder.withHttpClient(sessionClient.createHttpClient());
        return solrClientBuilder.build();
    }

    /**
     * A raw Consumer lets one helper take any value type; the callers' casts fix each lambda's
     * parameter type.
     */
    private void acceptIfNonNull(Object object, Consumer consumer) {
        if (Objects.nonNull(object)) {
            consumer.accept(object);
        }
    }

    /**
     * Null and empty maps are both skipped, so the consumer only sees maps with entries.
     */
    private void acceptIfNonEmptyMap(Map map, Consumer<Map> consumer) {
        acceptIfNonNull(map, (Consumer<Map>) mapObj -> {
            if (!mapObj.isEmpty()) {
                consumer.accept(mapObj);
            }
        });
    }

    private void acceptIfNonEmptyString(String str, Consumer<String> consumer) {
        acceptIfNonNull(str, (Consumer<String>) strObj -> {
            if (!strObj.isEmpty()) {
                consumer.accept(strObj);
            }
        });
    }

    /**
     * Sends a core admin STATUS request without naming a core, so the response covers the server's
     * cores, using the same client and credentials as search.
     */
    @SneakyThrows
    public CoreAdminResponse getStatus()
            throws NoSuchAlgorithmException, IOException, KeyManagementException, SolrServerException {
        ensureClient();
        CoreAdminRequest cRequest = new CoreAdminRequest();
        cRequest.setAction(CoreAdminParams.CoreAdminAction.STATUS);
        cRequest.setBasicAuthCredentials(connection.getUsername(), connection.getPassword());
        return cRequest.process(client);
    }
}
