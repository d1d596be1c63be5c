/*
 * A single-method callback whose accept may throw IOException.
 */
package com.epam.yplugin.log.watcher;

import java.io.IOException;

@FunctionalInterface
interface VisitorAcceptor<T> {
  void accept(T t) throws IOException;
}
