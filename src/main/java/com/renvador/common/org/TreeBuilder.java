/*
 * Links a flat node list into a forest by parent id: the first pass indexes the nodes by id, and
 * the second attaches each node to its parent or to the root list.
 */
package com.renvador.common.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 由节点列表构建树
 */
public class TreeBuilder {

	/**
	 * 父节点不在列表中的节点为根节点, 其余节点挂到父节点的 children 下, 保持列表顺序
	 */
	public static List<Node> buildListToTree(List<Node> nodes) {
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		for (Node node : nodes) {
			// With duplicate ids, the last node wins as parent.
			nodeMap.put(node.getId(), node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			Node parent = nodeMap.get(node.getParentId());
			if (parent == null) {
				roots.add(node);
			} else {
				parent.getChildren().add(node);
			}
		}
		return roots;
	}
}
