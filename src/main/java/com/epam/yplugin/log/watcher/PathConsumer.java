/*
 * Callback that receives each file path found during a directory walk.
 */
package com.epam.yplugin.log.watcher;

interface PathConsumer {

    void accept(Object object);

}
