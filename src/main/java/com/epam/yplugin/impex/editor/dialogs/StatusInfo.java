/*
 * A mutable IStatus holding a severity and a message, starting as OK with a null message. setError
 * can later turn it into an error. It never has children or an exception, reports the plugin's id,
 * and uses the severity as its code too.
 */
package com.epam.yplugin.impex.editor.dialogs;

import com.epam.yplugin.Activator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;

public class StatusInfo implements IStatus {

	private String statusMessage;
	private int fSeverity;

	public StatusInfo() {
		this(OK, null);
	}

	public StatusInfo(int severity, String message) {
		statusMessage = message;
		fSeverity = severity;
	}

	@Override
	public boolean isOK() {
		return fSeverity == IStatus.OK;
	}

	public boolean isError() {
		return fSeverity == IStatus.ERROR;
	}

    @Override
    public String getMessage() {
        return statusMessage;
    }

    /**
     * Replaces both fields at once; the message must be non-null.
     */
    public void setError(String message) {
        Assert.isNotNull(message);

        statusMessage = message;
        fSeverity = IStatus.ERROR;
    }

	@Override
	public boolean matches(int severityMask) {
		// Bitmask test using the IStatus constants, e.g. ERROR (4) matches the mask ERROR|WARNING
		// (6) since 4 & 6 = 4, while OK (0) matches no mask at all.
		if ((fSeverity & severityMask) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMultiStatus() {
		return false;
	}

	@Override
	public int getSeverity() {
		return fSeverity;
	}

	@Override
	public String getPlugin() {
		return Activator.getPluginId();
	}

	@Override
	public Throwable getException() {
		return null;
	}

	@Override
	public int getCode() {
		// The code is the severity itself, so callers comparing codes compare severities.
		return fSeverity;
	}

	@Override
	public IStatus[] getChildren() {
		return new IStatus[0];
	}

	@Override
	public String toString() {
		StringBuilder buf= new StringBuilder();
		buf.append("StatusInfo ");

		if (fSeverity == OK) {
			buf.append("OK");
        } else if (fSeverity == ERROR) {
            buf.append("ERROR");
        } else if (fSeverity == WARNING) {
            buf.append("WARNING");
        } else if (fSeverity == INFO) {
            buf.append("INFO");
        } else {
            // Any severity other than the four named ones, such as CANCEL, is printed as its
            // number.
            buf.append("severity=");
            buf.append(fSeverity);
        }

		buf.append(": ");
		buf.append(statusMessage);
		return buf.toString();
	}

}
