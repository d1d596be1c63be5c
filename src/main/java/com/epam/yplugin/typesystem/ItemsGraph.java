/*
 * Keeps a type hierarchy as a graph of nodes, one per type code, each listing its direct subtypes,
 * and pushes attributes down from each type to its subtypes. Adding a child and parent code links
 * them, creating either node on first sight; a node stops being a root once it is anyone's child.
 * updateAttributes then walks breadth-first from the roots and merges each parent's attribute set
 * into each direct dependent's, so attributes reach deeper levels through the types in between.
 */
package com.epam.yplugin.typesystem;

import com.epam.yplugin.generated.ItemtypeType;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;

public class ItemsGraph {

  /**
   * Every node ever created is held here, roots and non-roots alike; edges live only in each
   * node's dependents list.
   */
  private Set<ItemsNode> nodes = new HashSet<>();
  
  public void add(String childCode, String parentTypeCode) {

    // A blank code on either side leaves the graph untouched, so an item type with no extends
    // value adds no node.
    if (StringUtils.isBlank(parentTypeCode) || StringUtils.isBlank(childCode)) {
      return;
    }

    Optional<ItemsNode> parentNodeOpt = getNode(parentTypeCode);
    Optional<ItemsNode> childNodeOpt = getNode(childCode);

    addEdge(parentTypeCode, parentNodeOpt, childCode, childNodeOpt);

  }

  public void add(ItemtypeType child) {
    Assert.isNotNull(child);
    add(child.getCode(), child.getExtends());
  }

  public void addRelation(String relation) {
    // Every relation code is placed as a child of the Link type.
    String parentTypeForRelation = "Link";

    add(relation, parentTypeForRelation);
  }

  public void updateAttributes(Map<String, Type> types) {

    // Only roots start the walk; a node with a parent is reached only through that parent.
    LinkedList<ItemsNode> queue = getRootNodes();

    while (CollectionUtils.isNotEmpty(queue)) {
      ItemsNode parent =  queue.removeFirst();
      // The visited flag is never cleared, so a node reached through two parents is handled only
      // on its first visit.
      if (!parent.visited) {
        // Copying needs both codes present in the map. Example: Item, then Product, then Variant;
        // Item's attributes join Product's, and when Product is taken from the queue its enlarged
        // set joins Variant's.
        if (types.containsKey(parent.type)) {
          for (ItemsNode dependent : parent.dependents) {
            if (types.containsKey(dependent.type)) {
              Set<Attribute> attributes = types.get(dependent.type).getAttributes();
              attributes.addAll(types.get(parent.type).getAttributes());
            }
          }
        } 

        queue.addAll(parent.dependents);
        parent.visited = true;
      }
    }

  }
  
  /**
   * Linear scan that returns the first node whose code matches exactly.
   */
  private Optional<ItemsNode> getNode(String typeCode) {
    for (ItemsNode node : nodes) {
      if (node.type.equals(typeCode)) {
        return Optional.of(node);
      } else {
        for (ItemsNode dependent : node.dependents) {
          if (dependent.type.equals(typeCode)) {
            return Optional.of(dependent);
          }
        }
      }
    }
    return Optional.empty();
  }
  
  private void addEdge(String parent, Optional<ItemsNode> parentNodeOpt, String child, Optional<ItemsNode> childNodeOpt) {
    ItemsNode parentNode = createNode(parentNodeOpt, parent);
    
    ItemsNode childNode = createNode(childNodeOpt, child);

    parentNode.dependents.add(childNode);
    // The child stops being a root even if it was created earlier as one.
    childNode.isRoot = false;
  }

  private ItemsNode createNode(Optional<ItemsNode> node, String typeCode) {
    if (node.isPresent()) {
      return node.get();
    } else {
      ItemsNode newNode = new ItemsNode(typeCode);
      this.nodes.add(newNode);
      return newNode;
    }
  }

  private LinkedList<ItemsNode> getRootNodes() {
    LinkedList<ItemsNode> result = new LinkedList<>();
    for (ItemsNode node : nodes) {
      if (node.isRoot) {
        result.addLast(node);
      }
    }
    return result;
  }
  
  public static class ItemsNode {

    String type;

    List<ItemsNode> dependents;

    /**
     * True until the node is first used as a child.
     */
    boolean isRoot;
    boolean visited;

    public ItemsNode(String type) {
      this.dependents = new ArrayList<>();
      this.isRoot = true;
      this.visited = false;
      Assert.isNotNull(type);
      Assert.isTrue(!type.isEmpty());
      this.type = type;
    }

  }
  
}
