/*
 * Provides a small borderless shell with a bold-ish title label above a message label that can be
 * shown and then hidden after a delay. show(delay) schedules an Eclipse Job that calls hide().
 * While the pointer is over the popup that job is cancelled, and leaving the popup reschedules it
 * with the last delay. Listeners added through addListener also go to both labels, so clicks
 * anywhere on the popup reach the same handler.
 */
package com.epam.yplugin.log.view;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

public class NotificationPopUp extends Shell {
    private final Label titleLabel;
    private Label notificationTextLabel;
    private static final String HIDE_JOB_NAME = "hidePopUpJob";
    private Job hideJob;
    /**
     * Last positive delay passed to show. hide resets it to -1, which stops mouse exit from
     * rescheduling after the popup has been hidden.
     */
    private int delay = -1;

    public NotificationPopUp(Display display, int style) {
        super(display, style);
        setLayout(new FillLayout(SWT.VERTICAL));

        titleLabel = new Label(this, SWT.NONE);
        FontData[] fontData = titleLabel.getFont().getFontData();
        // The title and message fonts are both one point larger than the default label font.
        fontData[0].setHeight((int) (fontData[0].height + 1));
        titleLabel.setFont(new Font(display, fontData[0]));
        titleLabel.setBackground(new Color(display, 231, 237, 54));
        titleLabel.setForeground(new Color(display, 0, 0, 0));

        notificationTextLabel = new Label(this, SWT.NONE);
        notificationTextLabel.setFont(new Font(display, fontData[0]));
        notificationTextLabel.setBackground(new Color(display, 231, 237, 54));
        notificationTextLabel.setForeground(new Color(display, 0, 0, 0));

        pack();
        // Opening and then hiding the shell at once creates it on screen in a hidden state, ready
        // for show.
        open();
        setVisible(false);
        addListener(SWT.MouseEnter, this::onMouseEnterHandler);
        addListener(SWT.MouseExit, this::onMouseExitHandler);
        // super.addListener attaches the dispose handler to the shell only, not to the labels.
        super.addListener(SWT.Dispose, this::destroyHandler);
    }

    @Override
    public void addListener(int eventType, Listener listener) {
        super.addListener(eventType, listener);
        notificationTextLabel.addListener(eventType, listener);
        titleLabel.addListener(eventType, listener);
    }

    public void show() { show(-1); }

    /**
     * A delay of zero or less shows the popup without scheduling a hide and leaves the stored
     * delay unchanged.
     */
    public void show(int delay) {
        setVisible(true);
        if(delay > 0) {
            this.delay = delay;
            scheduleHide(delay);
        }
    }

    /**
     * Visibility changes on the UI thread through asyncExec because the hide job calls this from a
     * job thread. delay is cleared immediately.
     */
    public void hide() { getDisplay().asyncExec(() -> { if(!isDisposed()) setVisible(false); }); delay = -1; }

    /**
     * The width is the wider of the two labels and the height is their sum, each limited by a
     * non-default hint. For a 150x20 message, a 100x18 title and a wHint of 120, the result is
     * 120x38.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point notificationTextLabelSize =
                notificationTextLabel.computeSize(wHint, hHint, changed);
        Point titleLabelSize = titleLabel.computeSize(wHint, hHint, changed);
        int width = Math.max(notificationTextLabelSize.x, titleLabelSize.x);
        int height = notificationTextLabelSize.y + titleLabelSize.y;
        return new Point(wHint == SWT.DEFAULT ? width : Math.min(wHint, width), hHint == SWT.DEFAULT ? height : Math.min(hHint, height));
    }

    @Override
    protected void checkSubclass() {
    }

    /**
     * Repacks so the shell size follows the new text before the caller reads getSize.
     */
    public void setText(String text) {
        notificationTextLabel.setText(text);
        pack();
    }

    private void onMouseExitHandler(Event event) {
        if(delay > 0) {
            scheduleHide(delay);
        }
    }

    private void onMouseEnterHandler(Event event) {
        if(Objects.nonNull(hideJob) && hideJob.shouldRun()) {
            hideJob.cancel();
        }
    }

    /**
     * The hide job is created on first use and reused. A running job is cancelled before it is
     * rescheduled with the new delay.
     */
    private void scheduleHide(int delay) {
        if(Objects.isNull(hideJob)) {
            hideJob = createHideJob();
        }
        if(hideJob.getState() == Job.RUNNING) {
            hideJob.cancel();
        }
        hideJob.schedule(delay);
    }

    /**
     * Hides the popup and cancels any pending hide job when the shell is disposed.
     */
    private void destroyHandler(Event event) {
        hide();
        if(Objects.nonNull(hideJob)) {
            hideJob.cancel();
        }
        close();
    }

    private Job createHideJob() {
        return new Job(HIDE_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor iProgressMonitor) {
                hide();
                return Status.OK_STATUS;
            }
        };
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
