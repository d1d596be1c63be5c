/*
 * Holds one concurrent deque, created empty and shared by every reader of the field.
 */
package com.epam.yplugin.constants;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class JobConstants {

    public static final Deque EMPTY_DEQUE = new ConcurrentLinkedDeque<>();
}
