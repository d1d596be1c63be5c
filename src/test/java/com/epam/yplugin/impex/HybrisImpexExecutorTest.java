/*
 * Drives HybrisImpexExecutor against a HacStub started once for the whole class with one user, and
 * checks the maps it returns from validateImpex and importImpexData. A valid script is validated,
 * imported and then read back through the console's FlexibleSearch endpoint with HybrisHttpClient.
 * A malformed script gives a single "error" entry, and import returns that same map. Wrong
 * credentials give the server connection message for both calls.
 */
package com.epam.yplugin.impex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.utils.HybrisHttpClient;

import hacstub.HacStub;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ImpEx validate/import conversation of HybrisImpexExecutor (and its connector) with the hAC stand-in.
 */
class HybrisImpexExecutorTest {

    /**
     * The script has a $version macro, a comment line and a quoted name containing ';'. The
     * read-back check therefore also shows that the quoted separator stayed inside one cell
     * instead of splitting it.
     */
    private static final String GOOD = "$version=Staged\n"
            + "# two products\n"
            + "INSERT_UPDATE Product;code[unique=true];name;version\n"
            + ";hac-p1;\"Shirt; blue\";$version\n"
            + ";hac-p2;Hat;$version\n";
    private static final String BAD = "INSERT_UPDATE Product;code[unique=true];name\n"
            + ";p1;Shirt\n"
            + ";p2;Hat;one value too many\n";

    private static HacStub hac;

    @BeforeAll
    static void startHac() throws Exception {
        // These credentials must match the ones the executors in the first two tests use; the
        // third test changes only the password.
        hac = HacStub.start(0, "admin", "nimda");
    }

    @AfterAll
    static void stopHac() {
        hac.stop();
    }

    @Test
    void validScriptValidatesAndImports() throws Exception {
        HybrisImpexExecutor executor = new HybrisImpexExecutor(hac.getUrl(), "admin", "nimda");

        // Validation must give exactly one "info" entry. Import gives one entry whose text starts
        // with the success line and a newline, and more output may follow.
        assertEquals(Map.of("info", "Import script is valid"), executor.validateImpex(GOOD));
        Map<String, String> imported = executor.importImpexData(GOOD);
        assertEquals(1, imported.size(), imported.toString());
        assertTrue(imported.get("info").startsWith("Import finished successfully.\n"), imported.toString());

        // the imported rows come back from the console's FlexibleSearch
        HybrisHttpClient client = new HybrisHttpClient(hac.getUrl());
        // A session id is fetched by logging in again. The query is ordered by code so that the
        // expected JSON rows have a fixed order.
        HttpResponse response = client.makeHttpPostRequest(hac.getUrl() + "/console/flexsearch/execute",
                client.getJsessionId("admin", "nimda"), Arrays.asList(new BasicNameValuePair("maxCount", "200"),
                        new BasicNameValuePair("flexibleSearchQuery",
                                "SELECT {p.code}, {p.name} FROM {Product AS p} ORDER BY {p.code}")));
        String json = EntityUtils.toString(response.getEntity());
        // Each row comes back as an array of [code, name], and the name of the first product still
        // holds its ';'.
        assertTrue(json.contains("[[\"hac-p1\",\"Shirt; blue\"],[\"hac-p2\",\"Hat\"]]"), json);
    }

    @Test
    void invalidScriptReportsTheErrorLineAndIsNotImported() {
        HybrisImpexExecutor executor = new HybrisImpexExecutor(hac.getUrl(), "admin", "nimda");

        Map<String, String> validated = executor.validateImpex(BAD);
        assertEquals(1, validated.size(), validated.toString());
        assertTrue(validated.get("error").contains("line 3"), validated.toString());
        // Import must return exactly the validation result: one "error" entry naming the same
        // line.
        assertEquals(validated, executor.importImpexData(BAD));
    }

    @Test
    void wrongCredentialsGiveTheConnectionIssue() {
        HybrisImpexExecutor executor = new HybrisImpexExecutor(hac.getUrl(), "admin", "wrong");

        // The expected text is the message key with the hAC URL filled in as its only argument.
        String expected = MessageFormat.format(HybrisCommandMessages.Error_ServerConnectionIssue, hac.getUrl());
        assertEquals(Map.of("error", expected), executor.validateImpex(GOOD));
        assertEquals(Map.of("error", expected), executor.importImpexData(GOOD));
    }
}
