/*
 * Matches a raw argument string against the command's registered syntaxes and runs the action of
 * the first one that fits. Syntaxes are tried in the order newSyntax added them, so an earlier
 * general or looser syntax hides any later ones.
 */
package de.lorvetia.cmd;

import de.lorvetia.cmd.exception.InvalidSyntaxException;
import de.lorvetia.json.JSONValue;

import java.util.ArrayList;

public class Command {
	private final String name;
	
	/**
	 * Registration order is the matching priority used by run.
	 */
	private ArrayList<CommandSyntax> syntaxList = new ArrayList<>();
	
	public Command(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public CommandSyntax newSyntax(String id,CommandAction action) {
		CommandSyntax syntax = new CommandSyntax(this,id,action);
		syntaxList.add(syntax);
		return syntax;
	}
	
	public void run(String args) {
		JSONValue[] jsonArgs = CommandParser.parseArguments(args);
		// A general syntax skips element matching and accepts any argument list.
		syntaxLoop: for(CommandSyntax syntax : syntaxList) {
			if(!syntax.isGeneral()) {
				int i = 0;
				for(CommandSyntaxElement el : syntax.elements) {
					// a count of -1 accepts all remaining arguments
					if(el.count == -1) {
						i = jsonArgs.length;
						break;
					}
					for(int k = 0;k < el.count;k++) {
						// Running out of arguments before an element's count is met rejects this
						// syntax and moves on to the next.
						if(i >= jsonArgs.length) continue syntaxLoop;
						if(!el.qualifier.accept(jsonArgs[i])) {
							continue syntaxLoop;
						} else {
							i++;
						}
					}
				}
				// Leftover arguments also reject: elements (2 × LONG) against [1,2,3] stop at i=2,
				// and 2 < 3 fails.
				if(i < jsonArgs.length) continue syntaxLoop;
			}
			// Only one action runs per call, with the full argument array, even after a -1 element
			// swallowed the rest.
			syntax.getAction().execute(this,syntax.getSyntaxID(),jsonArgs);
			return;
		}
		// Throw exception
		throw new InvalidSyntaxException(this,jsonArgs);
	}
}
