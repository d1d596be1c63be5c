/*
 * Eclipse view that shows filtered lines from log files in a watched directory. A row of controls
 * sits on top of the console: watcher toggle, level menu, read-only directory field, browse, clear
 * and auto-scroll. While watching is on, a DirectoryWatcher job hands each changed file's content
 * to onLogFileChanged. Lines that match a regex built from the checked levels are appended on the
 * UI thread. When the view is hidden, a separate popup shell counts new events, and clicking it
 * brings the view forward. Choosing a new directory discards the current watcher and builds a new
 * one if watching is enabled.
 */
package com.epam.yplugin.log.ui;

import com.epam.yplugin.dialog.FileChooserDialog;
import com.epam.yplugin.log.ui.hyperlink.HyperlinkConsole;
import com.epam.yplugin.log.watcher.DirectoryWatcher;
import com.epam.yplugin.generation.ExtensionScanner;
import com.epam.yplugin.ui.ErrorReporter;
import com.epam.yplugin.ui.form.widget.FormDataBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class LogViewPart extends ViewPart {
    private static final String LOG_VIEW_ID = "com.epam.yplugin.log.view.LogConsoleView";
    private static final String CONFIRM_DIR_CHANGE_TEXT = "Are you sure that you want change log directory location?";
    private static final String DIR_DIALOG_MESSAGE = "Select log directory location";
    private static final String DIR_DIALOG_TITLE = "Log directory location";
    private static final String WATCHER_CHECKBOX_TEXT = "Enable log watcher";
    private static final String AUTO_SCROLL_TEXT = "Auto scroll to end";
    private static final String CLEAR_BUTTON_TEXT = "Clear";
    private static final String BROWSE_BUTTON_TEXT = "...";
    private static final String WATCHER_JOB_NAME = "Directory watcher job";
    /**
     * Example for ERROR and WARN: ^\[?\s*(ERROR|WARN)\s*]?(.*), which matches both "[ERROR] text"
     * and "WARN text" at the start of a line.
     */
    private static final String LEVEL_PATTERN_FORMAT = "^\\[?\\s*(%s)\\s*]?(.*)";
    /**
     * Key under which the popup stores the count of unseen events.
     */
    private static final String COUNT_KEY = "COUNT";
    private static final String NEW_EVENTS_FORMAT = "%d New log event%s";
    private static final String PRODUCT_TITLE = "SAP Commerce Cloud";
    private static final int POPUP_DELAY_MS = 4000;
    private static final int MIN_BUTTON_WIDTH = 120;
    private static final int TEXT_WIDTH_HINT = 700;
    private static final String LEVELS_BUTTON_TEXT = "Configure log levels";
    /**
     * Insertion order fixes the menu order FATAL to TRACE; each value is whether that level starts
     * checked.
     */
    private static final Map LOG_LEVELS = new LinkedHashMap();

    static {
        LOG_LEVELS.put("FATAL", true);
        LOG_LEVELS.put("ERROR", true);
        LOG_LEVELS.put("WARN", true);
        LOG_LEVELS.put("INFO", false);
        LOG_LEVELS.put("DEBUG", false);
        LOG_LEVELS.put("TRACE", false);
    }

    private static final String LINE_SPLIT_REGEX = "\r?\n";
    private static final String PLURAL_SUFFIX = "s";
    private static final String TOMCAT_DIR_NAME = "tomcat";

    /**
     * Built by updateLevelPattern, first in startWatching, before the watcher delivers content,
     * and rebuilt whenever a level is toggled.
     */
    private String levelPattern;
    private Composite parentComposite;
    private Button watchCheckBox;
    private Text logDirText;
    private HyperlinkConsole consoleView;
    private DirectoryWatcher watcherJob;
    private Button autoScrollButton;
    private PopupShell popup;
    private LevelMenu levelsMenu;

    @Override
    public void createPartControl( final Composite parent) {
        parentComposite = parent;
        FormLayout parentLayout = new FormLayout();
        parent.setLayout(parentLayout);

        // Stops the watcher and disposes the popup, which is a separate shell and does not go away
        // with the view.
        parent.addDisposeListener(this::onDispose);

        final Composite formControl = new Composite(parent, SWT.NONE);
        // Six columns match the six controls, so they sit in one row.
        final GridLayout controlLayout = new GridLayout(6, false);
        formControl.setLayout(controlLayout);
        final FormData controlFormData =
                new FormDataBuilder().withTop(new FormAttachment(0, 0)).withLeft(new FormAttachment(0, 0))
                        .withRight(new FormAttachment(100, 0)).getFormData();

        formControl.setLayoutData(controlFormData);

        watchCheckBox = new Button(formControl, SWT.CHECK);
        watchCheckBox.setText(WATCHER_CHECKBOX_TEXT);
        watchCheckBox.addListener(SWT.Selection, this::onWatchToggled);
        final GridData checkLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);

        watchCheckBox.setLayoutData(checkLayoutData);

        final Button levelsButton = new Button(formControl, SWT.NONE);
        levelsButton.setText(LEVELS_BUTTON_TEXT);
        // Each level toggle rebuilds the pattern at once, so lines arriving later are filtered by
        // the new selection.
        levelsMenu = new LevelMenu(levelsButton, (Consumer<List>) this::updateLevelPattern);
        // Adds the default levels in map order with their initial checked state.
        LOG_LEVELS.forEach((BiConsumer<String, Boolean>) levelsMenu::addLevelItem);

        final GridData levelsButtonLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        levelsButtonLayoutData.minimumWidth = MIN_BUTTON_WIDTH;
        levelsButton.setLayoutData(levelsButtonLayoutData);

        logDirText = new Text(formControl, SWT.READ_ONLY | SWT.BORDER);

        // Horizontal grab with right alignment pushes the field and the buttons after it to the
        // right edge.
        final GridData dirTextLayoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        dirTextLayoutData.widthHint = TEXT_WIDTH_HINT;
        logDirText.setLayoutData(dirTextLayoutData);

        final Button browseButton = new Button(formControl, SWT.PUSH);
        browseButton.setText(BROWSE_BUTTON_TEXT);
        browseButton.addListener(SWT.Selection, this::chooseLogDirectory);

        GridData browseLayout = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        browseButton.setLayoutData(browseLayout);

        final Button clearButton = new Button(formControl, SWT.PUSH);
        clearButton.setText(CLEAR_BUTTON_TEXT);
        clearButton.addListener(SWT.Selection, this::clearConsole);
        clearButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));

        autoScrollButton = new Button(formControl, SWT.CHECK);
        autoScrollButton.setText(AUTO_SCROLL_TEXT);
        autoScrollButton.setSelection(true);
        GridData autoScrollLayout = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        autoScrollButton.setLayoutData(autoScrollLayout);

        consoleView = new HyperlinkConsole(parent,
                SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Attached below the control row and to the other three edges so the console fills the
        // rest of the view.
        final FormData consoleFormData =
                new FormDataBuilder().withTop(new FormAttachment(formControl, 0)).withLeft(new FormAttachment(0, 0))
                        .withBottom(new FormAttachment(100, 0)).withRight(new FormAttachment(100, 0)).getFormData();
        consoleView.setLayoutData(consoleFormData);

        // Created on the display rather than inside the view, so it can appear while the view is
        // hidden.
        popup = new PopupShell(parent.getDisplay(), SWT.BORDER | SWT.NO_TRIM | SWT.ON_TOP);
        popup.setHeaderText(PRODUCT_TITLE);
        popup.setData(COUNT_KEY, 0);
        popup.addListener(SWT.MouseDown, this::showLogConsole);

        // Refills the directory each time the grandparent is shown; fillDefaultDirectory returns
        // early once the field has text, so a chosen directory is kept.
        parent.getParent().getParent().addListener(SWT.Show, event -> fillDefaultDirectory());
    }

    public void fillDefaultDirectory() {
        if (Objects.isNull(logDirText) || logDirText.isDisposed()) {
            return;
        }
        if (!logDirText.getText().isEmpty()) {
            return;
        }

        if (Objects.isNull(ExtensionScanner.getPlatformPath())) {
            return;
        }

        // Uses the tomcat subdirectory of the log directory that ExtensionScanner reports, and
        // only once a platform path is known.
        final String logDirPath = ExtensionScanner.getLogDir().resolve(TOMCAT_DIR_NAME).toAbsolutePath().toString();
        logDirText.setText(logDirPath);
    }

    private void updateLevelPattern(final List<String> levels) {
        // Levels are trimmed and joined with "|"; an empty selection gives an empty group that
        // matches every line.
        levelPattern = String.format(LEVEL_PATTERN_FORMAT,
                levels.stream().map(String::trim).map(StringEscapeUtils::escapeJava).collect(Collectors.joining("|")));
    }

    private void showLogConsole( final Event event) {
        // The count is reset before the view is shown, so the next batch of events starts again at
        // 1.
        popup.setData(COUNT_KEY, 0);
        popup.hidePopup();
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LOG_VIEW_ID);
        } catch (PartInitException e) {
            ErrorReporter.report("Something went wrong when trying to request focus on log view.", e, this);
        }
    }

    @Override
    public void setFocus() {
        consoleView.setFocus();
    }

    private void onLogFileChanged( final Path file, final String content) {
        // Splits on LF or CRLF, and String.matches must match each whole line against the pattern.
        final String[] lines = content.split(LINE_SPLIT_REGEX);
        for (final String line : lines) {
            if (line.matches(levelPattern)) {
                appendLogLine(line);
            }
        }
    }

    private void showNewEventsPopup() {
        // Example: the first event shows "1 New log event" and the second "2 New log events".
        final int count = (int) popup.getData(COUNT_KEY) + 1;
        popup.setText(String.format(NEW_EVENTS_FORMAT, count, count > 1 ? PLURAL_SUFFIX : ""));
        popup.setData(COUNT_KEY, count);
        final Point parentLocation = parentComposite.getShell().getLocation();
        final Point popupSize = popup.getSize();
        final int parentWidth = parentComposite.getShell().getClientArea().width;
        final int parentHeight = parentComposite.getShell().getClientArea().height;
        // Example: shell at (100,50) with a 800x600 client area and a 200x40 popup gives x=700 and
        // y=570, so the popup sits at the right edge two popup heights above the bottom.
        int popupX = parentLocation.x + (parentWidth - popupSize.x);
        int popupY = parentLocation.y + (parentHeight - (popupSize.y * 2));

        popup.setLocation(popupX, popupY);
        popup.showWithDelay(POPUP_DELAY_MS);
    }

    private void appendLogLine( final String line) {
        // The watcher delivers content off the UI thread, so widget access is posted to it, and
        // the view may be disposed before the runnable runs.
        consoleView.getDisplay().asyncExec(() -> {
            if (consoleView.isDisposed()) {
                return;
            }
            // With auto-scroll on, the view jumps to the last line; otherwise it restores the
            // earlier top line so the reader's place is kept.
            boolean startFromTop = autoScrollButton.getSelection();
            int topIndex = startFromTop ? 0 : consoleView.getTopIndex();
            consoleView.appendText(System.lineSeparator() + line);
            consoleView.setTopIndex(startFromTop ? consoleView.getLineCount() - 1 : topIndex);
            // Each matched line appended while the view is hidden adds one to the popup count.
            if (!parentComposite.isVisible()) {
                showNewEventsPopup();
            }
        });
    }

    private void onWatchToggled( final Event event) {
        if (((Button) event.widget).getSelection()) {
            startWatching();
        } else {
            stopWatching();
        }
    }

    private void startWatching() {
        // An existing watcher is reused; if creating one fails, the error is reported and nothing
        // is scheduled.
        if (Objects.isNull(watcherJob)) {
            try {
                watcherJob =
                        new DirectoryWatcher(logDirText.getText(), (BiConsumer<Path, String>) this::onLogFileChanged,
                                WATCHER_JOB_NAME);
            } catch (IOException e) {
                ErrorReporter.report("Can not launch directory watching service.", e, this);
                return;
            }
        }

        // Rebuilt before scheduling so the first content is filtered by the current menu
        // selection.
        updateLevelPattern(levelsMenu.getSelectedLevels());

        if (watcherJob.getState() != Job.RUNNING) {
            watcherJob.schedule();
        }
    }

    private void stopWatching() {
        // Job.NONE means the job is not scheduled, so cancel is called only while it is waiting,
        // sleeping or running.
        if (Objects.nonNull(watcherJob) && watcherJob.getState() != Job.NONE) {
            watcherJob.cancel();
        }
    }

    private void resetWatcher() {
        if (Objects.nonNull(watcherJob)) {
            if (watcherJob.getState() == Job.RUNNING) {
                watcherJob.cancel();
            }
            watcherJob.destroy();
        }
    }

    private void chooseLogDirectory( final Event event) {
        final String path = new FileChooserDialog(parentComposite.getShell(), DIR_DIALOG_TITLE, DIR_DIALOG_MESSAGE,
                (Predicate<File>) File::isDirectory).showAndGetPath();

        // Nothing changes unless the chooser returns a non-empty path and the user confirms.
        if (Objects.nonNull(path) && !path.isEmpty() && confirmDirectoryChange()) {
            // After this the reference is cleared, so startWatching builds a new watcher on the
            // new path.
            resetWatcher();
            watcherJob = null;
            logDirText.setText(path);

            // Watching resumes only if the checkbox is still checked.
            if (watchCheckBox.getSelection()) {
                startWatching();
            } else {
                stopWatching();
            }
        }
    }

    private boolean confirmDirectoryChange() {
        MessageBox dialog = new MessageBox(parentComposite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        dialog.setMessage(CONFIRM_DIR_CHANGE_TEXT);
        // Only YES confirms; NO or closing the box keeps the current directory.
        if (dialog.open() == SWT.YES) {
            return true;
        }
        return false;
    }

    private void clearConsole( final Event event) {
        consoleView.clear();
    }

    private void onDispose( final DisposeEvent e) {
        // The watcher is cancelled before destroy, and the popup is disposed because it is a
        // separate shell.
        stopWatching();
        if (Objects.nonNull(watcherJob)) {
            watcherJob.destroy();
        }
        if (Objects.nonNull(popup) && !popup.isDisposed()) {
            popup.dispose();
        }
    }
}
