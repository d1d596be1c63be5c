/*
 * Opens a LogConsoleView in a plain shell, points its folder field at a JUnit temporary directory
 * holding console.log, and turns on "Enable log watcher" so the view's directory-watcher Job
 * follows the files there. Tests append to or replace file content, then pump the SWT event loop
 * until the styled text shows the rows. They read view internals by reflection: the link map of
 * HyperlinkDetectedStyledText, the levels menu and the watcher job. Each test gets a fresh folder
 * and view. Afterwards every shell is disposed and pending events are drained, so queued work from
 * one test cannot run during the next.
 */
package com.epam.yplugin.log.view;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.epam.yplugin.log.view.hyperlinks.ComparableStyleRange;
import com.epam.yplugin.log.view.hyperlinks.HyperLinkData;
import com.epam.yplugin.log.view.hyperlinks.HyperlinkDetectedStyledText;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log view on a temporary log folder: "Enable log watcher" starts the directory watcher, and
 * rows appended afterwards reach the view when they start with a selected level. The view is never
 * shown here, so each kept row also counts in the popup.
 */
class LogConsoleViewTest {

  /**
   * JUnit supplies a new, empty directory for each test.
   */
  @TempDir
  Path logDir;

  private Display display;
  private Shell shell;
  private LogConsoleView view;
  private StyledText logText;
  private Path logFile;

  @BeforeEach
  void openViewOnTheFolder() throws IOException {
    display = Display.getDefault();
    shell = new Shell(display);
    // The view's parent sits two levels below the shell, as in a workbench part.
    Composite parent = new Composite(new Composite(shell, SWT.NONE), SWT.NONE);
    view = new LogConsoleView();
    view.createPartControl(parent);
    // The first styled text is the log output. The first Text is the folder path, which must be
    // filled in before the watcher is enabled.
    logText = find(parent, HyperlinkDetectedStyledText.class).get(0);
    find(parent, Text.class).get(0).setText(logDir.toString());

    logFile = logDir.resolve("console.log");
    // The first test's exact row list leaves this line out, so content already in console.log when
    // the watcher starts is not shown.
    Files.writeString(logFile, "ERROR [main] written before the watcher started\n");
    click(button(parent, "Enable log watcher"), true);
  }

  @AfterEach
  void closeView() {
    // This also closes notification popups and any dialog a test opened.
    for (Shell open : display.getShells()) {
      open.dispose();
    }
    // Drains whatever is still queued, such as rows posted just before disposal.
    while (display.readAndDispatch()) {
    }
  }

  @Test
  void appendedRowsOfTheDefaultLevelsArriveWithTheirStackFrameLinksAndCountInThePopup() throws Exception {
    // Under the default level selection, ERROR, WARN and the bracketed FATAL row are kept, while
    // INFO and DEBUG rows are dropped.
    append("ERROR [main] failed at com.foo.Bar.fail(Bar.java:14)\n"
        + "WARN [main] slow request\n"
        + "INFO [main] started\n"
        + "DEBUG [main] cache hit\n");
    waitUntil(() -> logText.getText().contains("slow request"));
    append("[FATAL] out of memory\n");
    waitUntil(() -> logText.getText().contains("out of memory"));

    assertEquals(List.of("ERROR [main] failed at com.foo.Bar.fail(Bar.java:14)", "WARN [main] slow request",
        "[FATAL] out of memory"), rows());
    // The position of "Bar.fail" must fall inside the link for the frame
    // "com.foo.Bar.fail(Bar.java:14)", which is split into package, class and line.
    HyperLinkData frame = linkAt(logText.getText().indexOf("Bar.fail"));
    assertEquals("com.foo", frame.getPackageName());
    assertEquals("Bar", frame.getClassName());
    assertEquals(14, frame.getLineNumber());
    // The view is never shown, so all three kept rows are counted in the popup.
    assertEquals("3 New log events", popupText());
  }

  @Test
  void aCustomLevelAddedFromTheMenuIsShownAtOnceAndUncheckedLevelsAreNot() throws Exception {
    Menu levels = (Menu) field(view, "logLevelsMenu");
    // Unchecking WARN drops its rows from then on.
    Arrays.stream(levels.getItems()).filter(item -> "WARN".equals(item.getText())).forEach(item -> {
      item.setSelection(false);
      item.notifyListeners(SWT.Selection, new Event());
    });
    // "Add custom log level" asks for the level in a dialog.
    display.asyncExec(() -> {
      Shell dialog = Arrays.stream(display.getShells())
          .filter(s -> s.getParent() == shell && !(s instanceof NotificationPopUp)).findFirst().orElseThrow();
      find(dialog, Text.class).get(0).setText("AUDIT");
      click(button(dialog, "OK"), false);
    });
    levels.getItem(0).notifyListeners(SWT.Selection, new Event());

    append("WARN [main] slow request\nAUDIT [main] admin logged in\nERROR [main] failed\n");
    waitUntil(() -> logText.getText().contains("failed"));

    // WARN is dropped after being unchecked, while the new AUDIT level and ERROR get through.
    assertEquals(List.of("AUDIT [main] admin logged in", "ERROR [main] failed"), rows());
  }

