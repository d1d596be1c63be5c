/*
 * Watches one directory from a background Eclipse job and reports text appended to its files. The
 * constructor registers the directory with a WatchService and gives each existing readable file a
 * reader that skips what is already there. run then polls for events, creating, dropping or
 * reading readers per file and passing each file's new text to updateConsumer. destroy closes
 * every reader and the watch service.
 */
package com.epam.yplugin.log.watcher;

import com.epam.yplugin.utils.view.DialogService;

import java.io.File;
import java.io.IOException;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class DirectoryWatcher extends Job {

  /**
   * poll waits at most this long, so a cancelled job notices within about five seconds even when
   * no file changes.
   */
  private static final long TIMEOUT = 5000;

  private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

  private final WatchService watchService;
  private final Path dirPath;
  private final Map<Path, AsynchronousFileChangeReader> readers;
  private final BiConsumer<Path, String> updateConsumer;

  public DirectoryWatcher(
    String directoryPath, BiConsumer<Path, String> updateConsumer, String jobName)
    throws IOException {

    // Watches creation, modification and deletion by default.
    this(
      Paths.get(directoryPath),
      updateConsumer,
      jobName,
      StandardWatchEventKinds.ENTRY_CREATE,
      StandardWatchEventKinds.ENTRY_MODIFY,
      StandardWatchEventKinds.ENTRY_DELETE);
  }

  public DirectoryWatcher(
    Path directoryPath, BiConsumer<Path, String> updateConsumer, String jobName)
    throws IOException {
    this(
      directoryPath,
      updateConsumer,
      jobName,
      StandardWatchEventKinds.ENTRY_CREATE,
      StandardWatchEventKinds.ENTRY_MODIFY,
      StandardWatchEventKinds.ENTRY_DELETE);
  }

  /**
   * Only the given event kinds are reported; without ENTRY_CREATE new files never get a reader,
   * and without ENTRY_MODIFY appended text is read only when a file is created.
   */
  public DirectoryWatcher(
    Path directoryPath,
    BiConsumer<Path, String> updateConsumer,
    String jobName,
    WatchEvent.Kind<?>... events)
    throws IOException {
    super(jobName);

    this.dirPath = directoryPath;
    this.updateConsumer = updateConsumer;
    this.watchService = FileSystems.getDefault().newWatchService();
    this.readers = new HashMap<>();

    registerDirectory(directoryPath, events);

    // Each path from the visitor goes to registerFile with skipExisting true, which ignores
    // anything that is not a readable regular file, so content present at startup is not reported.
    Files.walkFileTree(dirPath, new DirectoryVisitor(path -> registerFile((Path) path, true)));
  }

  public IStatus run(IProgressMonitor monitor) {

    boolean run = true;
    do {
      try {
        WatchKey key = watchService.poll(TIMEOUT, TIME_UNIT);

        // Checked after every poll, with or without a key, so cancellation does not wait for a
        // file event. A polled key is reset so that it reports again after a reschedule.
        if (monitor.isCanceled() || Thread.currentThread().isInterrupted()) {
          if (!Objects.isNull(key)) {
            key.reset();
          }
          return Status.CANCEL_STATUS;
        }

        if (!Objects.isNull(key)) {
          try {
            processEvents(key.pollEvents());
          } finally {
            key.reset();
          }

          // The loop ends with OK only when the thread was interrupted after processing a key;
          // otherwise it keeps polling until cancelled.
          run = !Thread.currentThread().isInterrupted();
        }
      } catch (InterruptedException | ClosedWatchServiceException e) {
        // destroy() closes the watch service while a cancelled run may still wait in poll.
        return Status.CANCEL_STATUS;
      } catch (IOException | ExecutionException e) {
        // The dialog needs the UI thread, and this runs in the job's thread.
        Display.getDefault().asyncExec(() -> DialogService.showErrorDialog("Error during reading file", e, this));
      }

    } while (run);
    return Status.OK_STATUS;
  }

  public void destroy() {
    for (AsynchronousFileChangeReader reader : readers.values()) {
      try {
        reader.close();
      } catch (IOException e) {
        DialogService.showErrorDialog("Error during close file reader", e, this);
      }
    }
    try {
      watchService.close();
    } catch (IOException e) {
      DialogService.showErrorDialog("Error during close watch service", e, this);
    }
  }

  private void processEvents(List<WatchEvent<?>> events)
    throws IOException, ExecutionException, InterruptedException {
    for (WatchEvent<?> event : events) {
      // OVERFLOW events carry no path context, so they are skipped; the next event for a file
      // still reads everything after its saved position.
      if (event.context() instanceof Path) {
        WatchEvent.Kind<?> eventKind = event.kind();

        Path path = dirPath.resolve(((Path) event.context()));

        // A new file is read from its start, so text written before its create event is handled
        // is reported too.
        if (StandardWatchEventKinds.ENTRY_CREATE.equals(eventKind)) {
          registerFile(path, false);
        }

        if (StandardWatchEventKinds.ENTRY_DELETE.equals(eventKind)) {
          unregisterFile(path);
        }

        // A create event both registers the file and reads it at once; a modify for a file without
        // a reader, such as one that was unreadable when created, is ignored.
        if (StandardWatchEventKinds.ENTRY_MODIFY.equals(eventKind)
          || StandardWatchEventKinds.ENTRY_CREATE.equals(eventKind)) {

          AsynchronousFileChangeReader reader = readers.get(path);
          if (Objects.nonNull(reader)) {
            String update = reader.readToEnd();
            updateConsumer.accept(path, update);
          }
        }
      }
    }
  }

  private void registerFile(Path filePath, boolean skipExisting) {
    try {
      File file = filePath.toFile();
      // The containsKey check means a create event for a file already known from the startup walk
      // keeps the existing reader and its position.
      if (file.isFile() && file.canRead() && !readers.containsKey(filePath)) {
        AsynchronousFileChangeReader reader =
          new AsynchronousFileChangeReader(
            AsynchronousFileChannel.open(filePath, StandardOpenOption.READ), skipExisting);

        readers.putIfAbsent(filePath, reader);
      }
    } catch (IOException | InterruptedException | ExecutionException e) {
      DialogService.showErrorDialog(
        "Something went wrong during creating file watcher", e, this);
    }
  }

  private void unregisterFile(Path filePath) throws IOException {
    AsynchronousFileChangeReader reader = readers.get(filePath);

    if (Objects.nonNull(reader)) {
      // Removed before closing, so a close that throws still leaves the file unregistered; the
      // exception reaches run, which shows it in a dialog.
      readers.remove(filePath);
      reader.close();
    }
  }

  private void registerDirectory(Path path, WatchEvent.Kind<?>[] events) throws IOException {
    var file = path.toFile();

    // A path that is not a directory is not registered, so poll only times out and run just waits
    // for cancellation.
    if (file.isDirectory()) {
      path.register(watchService, events);
    }
  }
}
