/*
 * Builds a tree of named nodes, each with an optional string value and children keyed by name.
 * Paths split at the first dot and are resolved one segment per recursion level. setValue creates
 * missing nodes on the way, while deleteChild removes the last segment and then prunes ancestors
 * left without children.
 */
package de.lorvetia.linguer;

import java.util.HashMap;
import java.util.Iterator;

public class LanguageNode implements Iterable<LanguageNode>
{
	public final String name;

	private String value;

	private HashMap<String, LanguageNode> children;

	public LanguageNode(String name)
	{
		children = new HashMap<>();
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public LanguageNode getDirectChild(String name)
	{
		return children.get(name);
	}

	/**
	 * Trimming applies to the remaining path at each level, so "a. b" finds "a" then "b", but "a
	 * .b" looks for "a " with a trailing space.
	 */
	public LanguageNode getChild(String path)
	{
		path = path.trim();
		int i = path.indexOf('.');
		if(i == -1)
			return getDirectChild(path);
		LanguageNode ch = getDirectChild(path.substring(0, i));
		if(ch != null)
			return ch.getChild(path.substring(i + 1));
		return null;
	}

	public boolean hasChild(String name)
	{
		return children.containsKey(name);
	}

	/**
	 * A child with the same name is replaced together with its subtree.
	 */
	public void addChild(LanguageNode child)
	{
		children.put(child.name, child);
	}

	public LanguageNode newChild(String name)
	{
		LanguageNode child = new LanguageNode(name);
		addChild(child);
		return child;
	}

	private LanguageNode getExistingOrNew(String name)
	{
		LanguageNode node = getDirectChild(name);
		if(node != null)
			return node;
		return newChild(name);
	}

	/**
	 * On an empty tree, setValue("menu.start", "Go") creates "menu" and then "start" holding "Go".
	 */
	public void setValue(String path, String value)
	{
		path = path.trim();
		int i = path.indexOf('.');
		if(i == -1)
		{
			getExistingOrNew(path).setValue(value);
		}
		else
		{
			LanguageNode sub = getExistingOrNew(path.substring(0, i));
			sub.setValue(path.substring(i + 1), value);
		}
	}

	/**
	 * Every segment before the last must exist, or getDirectChild returns null and the call throws
	 * NullPointerException.
	 */
	public void deleteChild(String path)
	{
		path = path.trim();
		int i = path.indexOf('.');
		if(i == -1)
		{
			children.remove(path);
		}
		else
		{
			String next = path.substring(0, i);
			LanguageNode child = getDirectChild(next);
			child.deleteChild(path.substring(i + 1));
			// An emptied parent is removed even if it holds its own value.
			if(child.getChildCount() == 0)
				deleteChild(next);
		}
	}

	@Override
	public Iterator<LanguageNode> iterator()
	{
		return children.values().iterator();
	}
}
