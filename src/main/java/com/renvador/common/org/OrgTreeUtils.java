/*
 * Utilities for a tree of Node objects: turning a flat list into a tree, loading a tree stored as
 * JSON in Redis, and walking a tree to collect descendant or ancestor IDs. The ID walks recurse
 * through each node's children list. Descendant IDs gather into one shared set, and ancestor IDs
 * go into a list that grows until no further parent is found.
 */
package com.renvador.common.org;

import com.alibaba.fastjson.JSONArray;
import com.renvador.common.config.SpringContextUtil;
import com.renvador.common.redis.client.RedisClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgTreeUtils
{

	static Logger logger = LoggerFactory.getLogger(OrgTreeUtils.class);
	
	/**
	 * Fetched once, when the class is initialized, so the Spring context must already hold a bean
	 * named redisClientCluster by then.
	 */
	private static RedisClient redisClient =  (RedisClient)SpringContextUtil.getBean("redisClientCluster");
	
	/**
	 * 构建成树
	 * @param allNodes
	 * @return
	 */
	public static List<Node> buildTreeByList(List<Node> allNodes){
		
		 return TreeBuilder.buildListToTree(allNodes);
	}


	/**
	 * 从redis读取机构树
	 * @return
	 */
	public static List<Node> getOrgTreeFromRedis(){
		String orgTreeStr = redisClient.get("PUBLIC:ORG_TREE_INFO");
		
		logger.info("从redis获取到的机构树为：[{}]", orgTreeStr);
		// Parses the cached JSON text as an array of Node objects.
		return JSONArray.parseArray(orgTreeStr, Node.class);
	}
	

	/**
	 * 根据父节点ID获取其下所有的子节点
	 * @param id 父节点ID
	 * @param tree 分类表
	 * @return Set
	 */
	public static Set<String> getChildrenIds(String id, List<Node> tree)
	{
		
		Set<String> ids = new HashSet<String>();
		
		return getChildIds(id, tree, ids);
		
	}

	/**
	 * 根据当前节点ID获取其下所有的父节点
	 * @param id 当前节点ID
	 * @param tree 分类表
	 * @return List
	 */
	public static List<String> getParentIds(String id, List<Node> tree)
	{
		List<String> list = new ArrayList<String>();
		getParentId(id, tree, list);

		// 未找到该节点时没有父节点可继续查找
		if (list.isEmpty())
		{
			return list;
		}

		// listSize starts at 0, so the loop always makes at least two passes before the sizes can
		// match.
		int listSize = 0;
		while (true)
		{
			// Each pass searches the whole tree for the last ID added, and a pass that adds
			// nothing ends the loop. For a flat list where 7's parent is 6, 6's is 4, 4's is 1 and
			// 1's is 0, the first call for ID 7 already gives [6, 4, 1, 0]; the next pass finds no
			// node 0, so the loop stops.
			getParentId(list.get(list.size() - 1), tree, list);
			if (list.size() == listSize)
			{
				break;
			} else
			{
				listSize = list.size();
			}
		}

		return list;

	}

	// 测试
	public static void main(String[] args)
	{
		List<Node> allNodes = new ArrayList<Node>();
		allNodes.add(new Node("4", "1", "节点4"));
		allNodes.add(new Node("5", "1", "节点5"));
		allNodes.add(new Node("6", "4", "节点6"));
		allNodes.add(new Node("7", "6", "节点7"));
		allNodes.add(new Node("8", "4", "节点8"));
		allNodes.add(new Node("9", "5", "节点9"));
		allNodes.add(new Node("1", "0", "节点1"));
		allNodes.add(new Node("2", "0", "节点2"));
		allNodes.add(new Node("3", "0", "节点3"));
		allNodes.add(new Node("10", "100", "节点10"));
		
		System.out.println(">>>>>>>>>>"+allNodes);
		
		
		// 构建成树
		List<Node> roots = buildTreeByList(allNodes);
		System.out.println(roots);
	}

	// 根据父节点ID获取其下所有的子节点
	private static Set<String> getChildIds(String id, List<Node> list, Set ids)
	{
		
		
		if (list==null)
		{
			// A null tree yields null rather than an empty set.
			return null;
		}
		
		for (Node node : list)
		{
			String pid = node.getParentId();
			// A node whose parent is the given ID is collected together with its whole subtree by
			// getChild, so the search does not descend into it here; other nodes are searched
			// deeper.
			if (id.equals(pid))
			{
				getChild(node, ids);
			} else if (node.getChildren() != null)
			{
				getChildIds(id, node.getChildren(), ids);
			}
		}
		
		return ids;

	}
	
	// 收集节点及其所有子节点的ID
	private static void getChild(Node node, Set ids){

		if(node == null){
			return;
		}
		
		ids.add(node.getId());
		
		List<Node> children = node.getChildren();
		if(children!=null){
			for(Node child : children){
				getChild(child, ids);
			}
		}
		
	}

	// 根据当前节点ID获取其所有的父节点
	private static void getParentId(String id, List<Node> list, List parentIds)
	{
		if (list == null || list.isEmpty())
		{
			return;
		}

		for (Node node : list)
		{
			String cid = node.getId();
			if (id.equals(cid))
			{
				// Records the parent, then looks for that parent only within the same sibling
				// list; ancestors at other levels are picked up by the loop in getParentIds.
				parentIds.add(node.getParentId());
				getParentId(node.getParentId(), list, parentIds);
				return;
			} else if (node.getChildren() != null)
			{
				getParentId(id, node.getChildren(), parentIds);
			}
		}

	}

}
