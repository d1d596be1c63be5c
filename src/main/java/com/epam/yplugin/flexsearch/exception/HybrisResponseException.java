package com.epam.yplugin.flexsearch.exception;

import java.io.Serializable;

/**
 * The "exception" object of the console's flexible search response, filled by Gson by field name.
 * A plain bean: Gson cannot fill a Throwable subclass.
 */
public class HybrisResponseException implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private Object stackTrace;

    public String getMessage() {
        return message;
    }

    public Object getStackTrace() {
        return stackTrace;
    }
}
