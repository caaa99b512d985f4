/*
 * Tests the API a host program uses. It parses scripts from text and from a stream, invokes
 * functions by name and arity, and reads and writes globals and constants. It also imports one
 * script into another, calls annotated Java methods, captures print output and checks the syntax
 * checker's error codes, including the import checks.
 */
package de.lorvetia.fgscript;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.fgscript.FGJavaLibrary.FGJavaLibraryFunction;
import de.lorvetia.fgscript.syntaxcheck.FGSyntaxCheckResult;
import de.lorvetia.fgscript.syntaxcheck.FGSyntaxChecker;
import de.lorvetia.fgscript.syntaxcheck.FGSyntaxError;
import de.lorvetia.fgscript.syntaxcheck.FGSyntaxErrorCode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class EmbeddingTest {

	@Test
	void parseInvokeGlobalsConstantsAndImport() throws Exception {
		FGScript fromText = FGParser.parse("global g = 1\nconst C = 2\nfunction f(x)\n    return x + g\nend");
		FGScript fromStream = FGParser.parse(new ByteArrayInputStream("function f(x)\n    return x * 10\nend\nfunction h()\n    return 3\nend".getBytes()));
		// f(5) returns 5 + g, with g starting at 1, so the result is 6.
		assertEquals(6, fromText.invoke("f", FGVariable.newNumber(5)).toInt());
		assertEquals(50, fromStream.invoke("f", FGVariable.newNumber(5)).toInt());
		// Functions are found by name and parameter count, so f with no arguments does not exist.
		FGException missing = assertThrows(FGException.class, () -> fromText.invoke("f"));
		assertTrue(missing.getMessage().contains("\"f\" taking 0 parameter(s) does not exist"), missing.getMessage());

		fromText.setGlobal("g", FGVariable.newNumber(4));
		// After setGlobal, g is 4, so f(5) gives 9.
		assertEquals(9, fromText.invoke("f", FGVariable.newNumber(5)).toInt());
		assertEquals(4, fromText.getGlobal("g").toInt());
		fromText.setConstant("D", FGVariable.newNumber(1));
		// Setting an existing constant again throws, and so does reading an unknown global.
		assertThrows(FGException.class, () -> fromText.setConstant("D", FGVariable.newNumber(1)));
		assertThrows(FGException.class, () -> fromText.getGlobal("nope"));

		fromStream.setGlobal("g", FGVariable.newNumber(7));
		// The importer keeps its own f: 9 is 5 + 4, not 50. fromStream's h is added. The
		// importer's global g stays 4 rather than fromStream's 7.
		fromText.importScript(fromStream);
		assertEquals(9, fromText.invoke("f", FGVariable.newNumber(5)).toInt());
		assertEquals(3, fromText.invoke("h").toInt());
		assertEquals(4, fromText.getGlobal("g").toInt());

		// an imported function's calls resolve again against the script that imports it
		FGScript lib = FGParser.parse("function caller()\n    return callee()\nend\nfunction callee()\n    return 1\nend");
		FGScript user = FGParser.parse("function callee()\n    return 2\nend");
		assertEquals(1, lib.invoke("caller").toInt());
		user.importScript(lib);
		assertEquals(2, user.invoke("caller").toInt());
	}

	public static class Host {
		public final List<String> calls = new ArrayList<>();

		@FGJavaLibraryFunction(name = "twice", paramCount = 1)
		public FGVariable twice(FGVariable[] args) {
			return FGVariable.newNumber(args[0].toInt() * 2);
		}

		/**
		 * With paramCount 0, the method may leave out the argument array.
		 */
		@FGJavaLibraryFunction(name = "answer", paramCount = 0)
		public FGVariable answer() {
			return FGVariable.newNumber(42);
		}

		/**
		 * A void method is still callable from a script, here as a statement.
		 */
		@FGJavaLibraryFunction(name = "note", paramCount = 1)
		public void note(FGVariable[] args) {
			calls.add(args[0].toString());
		}
	}

	@Test
	void javaLibraryFunctionsAreCallable() throws Exception {
		FGScript script = FGParser.parse("function run()\n    note(\"hi\")\n    return twice(answer())\nend");
		Host host = new Host();
		script.addLibrary(new FGJavaLibrary(host));
		// answer gives 42 and twice doubles it to 84, while note records "hi" first.
		assertEquals(84, script.invoke("run").toInt());
		assertEquals(List.of("hi"), host.calls);
	}

	@Test
	void consolePrinterReceivesPrintedValues() throws Exception {
		List<FGVariable> printed = new ArrayList<>();
		// FGConsole.printer is a static field, so this printer stays set for later scripts in the
		// same JVM.
		FGConsole.printer = printed::add;
		FGParser.parse("function run()\n    print 1 + 2\n    print \"a\"\nend").invoke("run");
		assertEquals(FGVariable.FGVariableType.NUMBER, printed.get(0).getType());
		// print 1 + 2 passes a NUMBER whose text is "3", not "3.0".
		assertEquals("3", printed.get(0).toString());
		assertEquals("a", printed.get(1).toString());
	}

	@Test
	void syntaxCheckerCodes(@TempDir File dir) throws Exception {
		String code = "import \"other.fgs\"\nfunction f()\n    x = 1; y = 2\n    for i = 0 3\n    end\nend\nx = 1\n";
		FGSyntaxCheckResult result = new FGSyntaxChecker().setImportCheck(false).checkSyntax(code);
		List<Integer> codes = new ArrayList<>();
		for (FGSyntaxError error : result) codes.add(error.getErrorCode());
		assertEquals(List.of(FGSyntaxErrorCode.WARNING_CODE_AFTER_SEMICOLON, FGSyntaxErrorCode.ERROR_MISSING_ARROW,
				FGSyntaxErrorCode.ERROR_CODE_OUTSIDE_FUNCTION), codes);
		assertEquals(3, result.iterator().next().getLine());
		// Commas inside a string and inside a call's brackets do not turn a class field list into
		// errors.
		assertFalse(new FGSyntaxChecker().checkSyntax("class A\n    public s = \"a, b\", n = max(1, 2)\nend").hasSyntaxErrors());

		// with the import check, a relative import needs the run directory and an existing file
		FGSyntaxChecker checker = new FGSyntaxChecker().setImportCheck(true);
		// Without a run directory, a relative import only gets a warning code.
		assertEquals(FGSyntaxErrorCode.WARNING_RELATIVE_IMPORT, checker.checkSyntax("import \"other.fgs\"").iterator().next().getErrorCode());
		checker.setRunDirectory(dir);
		assertEquals(FGSyntaxErrorCode.WARNING_IMPORT_FILE_MISSING, checker.checkSyntax("import \"other.fgs\"").iterator().next().getErrorCode());
		Files.writeString(new File(dir, "other.fgs").toPath(), "");
		// Once the file exists, the import passes with no errors.
		assertFalse(checker.checkSyntax("import \"other.fgs\"").hasSyntaxErrors());
	}
}
