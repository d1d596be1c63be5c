/*
 * Posts ImpEx script text to the hybris administration console and turns the HTML reply into a
 * one-entry map from result level to message. importImpexData runs validateImpex first and posts
 * to the import URL only when no "error" key came back. Both requests go through handleRequest,
 * which uses the client and session id from HybrisConnector. checkValidateResponse and
 * checkImportResponse cut the result element out of the page and read its data attributes with
 * Jsoup. Failures are logged and reported under the "error" key rather than thrown.
 */
package com.epam.yplugin.impex;

import com.epam.yplugin.utils.HybrisConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.impl.SimpleLog;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Provide Impex related features, like: import ...
 * 
 */
public class HybrisImpexExecutor extends HybrisConnector{
	private static final SimpleLog LOG = new SimpleLog("HybrisImpexExecutor");
	private static final String IMPEX_VALIDATION_URL = "/console/impex/import/validate";
	private static final String IMPEX_FILE_UPLOAD_URL = "/console/impex/import/upload";
	private static final String IMPEX_IMPORT_URL = "/console/impex/import";

	private static final String IMPEX_RESULT_DATA_LEVEL = "level";
	private static final String IMPEX_RESULT_DATA_RESULT = "result";
	private static final String IMPEX_RESULT_DATA_ERROR_LEVEL = "error";

	
	
	/**
	 * Initialize Hybris Console Connector
	 * 
	 * @param hostname
	 * @param username
	 * @param password
	 */
	public HybrisImpexExecutor(String hostname, String username, String password) {
		super(hostname, username, password);
	}
	
	/**
	 * Validate Impex Data
	 * 
	 * @param content
	 * @return
	 */
	public Map<String, String> validateImpex(String content) {
		// Stays empty when no response arrives, and becomes null when the page has no validation
		// result block.
		Map<String, String> validateResultMsg = new HashMap<String, String>();

		try {
			HttpResponse response = handleRequest(content, this.getHostName() + HybrisImpexExecutor.IMPEX_VALIDATION_URL );
			if (response != null){
				validateResultMsg = checkValidateResponse(response);
			}
		}catch (Exception e){		
			LOG.error(new Status(IStatus.ERROR, "impexeditor.import", e.getMessage()));
			// An exception becomes an "error" entry, which makes importImpexData stop before
			// importing.
			validateResultMsg.put(HybrisImpexExecutor.IMPEX_RESULT_DATA_ERROR_LEVEL, e.getMessage());
		}
		
		return validateResultMsg;
	}
	
	/**
	 * Import Impex Data
	 * 
	 * @param content
	 * @return
	 */
	public Map<String, String> importImpexData(String content) {
		Map<String, String> importResultMsg = new HashMap<String, String>();
		try {
			importResultMsg = validateImpex(content);
			// validateImpex returns null when the reply has no validation block; an empty map lets
			// the import go ahead.
			if(importResultMsg == null){
				importResultMsg = new HashMap<String, String>();
			}
			if(importResultMsg.containsKey(IMPEX_RESULT_DATA_ERROR_LEVEL)){
				return importResultMsg;
			}
	        
			// Drops the validation result so that only the import outcome is returned.
			importResultMsg.clear();
			// Import Data through Hybris console
			HttpResponse response = handleRequest(content, this.getHostName() + HybrisImpexExecutor.IMPEX_IMPORT_URL );
			if (response != null){
				importResultMsg = checkImportResponse(response);
			}
		} catch (Exception e) {
			LOG.error(new Status(IStatus.ERROR, "impexeditor.import", e.getMessage()));
			importResultMsg.put(HybrisImpexExecutor.IMPEX_RESULT_DATA_ERROR_LEVEL, e.getLocalizedMessage());
		}
		return importResultMsg;
	}

