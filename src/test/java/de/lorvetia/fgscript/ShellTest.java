/*
 * Drives FGShell end to end and checks the messages it prints. Each test passes commands as one
 * semicolon-separated argument string, as newline-separated standard input, or as both. The shell
 * helper swaps System.out and System.in for in-memory buffers and points FGConsole.printer at
 * System.out, so script print lines land in the same buffer as the shell's own messages. It puts
 * the real streams back in finally. path resolves script resources on the test classpath to file
 * paths, so the shell loads them as ordinary files.
 */
package de.lorvetia.fgscript;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

class ShellTest {

	/**
	 * Going through toURI turns the resource URL into a usable file path. A resource name that
	 * does not exist fails here, because getResource returns null.
	 */
	private static String path(String resource) throws Exception {
		return new File(ShellTest.class.getResource(resource).toURI()).getPath();
	}

	/** Runs the shell with the given arguments and standard input and returns what it printed. */
	private static String shell(String input, String... args) {
		// Both streams are saved so that finally can put them back even if main throws; otherwise
		// later tests would keep writing into this buffer.
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The lambda looks up System.out only when a script prints, after setOut has run, so print
		// output goes into buffer with the "fgScript > " prefix and in order with the shell's own
		// lines.
		FGConsole.printer = (variable) -> System.out.println("fgScript > " + variable);
		try {
			System.setOut(new PrintStream(buffer, true));
			// Standard input is read only after the argument commands have run, and only if none
			// of them was exit.
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			FGShell.main(args);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buffer.toString();
	}

	@Test
	void loadFileFolderAndSyntaxError() throws Exception {
		// Loading calc.fgs twice triggers the already-loaded message. reset then lets the folder
		// load, and broken.fgs ends in a syntax error. The closing exit makes main return without
		// reading the empty input.
		String out = shell("", "load " + path("/shell/lib/calc.fgs") + "; load " + path("/shell/lib/calc.fgs")
				+ "; reset; load " + path("/shell/lib") + "; load " + path("/shell/broken.fgs") + "; exit");
		// Three functions come from calc.fgs alone, so the folder total of 4 means shapes.fgs adds
		// one.
		assertTrue(out.contains("Successfully loaded 3 functions"), out);
		assertTrue(out.contains("was already loaded. Please use reload"), out);
		// the folder holds calc.fgs and shapes.fgs
		assertTrue(out.contains("Successfully loaded 4 functions"), out);
		assertTrue(out.contains("Syntax error at line 4: Code outside function not allowed"), out);
	}

	@Test
	void listFunctionsAndClasses() throws Exception {
		String out = shell("list\nlist name kind\nlist name\nlist all\nlist classes\nlist classes all\nexit\n",
				"load " + path("/shell/lib"));
		// Splitting on the prompt "> " gives each command's reply its own element, with parts[1]
		// holding the reply to the first list.
		String[] parts = out.split("> ");
		// Plain list leaves out abs(1), which list all includes, so the library functions show
		// only with all.
		assertTrue(parts[1].contains("add(2)") && parts[1].contains("area(1)") && !parts[1].contains("abs(1)"), parts[1]);
		// A name filter shows each matching overload with its parameter count, here both overloads
		// of kind.
		assertTrue(parts[2].contains("kind(1)\nkind(0)") && !parts[2].contains("add"), parts[2]);
		assertTrue(parts[3].contains("No functions matched the search"), parts[3]);
		assertTrue(parts[4].contains("abs(1)") && parts[4].contains("add(2)"), parts[4]);
		// list classes alone gives only the script's class Box, while the all form adds library
		// classes such as fgJSON and fgImage.
		assertEquals("Box", parts[5].trim());
		assertTrue(parts[6].contains("Box") && parts[6].contains("fgJSON") && parts[6].contains("fgImage"), parts[6]);
	}

	@Test
	void existsByNameAndCount() throws Exception {
		// A non-numeric count, an overload that does not exist (add with 3) and a missing name
		// each get their own message.
		String out = shell("", "load " + path("/shell/lib/calc.fgs") + "; exists add; exists add 2; exists add 3; exists; exists add x; exit");
		assertTrue(out.contains("add()\nparameter count: 2"), out);
		assertTrue(out.contains("Please specify the parameter count as a number"), out);
		assertTrue(out.contains("The specified function overload does not exist"), out);
		assertTrue(out.contains("Please specify a function to check for"), out);
	}

	@Test
	void runWithTypedParameters() throws Exception {
		// Each run argument takes its type from its text, and kind reports that type back. The
		// quoted argument stays one STRING with its spaces and the escaped quote. add with three
		// arguments matches no overload, and run alone asks for a function.
		String out = shell("run kind 3\nrun kind 2.5\nrun kind true\nrun kind \"a b \\\" c\"\nrun kind\nrun add 1 2 3\nrun add 2 3\nrun\nexit\n",
				"load " + path("/shell/lib/calc.fgs"));
		assertTrue(out.contains("Return value: NUMBER"), out);
		assertTrue(out.contains("Return value: FLOAT"), out);
		assertTrue(out.contains("Return value: BOOLEAN"), out);
		// The script's print line comes right before the shell's timing line in the same buffer.
		assertTrue(out.contains("fgScript > got a b \" c\nExecution finished after"), out);
		assertTrue(out.contains("Return value: STRING"), out);
		assertTrue(out.contains("Return value: nothing"), out);
		assertTrue(out.contains("The specified function overload could not be found"), out);
		assertTrue(out.contains("Return value: 5"), out);
		assertTrue(out.contains("Please provide a function and additional parameters"), out);
	}

	@Test
	void reloadClearReset() throws Exception {
		// clear drops the functions but keeps the loaded path, so reload brings add back. reset
		// drops the path too, so the next reload has no files.
		String out = shell("", "load " + path("/shell/lib/calc.fgs") + "; clear; list; reload; run add 1 1; reset; reload; list; exit");
		assertTrue(out.contains("Cleared the current script (3 functions)\nNo functions matched the search"), out);
		assertTrue(out.contains("Reloading 1 script files...\nAttempting to load 1/1: ") && out.contains("Return value: 2"), out);
		// After reset the message also counts the one remembered path.
		assertTrue(out.contains("Cleared the current script (3 functions, 1 path)\nReloading 0 script files...\nNo functions matched"), out);
	}

	@Test
	void reloadKeepsAFailingFileAndScriptErrorsEndOnlyTheRun(@TempDir File dir) throws Exception {
		File tools = new File(dir, "tools.fgs");
		File data = new File(dir, "data.fgs");
		// spoil overwrites its file with a statement outside any function, mend writes a valid d
		// back, and boom returns an undefined name.
		Files.writeString(tools.toPath(), "function spoil(p)\n    return writeToFile(p, true, \"x = 5\")\nend\n"
				+ "function mend(p)\n    return writeToFile(p, true, \"function d()\", \"    return 7\", \"end\")\nend\n"
				+ "function boom()\n    return missing\nend\n");
		Files.writeString(data.toPath(), "function d()\n    return 7\nend\n");
		// Order: load both files, spoil data, reload (data fails), mend data, reload again. After
		// that, standard input runs boom and d.
		String out = shell("run boom\nrun d\nexit\n", "load " + tools + "; load " + data + "; run spoil " + data + "; reload; run mend " + data + "; reload");
		// The failed file is reported but the commands after it still run, and the later run d
		// returns 7, so reload keeps the path of a file that failed.
		assertTrue(out.contains("Attempting to load 2/2: " + data + "\nSyntax error at line 1: Code outside function not allowed"), out);
		// boom's error names 'missing' but ends only that run. The output then ends at the prompt
		// that waits for exit.
		assertTrue(out.contains("Script error: ") && out.contains("'missing'") && out.endsWith("Return value: 7\n\n> "), out);
	}

	@Test
	void syntaxCheck() throws Exception {
		String out = shell("", "syntax " + path("/shell/lib/calc.fgs") + "; syntax " + path("/shell/warn.fgs") + "; exit");
		assertTrue(out.contains("no errors"), out);
		assertTrue(out.contains("#104 in line 3") && out.contains("[WARNING_UNREACHABLE_CODE]"), out);
		assertTrue(out.contains("#202 in line 5") && out.contains("[ERROR_UNCLOSED_PARAMETER_LIST]"), out);
	}

	@Test
	void helpExitAndMessages() {
		// With no arguments every command comes from standard input. An empty line and an unknown
		// word each get the unknown-command reply, load and syntax without a path ask for one, and
		// a path that does not exist is rejected.
		String out = shell("help\n\nfoo\nload\nload /no/such/file\nsyntax\nexit\nhelp\n");
		// The version banner is the first thing printed.
		assertTrue(out.startsWith("FGShell version " + FGScript.VERSION), out);
		assertTrue(out.contains("syntax [path] - Runs a syntax check on the specified file"), out);
		assertTrue(out.contains("> Unknown command, see help\n\n> Unknown command, see help"), out);
		assertTrue(out.contains("> Please specify a file path\n\n> Please specify a valid file path\n\n> Please specify a file path"), out);
		// nothing is read after exit
		assertEquals(1, out.split("clear - Deletes").length - 1, out);
		// exit among the arguments ends before standard input is read
		assertFalse(shell("help\n", "exit").contains("clear - Deletes"));
	}
}
