/*
 * Reads a file channel from a stored byte offset and returns what was added since the last read.
 * The constructor reads the existing content once, so later readContent calls return only new
 * bytes. Each call reads 4096-byte chunks until a read returns no bytes, moves the offset forward,
 * and decodes the bytes collected by that call.
 */
package com.epam.yplugin.log.watcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FileTailReader {

    private static final int BUFFER_SIZE = 4096;
    private final ByteBuffer buffer;
    private final AsynchronousFileChannel channel;
    private final StringBuilder content;
    /**
     * Position of the next read; it persists across calls and is what makes repeated reads return
     * only appended data.
     */
    private int offset;
    /**
     * The latest read future, kept so close can cancel it.
     */
    private Future pendingRead;

    public FileTailReader(AsynchronousFileChannel channel) throws InterruptedException, ExecutionException {
        this.channel = channel;
        this.content = new StringBuilder();
        this.buffer = ByteBuffer.allocate(BUFFER_SIZE);
        this.readContent();
    }

    public void close() throws IOException {
        channel.close();
        if (Objects.nonNull(pendingRead) && !pendingRead.isCancelled()) {
            pendingRead.cancel(true);
        }
    }

    public String readContent() throws InterruptedException, ExecutionException {
        // Holds only the text of this call, not the whole file.
        content.replace(0, content.length(), "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For a 10000-byte file the chunks are 4096, 4096 and 1808 bytes, the offset ends at
        // 10000, and the next read returns -1, which stops the loop.
        while (this.readNext()) {
            buffer.flip();
            int length = buffer.limit();
            byte[] bs = new byte[length];
            buffer.get(bs);
            // Bytes are collected and decoded with the default charset once all chunks are read.
            bytes.write(bs, 0, length);
            offset += length;
            buffer.clear();
        }
        content.append(new String(bytes.toByteArray()));
        return content.toString();
    }

    private boolean readNext() throws InterruptedException, ExecutionException {
        this.pendingRead = channel.read(buffer, offset);
        if (Objects.nonNull(this.pendingRead)) {
            // Blocks until the read ends; end of file gives -1 and an empty read gives 0, and both
            // end the loop.
            int read = (int) this.pendingRead.get();
            if (read > 0) {
                return true;
            }
        }
        return false;
    }
}
