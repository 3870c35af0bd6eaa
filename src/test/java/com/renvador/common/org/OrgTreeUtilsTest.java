package com.renvador.common.org;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.renvador.common.redis.RedisConst;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Children and parents in the org tree stored in Redis. */
public class OrgTreeUtilsTest {

	@Test
	public void childrenAndParentsOfStoredTree() throws Exception {
		List<Node> tree = OrgTreeUtils.buildTreeByList(Arrays.asList(new Node("4", "1", "n4"), new Node("6", "4", "n6"),
				new Node("7", "6", "n7"), new Node("8", "4", "n8"), new Node("1", "0", "n1"), new Node("2", "0", "n2"),
				new Node("10", "100", "n10")));
		// Three roots: 1 and 2 (parent "0") and 10, whose parent "100" is not in the list.
		assertEquals(3, tree.size());
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.set(RedisConst.PUBLIC_ORG_TREE_INFO, JSON.toJSONString(tree));
		}

		List<Node> stored = OrgTreeUtils.getOrgTreeFromRedis();
		// The descendants of 1 are 4, then 6 and 8 under 4, then 7 under 6. The result is a set,
		// so order is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("4", "6", "7", "8")), OrgTreeUtils.getChildrenIds("1", stored));
		assertEquals(new HashSet<String>(Arrays.asList("7")), OrgTreeUtils.getChildrenIds("6", stored));
		// Ancestors come nearest first and end with the root's parent id "0", although no node 0
		// exists. For 10 the only entry is its missing parent "100".
		assertEquals(Arrays.asList("6", "4", "1", "0"), OrgTreeUtils.getParentIds("7", stored));
		assertEquals(Arrays.asList("100"), OrgTreeUtils.getParentIds("10", stored));
	}
}
