/*
 * Walks a directory tree and passes every file it visits to a PathConsumer. Directories that
 * cannot be read are skipped with their whole subtree. Failures on single files and errors at the
 * end of a directory are ignored, so the walk always continues.
 */
package com.epam.yplugin.log.watcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Raw FileVisitor, so each callback takes Object and casts it to Path before delegating to the
 * typed method.
 */
class DirectoryVisitor implements FileVisitor {

    private final PathConsumer consumer;

    DirectoryVisitor(PathConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return this.shouldVisit((Path) dir, attrs);
    }

    @Override
    public FileVisitResult visitFile(Object path, BasicFileAttributes attrs) {
        return this.acceptFile((Path) path, attrs);
    }

    @Override
    public FileVisitResult visitFileFailed(Object path, IOException exc) {
        return this.skipFailed((Path) path, exc);
    }

    @Override
    public FileVisitResult postVisitDirectory(Object path, IOException exc) {
        return this.onDirectoryDone((Path) path, exc);
    }

    public FileVisitResult shouldVisit(Path dir, BasicFileAttributes attrs) {
        File file = dir.toFile();
        if (file.canRead()) {
            return FileVisitResult.CONTINUE;
        } else {
            // An unreadable directory is not entered, and none of its files reach the consumer.
            return FileVisitResult.SKIP_SUBTREE;
        }
    }

    public FileVisitResult acceptFile(Path file, BasicFileAttributes attrs) {
        this.consumer.accept(file);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult skipFailed(Path file, IOException exc) {
        // A file that cannot be visited is skipped without reporting its exception.
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult onDirectoryDone(Path dir, IOException exc) {
        return FileVisitResult.CONTINUE;
    }
}
