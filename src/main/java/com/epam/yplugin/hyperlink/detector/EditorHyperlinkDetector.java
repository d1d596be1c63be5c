/*
 * Serves as the base for editor hyperlink detectors. detectHyperlinks stores the viewer's widget,
 * shell and document, the request offset and its line region in fields, clears the cached word
 * region, then delegates to the subclass's getLinks, so every helper here reads the state of the
 * current request. The selected word is found lazily by widening around the offset over Java
 * identifier characters, and it stays cached until the next request. A BadLocationException is
 * logged, shown in an error dialog and answered with null, meaning no links.
 */
package com.epam.yplugin.hyperlink.detector;

import static java.lang.Character.isJavaIdentifierPart;
import static java.util.Objects.isNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class EditorHyperlinkDetector extends AbstractHyperlinkDetector {
    private static final SimpleLog LOG = new SimpleLog(EditorHyperlinkDetector.class.getName());
    /**
     * Milliseconds the tooltip stays visible, so 5000 hides it after five seconds.
     */
    private static final int TOOLTIP_HIDE_DELAY = 5000;
    protected static final String TYPE_NOT_FOUND_TOOLTIP_FORMAT = "Type with name %1$s is not found";

    protected Shell shell;
    protected IDocument document;
    protected IRegion selectedLineRegion;
    /**
     * Cache for getSelectedWordRegion; null means it is not yet computed for the current request.
     */
    protected IRegion selectedWordRegion;
    protected int selectedOffset;
    private StyledText textWidget;

    @Override
    public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, final IRegion region,
            final boolean canShowMultipleHyperlinks) {
        LOG.debug(String.format("Detector- %s : Start detecting hyperlinks", getClass().getSimpleName()));
        try {
            textWidget = textViewer.getTextWidget();
            shell = textViewer.getTextWidget().getShell();
            document = textViewer.getDocument();

            // Only the request offset is used; the region's length is ignored.
            selectedOffset = region.getOffset();
            selectedLineRegion = document.getLineInformationOfOffset(selectedOffset);
            // Clearing the cache here is needed, otherwise a word region cached by an earlier call
            // would be returned for this one.
            selectedWordRegion = null;

            return getLinks();
        } catch (final BadLocationException e) {
            LOG.error(e.getMessage(), e);
            showErrorDialog(e);
            return null;
        }
    }

    /**
     * Subclasses build links from the fields set above and may return null when there is nothing
     * to link.
     */
    protected abstract IHyperlink[] getLinks() throws BadLocationException;

    protected void showTooltipOnCursorPosition(final String message) {
        final Display display = textWidget.getDisplay();
        // The cursor's display coordinates are converted to shell coordinates because the tooltip
        // is shown relative to the shell.
        final Point point = shell.toControl(display.getCursorLocation());
        // Manual activation: the tooltip adds no listeners to the shell, it only shows here and
        // hides after the delay.
        final DefaultToolTip toolTip = new DefaultToolTip(shell, ToolTip.RECREATE, true);
        toolTip.setText(message);
        toolTip.setBackgroundColor(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        toolTip.setHideDelay(TOOLTIP_HIDE_DELAY);
        toolTip.show(point);
    }

    protected int getSelectedOffsetInLine() throws BadLocationException {
        // Column of the word's first character within its line. For example, a line starting at
        // 100 with the word at 107 gives 7.
        return getSelectedWordRegion().getOffset() - selectedLineRegion.getOffset();
    }

    protected String getSelectedWord() throws BadLocationException {
        return getSelected(getSelectedWordRegion());
    }

    protected String getSelectedLine() throws BadLocationException {
        return getSelected(selectedLineRegion);
    }

    protected String getSelected(final IRegion region) throws BadLocationException {
        try {
            return document.get(region.getOffset(), region.getLength());
        } catch (final BadLocationException e) {
            System.out.println(region);
            throw e;
        }
    }

    protected IRegion getSelectedWordRegion() throws BadLocationException {
        // Computed at most once per request, so subclasses may call this repeatedly. Its region is
        // what the created links cover.
        if (isNull(selectedWordRegion)) {
            selectedWordRegion = obtainSelectedWordRegion(selectedOffset);
        }
        return selectedWordRegion;
    }

    // Expands from the offset in both directions while characters belong to a Java identifier
    private IRegion obtainSelectedWordRegion(final int selectedOffset) throws BadLocationException {
        int start = selectedOffset;
        int end = selectedOffset;

        while (start > 0 && isJavaIdentifierPart(document.getChar(start - 1))) {
            --start;
        }

        while (end < document.getLength() && isJavaIdentifierPart(document.getChar(end))) {
            ++end;
        }

        // start stops on the word's first character and end one past its last, within the
        // document. For example, in "a fooBar;" with the offset on 'B' (5), start stops at 2 and
        // end at 8, giving "fooBar"; an offset between two non-identifier characters gives an
        // empty region.
        return new Region(start, end - start);
    }

    /**
     * Resources that are not files, such as folders or projects, are skipped, so the array can be
     * shorter than the collection or empty.
     */
    protected IHyperlink[] mapResourcesToLinks(final Collection<IResource> resources,
            final Function<? super IFile, ? extends IHyperlink> mapper) {
        return resources.stream()
            .filter(resource -> resource instanceof IFile)
            .map(resource -> mapper.apply((IFile) resource))
            .toArray(IHyperlink[]::new);
    }

    private void showErrorDialog(final Throwable e) {
        // The package name serves as the plugin id of every status in the dialog.
        final String packageName = getClass().getPackage().getName();
        // The listed trace is the current thread's stack where the dialog opens, not the
        // exception's own trace.
        final Status[] traceStatuses = Arrays.stream(Thread.currentThread().getStackTrace())
            .map(stackTraceElement -> new Status(IStatus.ERROR, packageName, stackTraceElement.toString()))
            .toArray(size -> new Status[size]);

        final MultiStatus status = new MultiStatus(packageName, IStatus.ERROR, traceStatuses, e.getMessage(), e);

        ErrorDialog.openError(shell, "Error", "Error occurred while detecting hyperlinks", status);
    }

}
