package com.epam.yplugin.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.CoreAdminResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.epam.yplugin.hac.model.HacConnection;
import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.solr.solj.SolrjAdapter;

/**
 * The Solr console's client against a real Solr: the stand-in of stubs/solr, built with Maven and started in its own
 * JVM on a free port with the documents of src/test/resources/solr/products.json.
 */
class SolrjAdapterTest {

  private static final String ELECTRONICS = "master_electronics_Product";

  private static Process solr;
  private static String url;

  @BeforeAll
  static void startSolr() throws Exception {
    Path buildDir = Paths.get(SolrjAdapterTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getParent().resolve("solr-stub");
    Process build = new ProcessBuilder("mvn", "-B", "-q", "-ntp", "-f", "stubs/solr/pom.xml", "package",
        "-DbuildDir=" + buildDir).inheritIO().start();
    assertTrue(build.waitFor(15, TimeUnit.MINUTES) && build.exitValue() == 0, "stubs/solr did not build");

    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Path log = buildDir.resolve("solr.log");
    String classPath = buildDir.resolve("classes") + ":" + Files.readString(buildDir.resolve("classpath.txt")).trim();
    solr = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-XX:TieredStopAtLevel=1", "-cp", classPath, "com.epam.yplugin.stubs.solr.SolrStub",
        Paths.get("src/test/resources/solr/products.json").toAbsolutePath().toString(), String.valueOf(port))
        .redirectErrorStream(true).redirectOutput(log.toFile()).start();
    long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
    while (!Files.readString(log).contains("SOLR STUB READY")) {
      assertTrue(solr.isAlive() && System.currentTimeMillis() < deadline, "Solr stub did not start, see " + log);
      Thread.sleep(200);
    }
    url = "http://localhost:" + port + "/solr";
  }

  @AfterAll
  static void stopSolr() throws InterruptedException {
    if (solr != null) {
      solr.destroy();
      if (!solr.waitFor(30, TimeUnit.SECONDS)) {
        solr.destroyForcibly();
      }
    }
  }

  @Test
  void listsTheCoresAsSitesAndRunsAFilteredSortedPagedQuery() throws Exception {
    SolrjAdapter adapter = SolrjAdapter.obtainAdapter(new HacConnection(url, "solradmin", "admin123"));

    assertEquals(Set.of(ELECTRONICS, "master_apparel_Product"), sites(adapter));

    SearchRequest request = new SearchRequest();
    request.setCollection(ELECTRONICS);
    request.setRequestHandler("select");
    request.setQuery("camera");
    request.setFilterQueries("catalogVersion:Online");
    Map<String, String> sort = new LinkedHashMap<>();
    sort.put("price", "DESC");
    request.setSortFields(sort);
    request.setFields(new String[] {"code", "price"});
    request.setStart(1);
    request.setRows(2);
    // sent as it is: the field the words of q are looked for in
    request.setExtraParams(Map.of("df", "name"));
    QueryResponse response = adapter.makeRequest(request);

    // Online cameras: photo camera 489, flash 149, tripod 22.5 (the bag is Staged); by price desc, skip one, take two
    assertEquals(3, response.getResults().getNumFound());
    assertEquals(List.of("3555166", "107701"),
        response.getResults().stream().map(d -> d.getFieldValue("code")).collect(Collectors.toList()));
    for (SolrDocument doc : response.getResults()) {
      assertEquals(Set.of("code", "price"), doc.getFieldNames());
    }
    String json = adapter.obtainJsonOfQueryResponse(response);
    assertTrue(json.contains("\"3555166\"") && json.contains("\"107701\"") && !json.contains("\"300938\""), json);
  }

  @Test
  void aWrongPasswordGivesTheServerErrorAndTheNextRightOneIsUsed() throws Exception {
    SolrjAdapter wrong = SolrjAdapter.obtainAdapter(new HacConnection(url, "solradmin", "wrong"));
    HttpSolrClient.RemoteSolrException error = assertThrows(HttpSolrClient.RemoteSolrException.class, wrong::getSites);
    assertEquals(401, error.code());

    // the same URL with the Config tab's password edited back
    SolrjAdapter right = SolrjAdapter.obtainAdapter(new HacConnection(url, "solradmin", "admin123"));
    assertFalse(sites(right).isEmpty());
  }

  private static Set<String> sites(SolrjAdapter adapter) throws Exception {
    CoreAdminResponse status = adapter.getSites();
    Set<String> sites = new HashSet<>();
    for (int i = 0; i < status.getCoreStatus().size(); i++) {
      sites.add(status.getCoreStatus().getName(i));
    }
    return sites;
  }
}
