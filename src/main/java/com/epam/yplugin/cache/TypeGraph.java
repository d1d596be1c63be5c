/*
 * Keeps a directed graph from each base type to the types derived from it, with relation codes
 * placed under Link, and uses it to copy items down the hierarchy. Nodes are created on demand as
 * edges are added, and a node stays a root only until something names it as derived.
 * propagateRelations walks the graph breadth-first from the roots once all edges are in place.
 */
package com.epam.yplugin.cache;

import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.generated.ItemtypeType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;

/**
 * The purpose of this class is to provide data flow from basic types Items to extending types
 */
public class TypeGraph {

    /**
     * Every node ever created is added here, whether it is a root or a child.
     */
    private Set<GraphNode> nodes = new HashSet<>();

    public TypeGraph() {
    }

    public void addEdge(String derivedType, String baseType) {
        // Blank names on either side add nothing.
        if (StringUtils.isNotBlank(baseType) && StringUtils.isNotBlank(derivedType)) {
            Optional<GraphNode> baseNodeOpt = findNode(baseType);
            Optional<GraphNode> derivedNodeOpt = findNode(derivedType);
            linkNodes(baseType, baseNodeOpt, derivedType, derivedNodeOpt);
        }
    }

    public void addType(ItemtypeType type) {
        Assert.isNotNull(type);
        // A type with no extends value creates no edge here.
        addEdge(type.getCode(), type.getExtends());
    }

    public void addLinkRoot(String relationCode) {
        addEdge(relationCode, "Link");
    }

    public void propagateRelations(Map<String, ItemGroup> itemtypes){
        // For example, if Product extends Item and VariantProduct extends Product, the queue
        // starts with Item. Item's items are added to Product, and then Product's items, now
        // including Item's, are added to VariantProduct.
        LinkedList<GraphNode> queue = collectRoots();
        while (CollectionUtils.isNotEmpty(queue)){
            GraphNode visitedNode = queue.removeFirst();
            // The visited flag keeps a node reached through several parents from being processed
            // twice. Flags are not reset, so nodes handled by an earlier call are skipped.
            if (!visitedNode.visited){
                // Types without a group in the map neither give nor receive items, but their
                // children are still queued.
                if (itemtypes.containsKey(visitedNode.name)){
                    for (GraphNode node : visitedNode.children){
                        if (itemtypes.containsKey(node.name)){
                            itemtypes.get(node.name).getItems().addAll(itemtypes.get(visitedNode.name).getItems());
                        }
                    }
                }
                queue.addAll(visitedNode.children);
                visitedNode.visited = true;
            }
        }
    }

    /**
     * Checks stored nodes and their direct children by name and returns the first match.
     */
    private Optional<GraphNode> findNode(String name) {
        for (Iterator<GraphNode> iterator = nodes.iterator(); iterator.hasNext(); ) {
            GraphNode node = iterator.next();
            if (node.name.equals(name)) return Optional.of(node);
            for (GraphNode child : node.children) {
                if (child.name.equals(name)) {
                    return Optional.of(child);
                }
            }
        }
        return Optional.empty();
    }

    private void linkNodes(String baseTypeName, Optional<GraphNode> baseNodeOpt, String derivedTypeName, Optional<GraphNode> derivedNodeOpt) {
        GraphNode baseNode = getOrCreateNode(baseNodeOpt, baseTypeName);
        GraphNode derivedNode = getOrCreateNode(derivedNodeOpt, derivedTypeName);
        baseNode.children.add(derivedNode);
        // Once a node is linked as derived, it is excluded from the starting points of
        // propagation.
        derivedNode.root = false;
    }

    private GraphNode getOrCreateNode(Optional<GraphNode> nodeOpt, String name) {
        if (nodeOpt.isPresent()) {
            return nodeOpt.get();
        } else {
            GraphNode newNode = new GraphNode(name);
            nodes.add(newNode);
            return newNode;
        }
    }

    /**
     * Roots are the types that never appeared as derived, such as Link.
     */
    private LinkedList<GraphNode> collectRoots() {
        LinkedList<GraphNode> rootList = new LinkedList<>();
        for (Iterator<GraphNode> iterator = nodes.iterator(); iterator.hasNext(); ) {
            GraphNode node = iterator.next();
            if (node.root) rootList.addLast(node);
        }
        return rootList;
    }
}
