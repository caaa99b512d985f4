/*
 * Callback a syntax runs once its arguments match.
 */
package de.lorvetia.cmd;

import de.lorvetia.json.JSONValue;

public interface CommandAction {
	public void execute(Command cmd,String syntaxID,JSONValue[] arguments);
}
