/*
 * Shows log lines from a watched directory in an Eclipse view, keeping only lines whose leading
 * level token is checked in the log levels menu. The "Enable log watcher" checkbox starts or
 * cancels a DirectoryWatcher job on the path in the read-only location field. The job calls
 * loggingHandler with new text, and each matching row is appended on the UI thread through
 * addLogRow. When the view is hidden, every appended row also bumps a counter on a
 * NotificationPopUp, and clicking the popup brings the view back. The pattern must be rebuilt from
 * the menu before the watcher is scheduled, because rows are tested against it.
 */
package com.epam.yplugin.log.view;

import com.epam.yplugin.browser.FileBrowserDialog;
import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;
import com.epam.yplugin.log.view.hyperlinks.HyperlinkDetectedStyledText;
import com.epam.yplugin.log.watcher.DirectoryWatcher;
import com.epam.yplugin.utils.view.DialogService;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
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

public class LogConsoleView extends ViewPart {
    private static final String ID = "com.epam.yplugin.log.view.LogConsoleView";
    private static final String CONFIRMATION =
            "Are you sure that you want change log directory location?";
    private static final String DIRECTORY_DIALOG_BROWSE_MESSAGE = "Select log directory location";
    private static final String DIRECTORY_DIALOG_TITLE = "Log directory location";
    private static final String ENABLE_WATCHER_TEXT = "Enable log watcher";
    private static final String SCROLL_TO_END_TEXT = "Auto scroll to end";
    private static final String CLEAR_TEXT = "Clear";
    private static final String BROWSE_TEXT = "...";
    private static final String WATCHER_JOB_NAME = "Directory watcher job";
    /**
     * Filled with the checked levels joined by "|". For ERROR and WARN it gives
     * ^\[?\s*(ERROR|WARN)\s*]?(.*), so both "[ERROR] failed" and "WARN slow" match. String.matches
     * tests the whole row, so the trailing (.*) has to cover the rest of the line.
     */
    private static final String LOG_MATCHING_PATTERN_FORMAT = "^\\[?\\s*(%s)\\s*]?(.*)";
    /**
     * Key under which the popup stores its Integer count of rows appended since the view was last
     * opened from it.
     */
    private static final String UNREAD_EVENT_COUNT = "COUNT";
    private static final String NEW_LOG_EVENT_NOTIFICATION_FORMAT = "%d New log event%s";
    private static final String NOTIFICATION_TITLE = "SAP Commerce Cloud";
    private static final int NOTIFICATION_DELAY = 4000;
    private static final int LOG_LEVEL_BUTTON_WIDTH = 120;
    private static final int LOG_DIR_LOCATION_TEXT_WIDTH = 700;
    private static final String CONFIGURE_LOG_LEVELS_TEXT = "Configure log levels";
    // log levels bar default values
    private static final Map<String, Boolean> LOG_LEVELS_MAP = new LinkedHashMap<>();
    private static final String ROW_SPLIT_REGEX = "\r?\n";
    private static final String MULTIPLE_ENDING = "s";
    private static final String SERVER_LOG_DIR_NAME = "tomcat";

    static {
        LOG_LEVELS_MAP.put("FATAL", true);
        LOG_LEVELS_MAP.put("ERROR", true);
        LOG_LEVELS_MAP.put("WARN", true);
        LOG_LEVELS_MAP.put("INFO", false);
        LOG_LEVELS_MAP.put("DEBUG", false);
        LOG_LEVELS_MAP.put("TRACE", false);
    }

    /**
     * Stays null until enableWatcher or a menu change builds it, so it has to be set before the
     * watcher delivers rows.
     */
    private String logMatchingPattern;
    private Composite   parent;
    private Button  enableCheckButton;
    private Text logDirectoryLocationText;
    private HyperlinkDetectedStyledText logText;
    private DirectoryWatcher  directoryWatcher;
    private Button scrollToEndCheckButton;
    private NotificationPopUp popup;
    private LogLevelsDropdownMenu logLevelsMenu;

