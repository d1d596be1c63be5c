/*
 * Shared base for the editor hyperlink detectors. detectHyperlinks captures the viewer's widget,
 * shell, document, cursor offset and cursor line into fields, then calls the subclass's
 * findHyperlinks, which reads them through the helper methods. The word under the cursor is found
 * lazily and cached until the next detection. Subclasses report a failed lookup with showTooltip.
 * A BadLocationException thrown anywhere in a detection is logged, shown in an error dialog and
 * turned into a null result.
 */
package com.epam.yplugin.hyperlink;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseHyperlinkDetector extends AbstractHyperlinkDetector {

    protected static final String TYPE_NOT_FOUND_MESSAGE = "Type with name %1$s is not found";

    private static final SimpleLog LOG = new SimpleLog(BaseHyperlinkDetector.class.getName());
    private static final int TOOLTIP_DELAY_MS = 5000;

    /**
     * These fields are set afresh at the start of each detectHyperlinks call, so subclasses can
     * rely on them only while findHyperlinks runs.
     */
    protected Shell shell;
    protected IDocument document;
    protected IRegion lineRegion;
    protected IRegion wordRegion;
    protected int offset;

    private StyledText textWidget;
    private DefaultToolTip toolTip;
    private Shell toolTipShell;

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        LOG.debug(String.format("Detector- %s : Start detecting hyperlinks", getClass().getSimpleName()));
        try {
            this.textWidget = textViewer.getTextWidget();
            this.shell = textViewer.getTextWidget().getShell();
            this.document = textViewer.getDocument();
            this.offset = region.getOffset();
            this.lineRegion = document.getLineInformationOfOffset(offset);
            // Clearing the cache forces getWordRegion to recompute the word for the new offset
            // instead of reusing the previous detection's word.
            this.wordRegion = null;
            return findHyperlinks();
        } catch (BadLocationException e) {
            LOG.error(e.getMessage(), e);
            showError(e);
            return null;
        }

    }

    protected abstract IHyperlink[] findHyperlinks() throws BadLocationException;

    protected void showTooltip(String message) {
        Display display = textWidget.getDisplay();
        // The screen cursor position is converted to shell coordinates, which is where show places
        // the tooltip.
        Point cursorToControl = shell.toControl(display.getCursorLocation());
        // One tooltip is kept and reused while the shell stays the same. When the shell changes,
        // the old tooltip is deactivated, unless its shell is already disposed, and a new one is
        // built for the current shell.
        if (toolTip == null || toolTipShell != shell) {
            if (toolTip != null && !toolTipShell.isDisposed()) {
                toolTip.deactivate();
            }
            toolTip = new DefaultToolTip(shell);
            toolTipShell = shell;
        }
        toolTip.setText(message);
        toolTip.setBackgroundColor(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        toolTip.setHideDelay(TOOLTIP_DELAY_MS);
        toolTip.show(cursorToControl);
    }

    // Offset of the word under the cursor relative to the start of its line
    protected int getWordOffsetInLine() throws BadLocationException {
        return getWordRegion().getOffset() - lineRegion.getOffset();
    }

    protected String getWordText() throws BadLocationException {
        return getRegionText(getWordRegion());
    }

    protected String getLineText() throws BadLocationException {
        return getRegionText(lineRegion);
    }

    protected String getRegionText(IRegion region) throws BadLocationException {
        try {
            return document.get(region.getOffset(), region.getLength());
        } catch (BadLocationException e) {
            System.out.println(region);
            throw e;
        }
    }

    protected IRegion getWordRegion() throws BadLocationException {
        if (Objects.isNull(wordRegion)) {
            wordRegion = findWordRegion(offset);
        }
        return wordRegion;
    }

    /**
     * Both scans stop on the first non-identifier character, so start ends one before the word and
     * end one after it. Example: in "a Foo;" with offset 3, start stops at 1 (the space) and end
     * at 5 (the ';'), giving Region(2, 3), which is "Foo". If the offset itself is not an
     * identifier character, neither loop moves and Math.max yields an empty region at offset + 1.
     * Reading past either document edge makes getChar throw BadLocationException.
     */
    private IRegion findWordRegion(int offset) throws BadLocationException {
        int start = offset;
        int end = offset;
        while (Character.isJavaIdentifierPart(document.getChar(start))) {
            start--;
        }
        while (Character.isJavaIdentifierPart(document.getChar(end))) {
            end++;
        }
        return new Region(start + 1, Math.max(0, end - start - 1));
    }

    /**
     * Items that are not IFile are dropped before mapping, so the array can be shorter than the
     * collection, or empty.
     */
    protected IHyperlink[] toHyperlinks(Collection collection, Function mappingFunction) {
        return (IHyperlink[]) collection.stream()
                .filter(item -> item instanceof IFile)
                .map(item -> (IHyperlink) mappingFunction.apply((IFile) item))
                .toArray(IHyperlink[]::new);
    }

    private void showError(Throwable e) {
        // The plug-in id of each status is the package of the runtime subclass. The child statuses
        // are the frames of the current thread's stack at the moment showError runs.
        String packageName = BaseHyperlinkDetector.this.getClass().getPackage().getName();
        Status[] statuses = Arrays.stream(Thread.currentThread().getStackTrace())
                .map(element -> new Status(IStatus.ERROR, packageName, element.toString()))
                .toArray(Status[]::new);
        MultiStatus status = new MultiStatus(packageName, IStatus.ERROR, statuses, e.getMessage(), e);
        ErrorDialog.openError(shell, "Error", "Error occurred while detecting hyperlinks", status);
    }
}
