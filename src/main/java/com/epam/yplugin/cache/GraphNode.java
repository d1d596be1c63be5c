/*
 * Node of the type inheritance graph. root stays true until the node is linked as a child, and
 * visited is set once propagation has handled it.
 */
package com.epam.yplugin.cache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class GraphNode{
    String name;
    List<GraphNode> children = new ArrayList<>();
    boolean root = true;
    boolean visited = false;

    public GraphNode(String name){
        // A null or empty name fails the assertion.
        Assert.isNotNull(name);
        Assert.isTrue(!name.isEmpty());
        this.name = name;
    }
}
