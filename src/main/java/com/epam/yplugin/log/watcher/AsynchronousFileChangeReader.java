package com.epam.yplugin.log.watcher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Reads a file incrementally. position survives between calls, so each readToEnd returns only the
 * bytes added since the previous call.
 */
public class AsynchronousFileChangeReader {

  private static final int BUFFER_CAPACITY = 4096;
  private int position;

  private final ByteBuffer buffer;
  private final StringBuilder builder;
  private Future<Integer> operation;
  private final AsynchronousFileChannel channel;

  public AsynchronousFileChangeReader(AsynchronousFileChannel channel, boolean skipExisting)
    throws ExecutionException, InterruptedException, IOException {
    this.channel = channel;
    builder = new StringBuilder();
    buffer = ByteBuffer.allocate(BUFFER_CAPACITY);
    // With skipExisting, the existing content is read up front so that the first later call
    // reports only appended data; otherwise the first call reports the whole file.
    if (skipExisting) {
      readToEnd();
    }
  }

  public void close() throws IOException {
    channel.close();
    if (Objects.nonNull(operation) && !operation.isCancelled()) {
      operation.cancel(true);
    }
  }

  public String readToEnd() throws ExecutionException, InterruptedException, IOException {
    // Each call returns only the newly read text, never text from earlier calls.
    builder.replace(0, builder.length(), "");
    // A file cut shorter than what was read, as by log rotation, is read again from its start.
    if (channel.size() < position) {
      position = 0;
    }
    // Chunks are decoded together, so a character split across two reads stays whole.
    var bytes = new java.io.ByteArrayOutputStream();

    while (readFromChannel()) {
      buffer.flip();
      int size = buffer.limit();
      var data = new byte[size];
      buffer.get(data);
      bytes.write(data, 0, size);
      position += size;
      buffer.clear();
    }
    builder.append(new String(bytes.toByteArray()));
    return builder.toString();
  }

  private boolean readFromChannel() throws InterruptedException, ExecutionException {
    operation = channel.read(buffer, position);
    // A result of 0 or -1 (end of file) ends the loop. get() blocks until the read finishes.
    if (Objects.nonNull(operation) && operation.get() > 0) {
      return true;
    } else {
      return false;
    }
  }
}
