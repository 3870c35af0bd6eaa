/*
 * Tree node with an id, its parent's id and a name. children starts as an empty mutable list, so
 * TreeBuilder can append to it directly. setChildren stores the given list itself.
 */
package com.renvador.common.org;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构树节点
 */
public class Node {

	private String id;
	private String parentId;
	private String name;
	private List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public Node(String id, String parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}
}
