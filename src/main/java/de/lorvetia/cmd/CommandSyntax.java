/*
 * Describes one accepted argument shape for a Command: an ID, an action, a help text and an
 * ordered list of elements that Command.run consumes from left to right. Instances come only from
 * Command.newSyntax, and the push methods return this so that calls can be chained.
 */
package de.lorvetia.cmd;

import java.util.ArrayList;

public class CommandSyntax {
	private Command command;
	private String syntaxInfo = "";
	private String syntaxID;
	private CommandAction action;
	/**
	 * When true, Command.run ignores the elements and accepts any arguments.
	 */
	private boolean general;
	
	ArrayList<CommandSyntaxElement> elements = new ArrayList<>();
	
	CommandSyntax(Command command,String id,CommandAction action) {
		this.command = command;
		this.syntaxID = id;
		this.action = action;
	}
	
	public String getSyntaxID() {
		return syntaxID;
	}
	
	public void setSyntaxInfo(String syntaxInfo) {
		this.syntaxInfo = syntaxInfo;
	}
	
	public String getSyntaxInfo() {
		return syntaxInfo;
	}
	
	public CommandAction getAction() {
		return action;
	}
	
	public void setGeneral(boolean general) {
		this.general = general;
	}
	
	public boolean isGeneral() {
		return general;
	}
	
	public CommandSyntax pushArguments(int count,ArgumentQualifier qualifier) {
		// Counts of zero or less are refused, because -1 is kept as the marker for "all remaining
		// arguments".
		if(count <= 0) throw new IllegalArgumentException("count must be >= 1");
		this.elements.add(new CommandSyntaxElement(count,qualifier));
		return this;
	}
	
	/**
	 * The -1 count ends matching in Command.run, so any element pushed after this one is never
	 * checked.
	 */
	public CommandSyntax pushAnyArguments() {
		this.elements.add(new CommandSyntaxElement(-1,null));
		return this;
	}
}
