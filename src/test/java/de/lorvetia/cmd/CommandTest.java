/*
 * Tests the command library end to end. A shared recording action logs each run as name:syntaxId
 * followed by TYPE=value for every argument. The assertions compare that log, the exceptions
 * thrown and the parsed argument types. Covered are syntax selection order, rejection messages,
 * general syntaxes, argument parsing and array qualifier lengths.
 */
package de.lorvetia.cmd;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.cmd.exception.CommandNotFoundException;
import de.lorvetia.cmd.exception.CommandParseException;
import de.lorvetia.cmd.exception.InvalidSyntaxException;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONValueType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class CommandTest {
	private final List<String> ran = new ArrayList<>();
	/**
	 * For "move 3 4.5" the entry is "move:xy INTEGER=3 FLOAT=4.5".
	 */
	private final CommandAction record = (cmd,syntaxID,args) -> {
		StringBuilder sb = new StringBuilder(cmd.getName() + ":" + syntaxID);
		for(JSONValue arg : args) sb.append(' ').append(arg.getType()).append('=').append(arg);
		ran.add(sb.toString());
	};

	@Test
	void libraryRunsTheFirstMatchingSyntax() {
		CommandLibrary library = new CommandLibrary();
		Command move = library.newCommand("move");
		ArgumentQualifier number = ArgumentQualifier.types(JSONValueType.INTEGER,JSONValueType.FLOAT);
		move.newSyntax("xy",record).pushArguments(2,number);
		move.newSyntax("point",record).pushArguments(1,ArgumentQualifier.array(2,number));
		// Takes one STRING followed by any number of further arguments, including none.
		move.newSyntax("named",record).pushArguments(1,ArgumentQualifier.types(JSONValueType.STRING)).pushAnyArguments();
		// Leading and trailing spaces do not stop the command from being found.
		library.run("  move 3 4.5 ");
		library.run("move [1, 2]");
		// "home" fails both numeric syntaxes, so the named syntax matches and also takes the three
		// integers.
		library.run("move home 1 2 3");
		library.run("move home");
		assertEquals(List.of("move:xy INTEGER=3 FLOAT=4.5","move:point ARRAY=[1,2]",
				"move:named STRING=home INTEGER=1 INTEGER=2 INTEGER=3","move:named STRING=home"),ran);

		// too few and leftover arguments reject a syntax, and then every one
		InvalidSyntaxException e = assertThrows(InvalidSyntaxException.class,() -> library.run("move 1"));
		// One integer is too few for xy, is not an array for point and is not a string for named,
		// so the message lists its type.
		assertEquals("Command \"move\" can not be executed with the following argument types: INTEGER",e.getMessage());
		e = assertThrows(InvalidSyntaxException.class,() -> library.run("move 1 2 3"));
		assertTrue(e.getMessage().endsWith("types: INTEGER, INTEGER, INTEGER"),e.getMessage());
		e = assertThrows(InvalidSyntaxException.class,() -> library.run("move [1, \"a\"] 2"));
		// A rejected array is listed with its length and a hint about element types, and
		// getArgumentTypes returns the parsed types.
		assertEquals("Command \"move\" can not be executed with the following argument types: ARRAY[2] (maybe the array element types are invalid?), INTEGER",e.getMessage());
		assertArrayEquals(new JSONValueType[]{JSONValueType.ARRAY,JSONValueType.INTEGER},e.getArgumentTypes());
		e = assertThrows(InvalidSyntaxException.class,() -> library.run("move"));
		// With no arguments, the message ends "with no arguments" instead of a type list.
		assertTrue(e.getMessage().endsWith("with no arguments"));

		// getCommand returns the whole trimmed line, "fly high", not just the first word.
		CommandNotFoundException notFound = assertThrows(CommandNotFoundException.class,() -> library.run(" fly high "));
		assertEquals("fly high",notFound.getCommand());
		// An unterminated array is a parse error, not a syntax mismatch.
		assertThrows(CommandParseException.class,() -> library.run("move [1,"));
	}

	@Test
	void generalSyntaxMatchesAnything() {
		Command cmd = new Command("any");
		// A general syntax accepts any argument list, even an empty one, and here it takes "1"
		// ahead of the integer syntax.
		cmd.newSyntax("all",record).setGeneral(true);
		cmd.newSyntax("never",record).pushArguments(1,ArgumentQualifier.types(JSONValueType.INTEGER));
		cmd.run("1");
		cmd.run("");
		assertEquals(List.of("any:all INTEGER=1","any:all"),ran);
		// Pushing a count of 0 with a null qualifier is refused.
		assertThrows(IllegalArgumentException.class,() -> cmd.newSyntax("bad",record).pushArguments(0,null));
	}

	@Test
	void parseArgumentTypes() {
		// Bare words become strings, and quoted strings may hold spaces and escaped quotes. TRUE
		// in capitals still reads as a boolean, while -5 stays a STRING.
		JSONValue[] args = CommandParser.parseArguments("12 1.5 word \"two words\" \"say \\\"hi\\\"\" [3] TRUE false null -5 {\"a\": [1, {\"b\": null}]} [1, 2.0]");
		String[] expected = {"INTEGER 12","FLOAT 1.5","STRING word","STRING two words","STRING say \"hi\"","ARRAY [3]","BOOLEAN true",
				"BOOLEAN false","NULL null","STRING -5","OBJECT {\"a\":[1,{\"b\":null}]}","ARRAY [1,2.0]"};
		assertEquals(expected.length,args.length);
		for(int i = 0;i < args.length;i++) assertEquals(expected[i],args[i].getType() + " " + args[i]);
		// A line of only spaces gives an empty array, not an error.
		assertEquals(0,CommandParser.parseArguments("   ").length);
		assertThrows(CommandParseException.class,() -> CommandParser.parseArguments("{\"a\" 1}"));
		// "1.2.3" fails instead of becoming a string.
		assertThrows(CommandParseException.class,() -> CommandParser.parseArguments("1.2.3"));
	}

	@Test
	void arrayQualifierLengths() {
		// With -1 as the maximum, the three-element array passes, while [1] is below the minimum
		// of 2.
		ArgumentQualifier twoOrMore = ArgumentQualifier.array(2,-1,null);
		ArgumentQualifier oneToTwo = ArgumentQualifier.array(1,2,ArgumentQualifier.types(JSONValueType.STRING));
		JSONValue[] args = CommandParser.parseArguments("[1] [1, 2, 3] [\"a\", \"b\"] [\"a\", 1] 7");
		assertFalse(twoOrMore.accept(args[0]));
		assertTrue(twoOrMore.accept(args[1]));
		assertTrue(oneToTwo.accept(args[2]));
		assertFalse(oneToTwo.accept(args[3]));
		// A plain integer fails an array qualifier.
		assertFalse(oneToTwo.accept(args[4]));
		// types() with no types accepts nothing.
		assertFalse(ArgumentQualifier.types().accept(args[4]));
	}
}
