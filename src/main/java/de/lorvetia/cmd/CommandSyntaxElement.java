/*
 * One step of a syntax: how many arguments it consumes and how each is checked.
 */
package de.lorvetia.cmd;

public class CommandSyntaxElement {
	int count;
	ArgumentQualifier qualifier;
	
	public CommandSyntaxElement(int count,ArgumentQualifier qualifier) {
		this.count = count;
		this.qualifier = qualifier;
	}
}