    @Override
    public void createPartControl(Composite parent) {
        this.parent = parent;
        parent.setLayout(new FormLayout());
        parent.addDisposeListener(this::disposeHandler);

        Composite watcherPreferencesComposite = new Composite(parent, SWT.NONE);
        // The six columns match the six controls added below, which keeps them all on one row.
        watcherPreferencesComposite.setLayout(new GridLayout(6, false));
        watcherPreferencesComposite.setLayoutData(new FormDataBuilder()
                .top(new FormAttachment(0, 0))
                .left(new FormAttachment(0, 0))
                .right(new FormAttachment(100, 0))
                .build());

        enableCheckButton = new Button(watcherPreferencesComposite, SWT.CHECK);
        enableCheckButton.setText(ENABLE_WATCHER_TEXT);
        enableCheckButton.addListener(SWT.Selection, this::enableCheckboxHandler);
        enableCheckButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        Button logLevelButton = new Button(watcherPreferencesComposite, SWT.NONE);
        logLevelButton.setText(CONFIGURE_LOG_LEVELS_TEXT);
        // Each check change in the menu rebuilds logMatchingPattern through this callback, so a
        // change applies to the next rows that arrive.
        logLevelsMenu = new LogLevelsDropdownMenu(logLevelButton, this::updateLogLevelsPattern);
        LOG_LEVELS_MAP.forEach(logLevelsMenu::addItem);
        GridData logLevelButtonGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        logLevelButtonGridData.minimumWidth = LOG_LEVEL_BUTTON_WIDTH;
        logLevelButton.setLayoutData(logLevelButtonGridData);

        logDirectoryLocationText = new Text(watcherPreferencesComposite, SWT.BORDER | SWT.READ_ONLY);
        GridData logDirectoryLocationTextGridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        logDirectoryLocationTextGridData.widthHint = LOG_DIR_LOCATION_TEXT_WIDTH;
        logDirectoryLocationText.setLayoutData(logDirectoryLocationTextGridData);

        Button browseLogDirectoryButton = new Button(watcherPreferencesComposite, SWT.PUSH);
        browseLogDirectoryButton.setText(BROWSE_TEXT);
        browseLogDirectoryButton.addListener(SWT.Selection, this::directoryBrowseButtonHandler);
        browseLogDirectoryButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        Button clearButton = new Button(watcherPreferencesComposite, SWT.PUSH);
        clearButton.setText(CLEAR_TEXT);
        clearButton.addListener(SWT.Selection, this::clearButtonHandler);
        clearButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));

        scrollToEndCheckButton = new Button(watcherPreferencesComposite, SWT.CHECK);
        scrollToEndCheckButton.setText(SCROLL_TO_END_TEXT);
        // Auto-scroll starts on, so by default addLogRow pins the view to the newest line.
        scrollToEndCheckButton.setSelection(true);
        scrollToEndCheckButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        logText = new HyperlinkDetectedStyledText(parent,
                SWT.MULTI |
                SWT.H_SCROLL |
                SWT.V_SCROLL |
                SWT.BORDER |
                SWT.READ_ONLY);
        // The log area is attached under the preferences row and stretched to the other three
        // edges, so it takes all remaining space.
        logText.setLayoutData(new FormDataBuilder()
                .top(new FormAttachment(watcherPreferencesComposite, 0))
                .left(new FormAttachment(0, 0))
                .bottom(new FormAttachment(100, 0))
                .right(new FormAttachment(100, 0))
                .build());

        // The popup is its own shell on the display rather than a child of parent, which is why
        // disposeHandler has to dispose it explicitly.
        popup = new NotificationPopUp(parent.getDisplay(), SWT.ON_TOP|SWT.BORDER|SWT.NO_TRIM);
        popup.setTitle(NOTIFICATION_TITLE);
        // The counter must start as an Integer, because showPopUp unboxes it without a null check.
        popup.setData(UNREAD_EVENT_COUNT, 0);
        popup.addListener(SWT.MouseDown, this::openViewHandler);

        // Listens two levels above parent so the location field is filled the first time the
        // view's container is shown, rather than only at creation.
        parent.getParent()
                .getParent()
                .addListener(SWT.Show, e -> trySetLogDirectoryLocationText());
    }

    /**
     * Fills the location field with the absolute path of the "tomcat" folder under the platform
     * log directory. It returns early if the field does not exist yet or is disposed, if it
     * already holds text (so a folder the user picked is never overwritten), or if no platform
     * extension path is known.
     */
    public void trySetLogDirectoryLocationText() {
        if(Objects.isNull(logDirectoryLocationText) || logDirectoryLocationText.isDisposed()) {
            return;
        }

        if(!logDirectoryLocationText.getText().isEmpty()) {
            return;
        }

        if(Objects.isNull(HybrisTemplateExtensionManager.getPlatformExtensionPath())) {
            return;
        }

        logDirectoryLocationText.setText(
                HybrisTemplateExtensionManager.getLogDirectoryPath()
                                              .resolve(SERVER_LOG_DIR_NAME)
                                              .toAbsolutePath()
                                              .toString()
        );
    }

    /**
     * Each level is trimmed and passed through escapeJava, then all are joined with "|" into the
     * group of LOG_MATCHING_PATTERN_FORMAT. An empty list gives the group "()", which only matches
     * rows with an optional bracket and no level token.
     */
    private void updateLogLevelsPattern(List<String> levels) {
        logMatchingPattern = String.format(
                LOG_MATCHING_PATTERN_FORMAT,
                levels.stream()
                        .map(String::trim)
                        .map(StringEscapeUtils::escapeJava)
                        .collect(Collectors.joining("|"))
        );
    }

    private void openViewHandler(Event event) {
        // Resetting the counter first means the next popup after this click counts from 1 again.
        popup.setData(UNREAD_EVENT_COUNT, 0);
        popup.hide();
        try {
            // showView with this view's ID brings the existing view forward in the active page.
            PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow()
                    .getActivePage()
                    .showView(ID);
        } catch (PartInitException e) {
            DialogService.showErrorDialog(
                    "Something went wrong when trying to request focus on log view.",
                    e,
                    this
            );
        }
    }

    @Override
    public void setFocus() {
        logText.setFocus();
    }

    /**
     * Splits the update on LF or CRLF and appends only the rows that fully match the current
     * pattern. Rows without a level prefix, such as continuation lines, are left out.
     */
    private void loggingHandler(Path path, String update) {
        String[] rows = update.split(ROW_SPLIT_REGEX);
        for(String row: rows) {
            if(row.matches(logMatchingPattern)) {
                addLogRow(row);
            }
        }
    }

    private void showPopUp() {
        // The stored count is incremented before the text is built. Going from 0 to 1 gives "1 New
        // log event", and from 1 to 2 gives "2 New log events".
        int unreadCount = 1 + (Integer) popup.getData(UNREAD_EVENT_COUNT);
        popup.setText(
                String.format(
                        NEW_LOG_EVENT_NOTIFICATION_FORMAT,
                        unreadCount,
                        unreadCount > 1 ? MULTIPLE_ENDING : ""
                )
        );
        popup.setData(UNREAD_EVENT_COUNT, unreadCount);
        // setText has already called pack, so getSize reflects the new text. The popup's right
        // edge lines up with the client width, and it sits two popup heights above the client
        // bottom. For a shell at (100,50), a 800x600 client area and a 150x40 popup, this gives
        // x=750 and y=570.
        Point shellLocation = parent.getShell().getLocation();
        Point popupSize = popup.getSize();
        int x = shellLocation.x + (parent.getShell().getClientArea().width - popupSize.x);
        int y = shellLocation.y + (parent.getShell().getClientArea().height - (popupSize.y * 2));
        popup.setLocation(x, y);
        popup.show(NOTIFICATION_DELAY);
    }

    private void addLogRow(String text) {
        // The update runs on the UI thread through asyncExec because the watcher callback is not
        // assumed to be on it. The view may be disposed before the runnable runs, hence the
        // isDisposed check.
        logText.getDisplay()
                .asyncExec(() -> {
                    if(logText.isDisposed()) {
                        return;
                    }
                    boolean scrollToEnd = scrollToEndCheckButton.getSelection();
                    // When auto-scroll is off, the current top line is saved before appending and
                    // restored afterwards, so the reader's position does not jump. The 0 is never
                    // used.
                    int index = scrollToEnd ? 0 : logText.getTopIndex();
                    logText.appendText(
                            System.lineSeparator()
                            + text
                    );
                    logText.setTopIndex(
                            scrollToEnd
                            ?
                            logText.getLineCount() - 1
                            :
                            index
                    );
                    // The popup appears only while the view is not visible, for example behind
                    // another tab.
                    if(!parent.isVisible()) {
                        showPopUp();
                    }
                });
    }

    private void enableCheckboxHandler(Event event) {
        Button checkbox = (Button) event.widget;
        boolean enabled = checkbox.getSelection();
        if(enabled) {
            enableWatcher();
        } else {
            disableWatcher();
        }
    }

    private void enableWatcher() {
        // The watcher is created lazily from the current location text and reused across
        // enable/disable toggles. If creation fails, an error is shown and nothing is scheduled.
        if(Objects.isNull(directoryWatcher)) {
            try {
                directoryWatcher = new DirectoryWatcher(
                        logDirectoryLocationText.getText(),
                        this::loggingHandler,
                        WATCHER_JOB_NAME
                );
            } catch(IOException e) {
                DialogService.showErrorDialog(
                        "Can not launch directory watching service.",
                        e,
                        this
                );
                return;
            }
        }
        // The pattern is refreshed from the menu before scheduling, so loggingHandler never sees
        // it unset once rows arrive.
        updateLogLevelsPattern(logLevelsMenu.getSelectedItems());
        if(directoryWatcher.getState() != Job.RUNNING) {
            directoryWatcher.schedule();
        }
    }

    /**
     * Only cancels the job. The watcher object is kept so that re-enabling reschedules the same
     * instance.
     */
    private void disableWatcher() {
        if(Objects.nonNull(directoryWatcher)) {
            if(directoryWatcher.getState() != Job.NONE) {
                directoryWatcher.cancel();
            }
        }
    }

    /**
     * Cancels a running job and then releases the watcher's resources through destroy. The caller
     * must drop the reference afterwards.
     */
    private void destroyWatcher() {
        if(Objects.nonNull(directoryWatcher)) {
            if(directoryWatcher.getState() == Job.RUNNING) {
                directoryWatcher.cancel();
            }
            directoryWatcher.destroy();
        }
    }

    private void directoryBrowseButtonHandler(Event event) {
        FileBrowserDialog dialog =
                new FileBrowserDialog(
                        parent.getShell(),
                        DIRECTORY_DIALOG_TITLE,
                        DIRECTORY_DIALOG_BROWSE_MESSAGE,
                        File::isDirectory
                );
        String selectedFolderPath = dialog.obtainFilePath();
        // A null or empty path means the dialog was dismissed. The user must also confirm before
        // the current watcher is torn down.
        if(Objects.nonNull(selectedFolderPath) && !selectedFolderPath.isEmpty() && isConfirmed()) {
            destroyWatcher();
            // Clearing the reference makes enableWatcher build a new watcher for the newly chosen
            // directory.
            directoryWatcher = null;
            logDirectoryLocationText.setText(selectedFolderPath);

            // Re-applies the checkbox state, so watching resumes on the new path only if it was
            // enabled.
            if(enableCheckButton.getSelection()) {
                enableWatcher();
            } else {
                disableWatcher();
            }
        }
    }

    private boolean isConfirmed() {
        MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        messageBox.setMessage(CONFIRMATION);
        int result = messageBox.open();
        if(result == SWT.YES) {
            return true;
        }
        return false;
    }

    private void clearButtonHandler(Event event) {
        logText.clear();
    }

    /**
     * Cancels and destroys the watcher, then disposes the separate popup shell, which would
     * otherwise outlive the view.
     */
    private void disposeHandler(DisposeEvent disposeEvent) {
        disableWatcher();
        if(Objects.nonNull(directoryWatcher)) {
            directoryWatcher.destroy();
        }
        if(Objects.nonNull(popup) && !popup.isDisposed()) {
            popup.dispose();
        }
    }
}
