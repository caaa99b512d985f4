/*
 * Holds one named language as a tree of text entries under a node named "root", addressed by
 * dot-separated paths such as "menu.start". Lookups fall back to the path itself, so a missing
 * entry shows its key instead of failing. It can be built from a JSON object, where nested objects
 * become child nodes and every other value becomes a string leaf, and written back to JSON the
 * same way.
 */
package de.lorvetia.linguer;

import de.lorvetia.json.JSONObject;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONValueType;
import de.lorvetia.toolboxx.logging.Logger;

import java.io.PrintStream;
import java.util.Map;

public class Language
{
	public final String name;

	private final LanguageNode root;

	public Language(String name)
	{
		this.name = name;
		root = new LanguageNode("root");
	}

	public String getName()
	{
		return name;
	}
	
	public void setEntry(String path, String value)
	{
		root.setValue(path, value);
	}

	/**
	 * A missing node or a node without a value returns the path, so getEntry("menu.quit") yields
	 * "menu.quit" when it is absent.
	 */
	public String getEntry(String path)
	{
		LanguageNode node = root.getChild(path);
		return node == null || node.getValue() == null ? path : node.getValue();
	}
	
	/**
	 * True for any existing node, even one that has no value: after setEntry("a.b", "x"),
	 * hasEntry("a") is true.
	 */
	public boolean hasEntry(String path)
	{
		return root.getChild(path) != null;
	}
	
	public void deleteEntry(String path)
	{
		root.deleteChild(path);
	}
	
	public LanguageNode getRootNode()
	{
		return root;
	}

	public void print()
	{
		print(System.out);
	}

	public void print(PrintStream output)
	{
		output.println(name);
		printNode(output, root, "  ");
	}

	/**
	 * Each depth adds two spaces; a child count is shown in brackets and a value only when
	 * non-empty. Sibling order follows HashMap iteration, not insertion order.
	 */
	private void printNode(PrintStream output, LanguageNode node, String indentations)
	{
		output.print(indentations + node.getName());
		if(node.getChildCount() > 0)
			output.print(" [" + node.getChildCount() + "]");
		if(node.getValue() != null && node.getValue().length() > 0)
			output.print(": "+node.getValue());
		output.println("");
		indentations += "  ";
		for(LanguageNode child : node)
			printNode(output, child, indentations);
	}

	/**
	 * Both keys are checked before any node is built, so a failure leaves no partial language.
	 */
	public static Language parseJSON(JSONObject object)
	{
		if(!object.hasValue("name", JSONValueType.STRING))
			throw new LinguerException("JSON language object must have child 'name' of type STRING");
		if(!object.hasValue("root", JSONValueType.OBJECT))
			throw new LinguerException("JSON language object must have child 'root' of type OBJECT");
		String name = object.getString("name");
		Language lang = new Language(name);
		JSONObject root = object.getObject("root");
		parseNodeJSON(root, lang.getRootNode());
		return lang;
	}

	private static void parseNodeJSON(JSONObject root, LanguageNode rootNode)
	{
		for(Map.Entry<String, JSONValue> entry : root)
		{
			JSONValue value = entry.getValue();
			// A later key with an existing name replaces the earlier child through addChild.
			LanguageNode child = rootNode.newChild(entry.getKey());
			if(value.getType() == JSONValueType.OBJECT)
			{
				parseNodeJSON(value.getObject(), child);
			}
			else
			{
				// Non-object values are stored in their toString form.
				child.setValue(value.toString());
			}
		}
	}

	public static JSONObject convertToJSON(Language language)
	{
		JSONObject object = new JSONObject();
		object.putString("name", language.getName());
		// The language name starts the path used in warning messages only.
		object.putObject("root", nodeToJSON(language.getName(), language.getRootNode()));
		return object;
	}

	public JSONObject convertToJSON()
	{
		return convertToJSON(this);
	}

	private static JSONObject nodeToJSON(String path, LanguageNode rootNode)
	{
		JSONObject object = new JSONObject();
		for(LanguageNode child : rootNode)
		{
			// A leaf is written as a string; a node with children is written as an object, so its
			// own value is dropped with a warning.
			if(child.getChildCount() == 0)
			{
				object.putString(child.getName(), child.getValue());
			}
			else
			{
				if(child.getValue() != null && !child.getValue().isEmpty())
				{
					String message = "Value of node " +
							path + "." + child.getName() +
							" will be lost during JSON conversion (because node has value and children)";
					Logger.warning(Logger.getChannel("Linguer"), message);
				}
				object.putObject(child.getName(), nodeToJSON(path + "." + child.getName(), child));
			}
		}
		return object;
	}

}
