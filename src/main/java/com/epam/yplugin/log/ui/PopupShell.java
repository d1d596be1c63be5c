/*
 * Small notification shell with a header label and a message label stacked vertically, in yellow
 * with black text. It is opened at construction and then hidden, so showWithDelay only has to make
 * it visible. A positive delay schedules a PopupHideJob to hide it later. The mouse entering
 * cancels that hide and leaving reschedules it with the same delay, so the popup stays while
 * hovered. addListener also attaches listeners to both labels, so clicks and hover over the text
 * reach them. setText repacks the shell through computeSize.
 */
package com.epam.yplugin.log.ui;

import java.util.Objects;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup window class for the log console which display count of the new log events
 */
public class PopupShell extends Shell {
    private static final String HIDE_JOB_NAME = "hidePopUpJob";

    private final Label headerLabel;
    private Label messageLabel;
    private Job hideJob;
    /**
     * -1 means no automatic hide; set by a positive showWithDelay and cleared by hidePopup, so a
     * mouse exit after hiding schedules nothing.
     */
    private int pendingDelay = -1;

    public PopupShell(final Display display, final int style) {
        super(display, style);
        final FillLayout layout = new FillLayout(SWT.VERTICAL);
        setLayout(layout);

        headerLabel = new Label(this, SWT.NONE);
        final FontData[] fontData = headerLabel.getFont().getFontData();
        // Raises the header font by one point; the same modified FontData is reused for the
        // message so both lines match.
        fontData[0].setHeight((int) (fontData[0].height + 1f));
        headerLabel.setFont(new Font(display, fontData[0]));
        headerLabel.setBackground(new Color(display, 231, 237, 54));
        headerLabel.setForeground(new Color(display, 0, 0, 0));

        messageLabel = new Label(this, SWT.NONE);
        messageLabel.setFont(new Font(display, fontData[0]));
        messageLabel.setBackground(new Color(display, 231, 237, 54));
        messageLabel.setForeground(new Color(display, 0, 0, 0));

        // Pack, open, then hide, so the shell exists at its packed size but stays invisible until
        // the first show.
        pack();
        open();
        setVisible(false);
        // Goes through the overridden addListener, which needs both labels to exist already, so
        // these calls must follow their creation.
        addListener(SWT.MouseEnter, this::onMouseEnter);
        addListener(SWT.MouseExit, this::onMouseExit);
        // Calls super directly so the dispose listener sits only on the shell and disposing the
        // labels does not run onDispose again.
        super.addListener(SWT.Dispose, this::onDispose);
    }

    @Override
    public void addListener(final int eventType, final Listener listener) {
        super.addListener(eventType, listener);
        messageLabel.addListener(eventType, listener);
        headerLabel.addListener(eventType, listener);
    }

    public void showPopup() {
        // -1 shows the popup without scheduling a hide.
        showWithDelay(-1);
    }

    public void showWithDelay(final int delay) {
        setVisible(true);
        if (delay > 0) {
            pendingDelay = delay;
            scheduleHide(delay);
        }
    }

    public void hidePopup() {
        // Posted to the UI thread because PopupHideJob calls this from a worker thread. The dispose
        // handler calls this too, so the posted hide skips a popup that is gone by then.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                setVisible(false);
            }
        });
        pendingDelay = -1;
    }

    @Override
    public Point computeSize(final int wHint, final int hHint, final boolean changed) {
        final Point messageSize = messageLabel.computeSize(wHint, hHint, changed);
        final Point headerSize = headerLabel.computeSize(wHint, hHint, changed);
        // Example: a 150x20 message and a 120x22 header give 150x42, and a width hint of 100
        // narrows that to 100x42.
        final int x = Math.max(messageSize.x, headerSize.x);
        final int y = messageSize.y + headerSize.y;
        return new Point(wHint == SWT.DEFAULT ? x : Math.min(wHint, x),
                hHint == SWT.DEFAULT ? y : Math.min(hHint, y));
    }

    @Override
    protected void checkSubclass() {
    }

    @Override
    public void setText(final String string) {
        // pack resizes the shell to fit the new message through computeSize.
        messageLabel.setText(string);
        pack();
    }

    private void onMouseExit( final Event event) {
        if (pendingDelay > 0) {
            scheduleHide(pendingDelay);
        }
    }

    private void onMouseEnter( final Event event) {
        // Cancels any pending hide so the popup stays up while the pointer is over it.
        if (Objects.nonNull(hideJob) && hideJob.shouldRun()) {
            hideJob.cancel();
        }
    }

    private void scheduleHide(final int delay) {
        if (Objects.isNull(hideJob)) {
            hideJob = createHideJob();
        }
        // A running hide is cancelled first; a waiting job is moved by schedule to the new delay.
        if (hideJob.getState() == Job.RUNNING) {
            hideJob.cancel();
        }
        hideJob.schedule(delay);
    }

    private void onDispose( final Event event) {
        // The pending hide job is cancelled so it does not try to hide a shell that is being
        // disposed.
        hidePopup();
        if (Objects.nonNull(hideJob)) {
            hideJob.cancel();
        }
        close();
    }

    private Job createHideJob() {
        return new PopupHideJob(this, HIDE_JOB_NAME);
    }

    public void setHeaderText(final String text) {
        headerLabel.setText(text);
    }
}