	private HttpResponse handleRequest(String content, String url) throws Exception {
		// Form fields sent with every request: the script, strict import validation, UTF-8
		// encoding and up to four threads.
		List<BasicNameValuePair> params = new ArrayList<>();  
		params.addAll(
		        Arrays.asList(
		            new BasicNameValuePair("scriptContent", content),
		            new BasicNameValuePair("validationEnum", "IMPORT_STRICT"),
		            new BasicNameValuePair("encoding", "UTF-8"),
		            new BasicNameValuePair("maxThreads", "4")
		        )
		    );  
		    // The POST carries the session id from HybrisConnector; callers test the response for
		    // null before reading it.
		    return this.getHttpClient().makeHttpPostRequest(url, this.getJSessionID(), params);
	}
	
	/**
	 * <div id="validationResultMsg" data-level="error" data-result="something error happened"></div>
	 * 
	 * @param response
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	private Map<String, String> checkValidateResponse(HttpResponse response) throws ParseException, IOException {
		Map<String, String> result = new HashMap<String, String>();
		// Any status other than 200 is reported as an error with the status line, e.g. "HTTP/1.1
		// 500 Internal Server Error".
		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
			result.put(IMPEX_RESULT_DATA_ERROR_LEVEL, response.getStatusLine().toString());
		} else {
		    String responseBody = EntityUtils.toString(response.getEntity());
			
		    int validate_result_index = responseBody.indexOf("<div id=\"validationResult\"");
		    if (validate_result_index < 0) {
		    	return null;
		    }
		    		    
		    // parse validate result
		    String result_end_tag = "</div>";
		    // Cuts from the opening tag to the end of the first </div> after it, so Jsoup parses
		    // only the result block.
		    int msgLength = responseBody.substring(validate_result_index).indexOf(result_end_tag);		    
		    String msg = responseBody.substring(validate_result_index, validate_result_index + msgLength + result_end_tag.length());
		    			    
		    // put message part of response to document
		    Document doc = Jsoup.parse(msg);
		    Map<String, String> data = doc.getElementById("validationResultMsg").dataset();
			// With the example above this puts "error" -> "something error happened"; the level
			// value itself becomes the key, and callers test that key for "error".
			result.put(data.get(HybrisImpexExecutor.IMPEX_RESULT_DATA_LEVEL), data.get(HybrisImpexExecutor.IMPEX_RESULT_DATA_RESULT));
		} 
	    return result;
	}
	
	/**
	 * <span id="impexResult" data-level="info" data-result="Import finished successfully."></span><div class="box impexResult quiet" style="display: none;"></div><div class="box impexResult error" style="display: none;"></div><div class="box impexResult success" style="display: none;"></div>
	 * 
	 * @param response
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	private Map<String, String> checkImportResponse(HttpResponse response) throws ParseException, IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
			result.put(IMPEX_RESULT_DATA_ERROR_LEVEL, response.getStatusLine().toString());
		} else {
		    String responseBody = EntityUtils.toString(response.getEntity());
		    int impex_result_index = responseBody.indexOf("<span id=\"impexResult\"");
		    if (impex_result_index < 0) {
		    	return null;
		    }
		    String result_end_tag = "</div>";
		    // In the sample above, the first </div> closes the quiet box, so the slice holds only
		    // the span and that box.
		    int msgLength = responseBody.substring(impex_result_index).indexOf(result_end_tag);
		    String msg = responseBody.substring(impex_result_index, impex_result_index + msgLength + result_end_tag.length());
		    
		    // put message part of response to document
		    Document doc = Jsoup.parse(msg);
		    Map<String, String> data = doc.getElementById("impexResult").dataset();
		    // Starts with data-result, e.g. "Import finished successfully.", then adds one line
		    // with the text of each quiet box in the slice.
		    StringBuilder sb = new StringBuilder(data.get(IMPEX_RESULT_DATA_RESULT));
		    Elements elements = doc.select("div.box.impexResult.quiet");
		    for (Element element : elements) {
		    	sb.append("\n" + element.text());
		    }
		    
			// Keyed by data-level, e.g. "info", so a successful import yields no "error" key.
			result.put(data.get(HybrisImpexExecutor.IMPEX_RESULT_DATA_LEVEL), sb.toString());
		} 
	    return result;
	}
}
