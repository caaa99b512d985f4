/*
 * Registers three commands with four syntaxes in a CommandLibrary, then runs the program arguments
 * joined as one line. Each syntax prints the command name, its syntax id and every argument with
 * its JSON type. A CommandException from lookup, parsing or argument matching is caught and
 * printed under its class name.
 */
import de.lorvetia.cmd.ArgumentQualifier;
import de.lorvetia.cmd.Command;
import de.lorvetia.cmd.CommandAction;
import de.lorvetia.cmd.CommandLibrary;
import de.lorvetia.cmd.exception.CommandException;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONValueType;

/**
 * Runs one command line: java -cp target/classes examples/CommandExample.java move 3 4.5
 */
public class CommandExample {
	public static void main(String[] args) {
		CommandAction print = (cmd,syntaxID,arguments) -> {
			System.out.println(cmd.getName() + " [" + syntaxID + "]");
			for(JSONValue arg : arguments) System.out.println("  " + arg.getType() + " " + arg);
		};
		// Accepts an argument whose JSON type is INTEGER or FLOAT, and is reused by both move
		// syntaxes.
		ArgumentQualifier number = ArgumentQualifier.types(JSONValueType.INTEGER,JSONValueType.FLOAT);

		CommandLibrary library = new CommandLibrary();
		Command move = library.newCommand("move");
		move.newSyntax("xy",print).pushArguments(2,number);
		move.newSyntax("point",print).pushArguments(1,ArgumentQualifier.array(2,number));
		library.newCommand("say").newSyntax("text",print).pushArguments(1,ArgumentQualifier.types(JSONValueType.STRING));
		library.newCommand("echo").newSyntax("any",print).pushAnyArguments();

		try {
			// Joining with spaces rebuilds "move 3 4.5" as one line, which the library splits into
			// values again.
			library.run(String.join(" ",args));
		} catch(CommandException e) {
			// CommandNotFoundException, InvalidSyntaxException or CommandParseException
			System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
}
