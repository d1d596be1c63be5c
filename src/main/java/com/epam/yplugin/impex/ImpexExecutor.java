/*
 * Posts script text to the server's impex console pages through the session client inherited from
 * AbstractServerConnection. Each HTML reply becomes a map from a result level to its message.
 * validate checks a script; importScript validates first and posts to the import page only when
 * validation gives no "error" key. Exceptions and replies other than 200 become an "error" entry,
 * a reply without the result element gives null, and no reply gives an empty map. ImpexCommand
 * treats any key containing "error" as a failure.
 */
package com.epam.yplugin.impex;

import com.epam.yplugin.core.AbstractServerConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.impl.SimpleLog;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Runs impex scripts on the server.
 */
public class ImpexExecutor extends AbstractServerConnection {

    private static final SimpleLog LOG = new SimpleLog("HybrisImpexExecutor");

    private static final String VALIDATE_PATH = "/console/impex/import/validate";
    private static final String UPLOAD_PATH = "/console/impex/import/upload";
    private static final String IMPORT_PATH = "/console/impex/import";

    /**
     * Data attributes read from the result element: data-level becomes the map key and data-result
     * becomes its value.
     */
    private static final String LEVEL_KEY = "level";
    private static final String RESULT_KEY = "result";
    private static final String ERROR_KEY = "error";
    
    public ImpexExecutor(String url, String username, String password) {
        super(url, username, password);
    }
    
    public Map validate(String scriptContent) {
        Map result = new HashMap<>();
        try {
            HttpResponse response = postScript(scriptContent, getServerUrl() + VALIDATE_PATH);
            // A null response leaves the map empty, which ImpexCommand lists under neither success
            // nor failure.
            if (response != null) {
                result = parseValidation(response);
            }
        } catch (Exception e) {
            LOG.error(new Status(IStatus.ERROR, "impexeditor.import", e.getMessage()));
            // Storing the exception message under "error" makes ImpexCommand list the file as
            // failed.
            result.put(ERROR_KEY, e.getMessage());
        }
        return result;
    }
    
    public Map importScript(String scriptContent) {
        Map result = new HashMap<>();
        try {
            result = validate(scriptContent);
            // parseValidation returns null when the page has no validation block; an empty map
            // then lets the import go ahead.
            if(result == null) {
            	result = new HashMap<>();
            }
            if(result.containsKey(ERROR_KEY)) {
            	return result;
            }
            // Removes the validation entry so it does not mix into the import result; if the
            // import post returns no response, this empty map is returned.
            result.clear();
            HttpResponse response = postScript(scriptContent, getServerUrl() + IMPORT_PATH);
            if (response != null) {
                result = parseImport(response);
            }
        } catch (Exception e) {
            LOG.error(new Status(IStatus.ERROR, "impexeditor.import", e.getMessage()));
            result.put(ERROR_KEY, e.getLocalizedMessage());
        }
        return result;
    }
    
    private HttpResponse postScript(String scriptContent, String path) {
        List params = new ArrayList<>();
        // Both pages receive the same form: the script, IMPORT_STRICT validation, UTF-8 encoding
        // and a maxThreads value of 4.
        params.addAll(Arrays.asList(
                new BasicNameValuePair("scriptContent", scriptContent),
                new BasicNameValuePair("validationEnum", "IMPORT_STRICT"),
                new BasicNameValuePair("encoding", "UTF-8"),
                new BasicNameValuePair("maxThreads", "4")
                ));
        // super.login() is evaluated on each post, and its result is passed along with the form.
        return getSessionClient().postForm(path, super.login(), params);
    }
    
    private Map parseValidation(HttpResponse response) throws IOException {
        Map result = new HashMap<>();
        if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
            result.put(ERROR_KEY, response.getStatusLine().toString());
            return result;
        }
        String html = EntityUtils.toString(response.getEntity());
        String validationResultDiv = "<div id=\"validationResult\"";
        // Rather than parsing the whole page, the code finds the div opening by text and cuts from
        // there to the first </div> after it; only that piece is parsed.
        int resultDivIdx = html.indexOf(validationResultDiv);
        if (resultDivIdx < 0) {
            return null;
        }
        String closingDivTag = "</div>";
        int closingTagIndex = html.substring(resultDivIdx).indexOf(closingDivTag);
        // Example: if the div starts at index 500 and the first </div> after it begins 80
        // characters in, the fragment covers indexes 500 up to 586, which is 80 plus the 6
        // characters of </div>.
        String resultFragment = html.substring(resultDivIdx, resultDivIdx + closingTagIndex + closingDivTag.length() );
        Document doc = Jsoup.parse(resultFragment);
        Element validMsg = doc.getElementById("validationResultMsg");
        // jsoup's dataset() drops the data- prefix, so data-level is read with the key level.
        Map dataSet = validMsg.dataset();
        result.put(dataSet.get(LEVEL_KEY), dataSet.get(RESULT_KEY));
        return result;
    }
    
    private Map parseImport(HttpResponse response) throws IOException {
        Map result = new HashMap<>();
        if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
            result.put(ERROR_KEY, response.getStatusLine().toString());
            return result;
        }
        String html = EntityUtils.toString(response.getEntity());
        String resultSpan = "<span id=\"impexResult\"";
        int resultSpanIdx = html.indexOf(resultSpan);
        if (resultSpanIdx < 0) {
            return null;
        }
        String closingTag = "</div>";
        // The fragment ends at the first </div> after the span; only div.box.impexResult.quiet
        // elements inside that cut are added below.
        int closingTagIdx = html.substring(resultSpanIdx).indexOf(closingTag);
        Document doc = Jsoup.parse(html.substring(resultSpanIdx, resultSpanIdx + closingTagIdx + closingTag.length()));
        Element span = doc.getElementById("impexResult");
        Map dataSet = span.dataset();
        // Starts with data-result and adds the text of each matching box on its own line, so the
        // map value holds the summary followed by the details.
        StringBuilder resultBuilder = new StringBuilder((String)dataSet.get(RESULT_KEY));
        Elements divs = doc.select("div.box.impexResult.quiet");
        for (Element div : divs) {
            resultBuilder.append("\n").append(div.text());
        }
        result.put(dataSet.get(LEVEL_KEY), resultBuilder.toString());
        return result;
    }

}