  @Test
  void eachStackFrameKeepsOneLinkHoweverManyRowsFollow() throws Exception {
    // Each row waits until it is shown before the next is appended, and each frame is distinct.
    // Three map entries therefore means one link per frame, with none added twice when later rows
    // arrive.
    for (int line = 1; line <= 3; line++) {
      String frame = "Bar.java:" + line + ")";
      append("ERROR [main] failed at com.foo.Bar.fail(" + frame + "\n");
      waitUntil(() -> logText.getText().contains(frame));
    }
    assertEquals(3, ((Map<?, ?>) field(logText, "linkStyleRangeTextMap")).size());
  }

  @Test
  void closingTheViewDropsPendingRowsAndCancelsTheWatcher() throws Exception {
    // addLogRow is called directly while the watcher runs. This leaves a row posted to the UI just
    // as the shell is disposed, and dispatching it afterwards must not throw.
    java.lang.reflect.Method addLogRow = LogConsoleView.class.getDeclaredMethod("addLogRow", String.class);
    addLogRow.setAccessible(true);
    Job watcher = (Job) field(view, "directoryWatcher");
    // Waiting for RUNNING makes sure disposal cancels a job that has actually started.
    waitUntil(() -> watcher.getState() == Job.RUNNING);
    addLogRow.invoke(view, "ERROR [main] posted as the view closes");

    shell.dispose();

    assertDoesNotThrow(() -> {
      while (display.readAndDispatch()) {
      }
    });
    // join blocks until the job ends, and its result must carry CANCEL severity.
    watcher.join();
    assertEquals(IStatus.CANCEL, watcher.getResult().getSeverity());
  }

  @Test
  void aFileMovedInAfterTheWatcherStartedShowsTheRowsItAlreadyHolds() throws Exception {
    // The file is written in a subfolder and moved in atomically, so the watcher sees a new file
    // that already has content. Unlike the rows already in console.log at start, its existing row
    // must be shown.
    Path written = Files.createDirectory(logDir.resolve("old")).resolve("moved.log");
    Files.writeString(written, "ERROR [main] written before the move\n");
    Files.move(written, logDir.resolve("moved.log"), StandardCopyOption.ATOMIC_MOVE);
    waitUntil(() -> logText.getText().contains("written before the move"));
  }

  @Test
  void rowsWrittenAfterTheFileWasCutShorterAreShown() throws Exception {
    // writeString without options truncates, leaving the file shorter than the part already read.
    // The new row must still appear.
    Files.writeString(logFile, "ERROR [main] rotated\n");
    waitUntil(() -> logText.getText().contains("rotated"));
  }

  /**
   * APPEND keeps the existing content, so only the new rows are added past what the view has read.
   */
  private void append(String rows) throws IOException {
    Files.write(logFile, rows.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
  }

  private List<String> rows() {
    // Splitting on \r?\n works with either line ending, and empty rows are dropped.
    return Arrays.stream(logText.getText().split("\r?\n")).filter(row -> !row.isEmpty()).collect(Collectors.toList());
  }

  @SuppressWarnings("unchecked")
  private HyperLinkData linkAt(int position) throws Exception {
    Map<ComparableStyleRange, HyperLinkData> links =
        (Map<ComparableStyleRange, HyperLinkData>) field(logText, "linkStyleRangeTextMap");
    // The lookup key is a ComparableStyleRange built from a single position.
    HyperLinkData link = links.get(new ComparableStyleRange(position));
    assertNotNull(link, "no link at " + position);
    return link;
  }

  private String popupText() {
    // The popup's second child is the Label holding the count text.
    Shell popup = Arrays.stream(display.getShells()).filter(NotificationPopUp.class::isInstance).findFirst().orElseThrow();
    return ((Label) popup.getChildren()[1]).getText();
  }

  /**
   * Polls for up to 20 seconds while dispatching events, and fails with the view's current text if
   * time runs out. It then keeps dispatching for 300 ms so that rows posted alongside the awaited
   * one arrive too.
   */
  private void waitUntil(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out; view shows: " + logText.getText());
      }
      if (!display.readAndDispatch()) {
        // The 50 ms timer wakes sleep, so the condition is checked again even when no other event
        // arrives.
        display.timerExec(50, () -> { });
        display.sleep();
      }
    }
    // Rows handled in the same batch are posted together.
    for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
      display.readAndDispatch();
    }
  }

  private static Object field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the runtime class itself, so each field name must be declared
    // directly on that class.
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static void click(Button button, boolean selected) {
    button.setSelection(selected);
    button.notifyListeners(SWT.Selection, new Event());
  }

  private static Button button(Composite root, String text) {
    return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
  }

  /**
   * The search is depth-first in child order, so get(0) returns the first match in that order.
   */
  private static <T extends Control> List<T> find(Composite root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Control child : root.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite) {
        found.addAll(find((Composite) child, type));
      }
    }
    return found;
  }
}
