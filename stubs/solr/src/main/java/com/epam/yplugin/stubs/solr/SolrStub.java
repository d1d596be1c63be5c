// Stand-in Solr server for the Solr console (stubs/solr): a real Solr 9 started on this machine; see the class comment.
package com.epam.yplugin.stubs.solr;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.Utils;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;
import org.apache.solr.security.Sha256AuthenticationProvider;

/**
 * Stand-in Solr server for the Solr console (stubs/solr): a real Solr 9 (JettySolrRunner) on this machine, plain http,
 * context /solr, basic auth with the Config tab's default login and password.
 * <p>
 * Usage: {@code SolrStub <docs-file> [port]} (port 8983 by default, 0 for any free one). The docs file is a JSON
 * object: each key is a core to create, with the classic schema of solrstub/conf/schema.xml, and its value the array
 * of documents loaded into it. Prints {@code SOLR STUB READY <base-url>} once the documents are searchable, and runs
 * until it is stopped.
 */
public class SolrStub {

	private static final String LOGIN = "solradmin";
	private static final String PASSWORD = "admin123";
	private static final String READY = "SOLR STUB READY ";

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: SolrStub <docs-file> [port]");
			System.exit(2);
		}
		Map<?, ?> cores;
		try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
			cores = (Map<?, ?>) Utils.fromJSON(in);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8983;

		Path home = Files.createTempDirectory("solr-stub");
		System.setProperty("solr.log.dir", home.resolve("logs").toString());
		copyResource("solr.xml", home.resolve("solr.xml"));
		Files.writeString(home.resolve("security.json"), securityJson());
		for (Object core : cores.keySet()) {
			Path conf = Files.createDirectories(home.resolve(core.toString()).resolve("conf"));
			copyResource("conf/solrconfig.xml", conf.resolve("solrconfig.xml"));
			copyResource("conf/schema.xml", conf.resolve("schema.xml"));
			Files.writeString(conf.getParent().resolve("core.properties"), "name=" + core + "\n");
		}

		JettySolrRunner solr = new JettySolrRunner(home.toString(),
				JettyConfig.builder().setContext("/solr").setPort(port).enableV2(false).build());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				solr.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			deleteTree(home);
		}));
		solr.start();

		// Loaded in-process, past the HTTP authentication the console's requests go through.
		for (Map.Entry<?, ?> core : cores.entrySet()) {
			EmbeddedSolrServer server = new EmbeddedSolrServer(solr.getCoreContainer(), core.getKey().toString());
			for (Object doc : (List<?>) core.getValue()) {
				SolrInputDocument input = new SolrInputDocument();
				((Map<?, ?>) doc).forEach((field, value) -> input.addField(field.toString(), value));
				server.add(input);
			}
			server.commit();
		}
		System.out.println(READY + solr.getBaseUrl());
		System.out.flush();
	}

	private static String securityJson() {
		return "{\"authentication\":{\"class\":\"solr.BasicAuthPlugin\",\"blockUnknown\":true,"
				+ "\"credentials\":{\"" + LOGIN + "\":\"" + Sha256AuthenticationProvider.getSaltedHashedValue(PASSWORD) + "\"}},"
				+ "\"authorization\":{\"class\":\"solr.RuleBasedAuthorizationPlugin\","
				+ "\"permissions\":[{\"name\":\"all\",\"role\":\"admin\"}],"
				+ "\"user-role\":{\"" + LOGIN + "\":\"admin\"}}}";
	}

	private static void copyResource(String name, Path target) throws Exception {
		try (InputStream in = SolrStub.class.getResourceAsStream("/solrstub/" + name)) {
			Files.writeString(target, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static void deleteTree(Path dir) {
		try (Stream<Path> paths = Files.walk(dir)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (Exception e) {
			// left behind in the temp folder
		}
	}
}
