/*
 * Runs small scripts through the interpreter to check literals, functions and overloads, globals
 * and constants, control flow, operators, parser edge cases, nested element access, classes,
 * imports and annotations. Most tests compare a returned value, or the printed lines in
 * Scripts.printed, against expected text. Failures are checked by exception type and message.
 */
package de.lorvetia.fgscript;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.fgscript.variables.FGVArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

class LanguageTest {

	@Test
	void arrayAndMapLiterals() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"function lits()",
				"    a = {1, 2, 3}",
				"    e = {}",
				"    m = {\"a\" => 1, \"b\" => 2}",
				"    print a[1] + a[2]",
				"    print sizeof(e)",
				"    print m[\"b\"]",
				"    a[1] = 9",
				"    return a",
				"end",
				"function badKey()",
				"    return {{1} => 2}",
				"end"));
		FGVArray result = (FGVArray) script.invoke("lits");
		assertEquals(9, result.get(1).toInt());
		// every run builds a new array, so the first run's write does not show in the second
		script.invoke("lits");
		// Each run prints 5 (a[1] + a[2] = 2 + 3, indexes from zero), then 0 for the empty
		// literal, then 2 for m["b"]. The list holds both runs.
		assertEquals(List.of("5", "0", "2", "5", "0", "2"), Scripts.printed);
		FGException e = assertThrows(FGException.class, () -> script.invoke("badKey"));
		// An array used as a map key is refused with a message about a non-primitive key.
		assertTrue(e.getMessage().contains("non-primitive"), e.getMessage());
	}

	@Test
	void functionsOverloadsRecursionGlobalsConstants() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"global calls = 0",
				"const LIMIT = 3",
				"function fact(n)",
				"    calls = calls + 1",
				"    if n <= 1: return 1",
				"    return n * fact(n - 1)",
				"end",
				"function pick()",
				"    return \"none\"",
				"end",
				"function pick(a)",
				"    return \"one \" .. a",
				"end",
				"function pick(a, b)",
				"    return a .. b .. LIMIT",
				"end",
				"function setLimit()",
				"    LIMIT = 4",
				"end",
				"function shadow(calls)",
				"    calls = calls + 1",
				"    return calls",
				"end"));
		// fact(5) = 5 * 4 * 3 * 2 * 1 = 120, and it runs five times, for n = 5 down to 1, so the
		// global calls ends at 5.
		assertEquals(120, script.invoke("fact", FGVariable.newNumber(5)).toInt());
		assertEquals(5, script.getGlobal("calls").toInt());
		// a parameter hides the global of the same name, for writes as for reads
		assertEquals(8, script.invoke("shadow", FGVariable.newNumber(7)).toInt());
		assertEquals(5, script.getGlobal("calls").toInt());
		// pick is chosen by argument count among three overloads; with two arguments, a .. b ..
		// LIMIT gives "ab3".
		assertEquals("none", script.invoke("pick").toString());
		assertEquals("one x", script.invoke("pick", FGVariable.newString("x")).toString());
		assertEquals("ab3", script.invoke("pick", FGVariable.newString("a"), FGVariable.newString("b")).toString());
		// The parse succeeded, and assigning to the const fails only when the function runs.
		FGException e = assertThrows(FGException.class, () -> script.invoke("setLimit"));
		assertTrue(e.getMessage().contains("Constant 'LIMIT' can not be overwritten"), e.getMessage());
		// a second const of the same name is a syntax error
		FGParserException p = assertThrows(FGParserException.class, () -> FGParser.parse("const A = 1\nconst A = 2"));
		assertEquals(2, p.getLineNumber());
	}

	@Test
	void controlFlow() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"function grade(x)",
				"    if x > 5",
				"        r = \"big\"",
				"    else if x > 2",
				"        r = \"mid\"",
				"    else",
				"        r = \"small\"",
				"    end",
				"    if x == 0: r = r .. \"!\"",
				"    else if x == 1: r = r .. \"?\"",
				"    else: r = r .. \".\"",
				"    return r",
				"end",
				"function loops()",
				"    i = 0",
				"    while i < 10",
				"        i = i + 1",
				"        if i == 4: break",
				"    end",
				"    up = \"\"",
				"    for j = 0 -> 3: up = up .. j",
				"    down = \"\"",
				"    for j = 3 --> 1",
				"        down = down .. j",
				"    end",
				"    sum = 0",
				"    foreach {5, 6, 7} -> v",
				"        if v == 7: break",
				"        sum = sum + v",
				"    end",
				"    keys = \"\"",
				"    foreach {\"k\" => 2} -> e: keys = keys .. e[\"index\"] .. e[\"key\"] .. e[\"value\"]",
				"    return i .. up .. down .. sum .. keys",
				"end"));
		// 0 is neither above 5 nor above 2, so r is "small", and the one-line if appends "!".
		assertEquals("small!", script.invoke("grade", FGVariable.newNumber(0)).toString());
		assertEquals("small?", script.invoke("grade", FGVariable.newNumber(1)).toString());
		// 3 takes the else-if branch, "mid", and since it is neither 0 nor 1 the final else
		// appends ".".
		assertEquals("mid.", script.invoke("grade", FGVariable.newNumber(3)).toString());
		assertEquals("big.", script.invoke("grade", FGVariable.newNumber(9)).toString());
		// i stops at 4 at the break, and the up and down loops together give "012321". sum is 5 +
		// 6 = 11 because the loop breaks at 7. The map entry gives index 0, key k and value 2.
		assertEquals("401232111" + "0k2", script.invoke("loops").toString());
	}

	@Test
	void operators() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"function ops()",
				"    print 7 / 2",
				// ".." binds like "+", so mixed terms need brackets
				"    print 7 % 3 .. 2 ^ 10 .. (2 + 3 * 4) .. ((2 + 3) * 4) .. (10 - 4 - 3) .. (-3 + 1)",
				"    print (1 << 4) .. (256 >> 2) .. (6 & 3) .. (6 | 3) .. (6 \u00a7 3)",
				"    print (3 == 3) .. (3 != 4) .. (2 < 1) .. (2 <= 2) .. (3 > 4) .. (3 >= 3)",
				"    print (true && false) .. (true || false) .. !true .. (1 < 2 && 2 < 3) .. (\"a\" == null) .. (\"a\" != null)",
				"    print \"a$qb$$\" .. 1 .. 2.5",
				"    print vector(1, 0, 0) # vector(0, 1, 0)",
				"end"));
		script.invoke("ops");
		// Traced: 7 / 2 = 3.5, 7 % 3 = 1 and 2 ^ 10 = 1024. 2 + 3 * 4 = 14, (2 + 3) * 4 = 20, 10 -
		// 4 - 3 = 3 grouped from the left, and -3 + 1 = -2. 1 << 4 = 16, 256 >> 2 = 64, 6 & 3 = 2,
		// 6 | 3 = 7, and 6 § 3 = 5 as an exclusive or. In the string, $q writes a quote and $$ a
		// dollar sign. # of the two unit vectors gives their cross product.
		assertEquals(List.of("3.5", "1102414203-2", "1664275", "truetruefalsetruefalsetrue",
				"falsetruefalsetruefalsetrue", "a\"b$12.5", "vector[0.0,0.0,1.0]"), Scripts.printed);
	}

	@Test
	void parserKeepsStringsBracketsAndKeywordLikeNames() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"class Box",
				"    public label = \"a, b\", size = max(2, 3)",
				"end",
				"function pair(a, b)",
				"    return a .. \"-\" .. b",
				"end",
				"function run()",
				"    important = 1",
				"    classes = 2",
				"    publicity = 3",
				"    functional = 4",
				"    url = \"http://x.org\" // a comment",
				"    if url == \"a:b\"",
				"        url = \"no\"",
				"    end",
				"    b = Box()",
				"    return pair((1 + 2), 3) .. important .. classes .. publicity .. functional .. url .. b.label .. b.size",
				"end"));
		// pair((1 + 2), 3) gives "3-3", and the names that start with keywords give 1234. The //
		// inside the URL string is kept, while the one after it starts a comment. The colon in
		// "a:b" is not read as a one-line if. b.size is 3.0 from max(2, 3).
		assertEquals("3-31234http://x.orga, b3.0", script.invoke("run").toString());
		// an inline map or array without its closing brace is a syntax error
		FGParserException e = assertThrows(FGParserException.class, () -> FGParser.parse("function f()\n    x = {1, 2\nend"));
		assertEquals(2, e.getLineNumber());
	}

	@Test
	void nestedElementReadAndWrite() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"function nested()",
				"    a = {{1, 2}, {3, 4}}",
				"    a[1][0] = 9",
				"    m = {\"x\" => {\"y\" => 5}}",
				"    m[\"x\"][\"y\"] = m[\"x\"][\"y\"] + 1",
				"    m[\"z\"] = a",
				"    print a[1][0] .. m[\"x\"][\"y\"] .. sizeof(m) .. m[\"z\"][0][1]",
				"    print strlen(tostring(a[1][0]))",
				"    return a[5]",
				"end"));
		FGException e = assertThrows(FGException.class, () -> script.invoke("nested"));
		// a[1][0] is 9, m["x"]["y"] is 5 + 1 = 6, sizeof(m) is 2 after "z" is added, and
		// m["z"][0][1] is 2, giving "9622". strlen of "9" is 1. Then a[5] fails on the two-element
		// array.
		assertEquals(List.of("9622", "1"), Scripts.printed);
		assertTrue(e.getMessage().contains("Array index out of bounds (index: 5, size: 2)"), e.getMessage());
	}

	@Test
	void classes() throws Exception {
		FGScript script = Scripts.parse(String.join("\n",
				"class Counter",
				"    public count = 0",
				"    private secret = 42",
				"    static instances = 0",
				"    function _construct(start)",
				"        _count = start",
				"        instances = instances + 1",
				"    end",
				"    function inc()",
				"        _count = _count + 1",
				"        return _count",
				"    end",
				"    function made()",
				"        return instances .. _secret",
				"    end",
				"    private function hidden()",
				"        return 0",
				"    end",
				"end",
				"function use()",
				"    c = Counter(5)",
				"    c.inc()",
				"    c.count = c.count * 10",
				"    d = Counter(1)",
				"    return c.inc() .. \" \" .. d.count .. \" \" .. c.made()",
				"end",
				"function readSecret()",
				"    c = Counter(1)",
				"    return c.secret",
				"end",
				"function callHidden()",
				"    c = Counter(1)",
				"    return c.hidden()",
				"end",
				"function noDefault()",
				"    return Counter()",
				"end"));
		// Inside methods, _count and _secret reach the fields count and secret. c starts at 5 and
		// inc makes it 6; times 10 gives 60, and c.inc() then gives 61. d has count 1. made joins
		// instances, which is 2 and shared by both objects, with secret 42, giving "242".
		assertEquals("61 1 242", script.invoke("use").toString());
		FGException e = assertThrows(FGException.class, () -> script.invoke("readSecret"));
		// Reading a private field from outside the class fails.
		assertTrue(e.getMessage().contains("private variable 'secret'"), e.getMessage());
		e = assertThrows(FGException.class, () -> script.invoke("callHidden"));
		assertTrue(e.getMessage().contains("private method 'hidden'"), e.getMessage());
		e = assertThrows(FGException.class, () -> script.invoke("noDefault"));
		// A class whose only constructor takes one parameter cannot be built with none.
		assertTrue(e.getMessage().contains("does not have a default constructor"), e.getMessage());
	}

	@Test
	void importsAndAnnotations(@TempDir File dir) throws Exception {
		FGScript script = FGParser.parse(new File(LanguageTest.class.getResource("/lang/main.fgs").toURI()));
		assertEquals(8, script.invoke("twice", FGVariable.newNumber(3)).toInt());
		File lib = new File(dir, "lib.fgs");
		Files.writeString(lib.toPath(), "function fromLib()\n    return 7\nend\n");
		script = Scripts.parse(String.join("\n",
				"import static \"" + lib.getAbsolutePath() + "\"",
				"@route(path=\"/a\", weight=2)",
				"@tag",
				"function a()",
				"    return fromLib()",
				"end",
				"@route(path=\"/b\")",
				"function b()",
				"end"));
		// a calls fromLib from the imported file, which returns 7.
		assertEquals(7, script.invoke("a").toInt());
		// Searching with no attributes matches by name, so both a and b are found; with path "/b",
		// only b matches.
		assertEquals(2, script.getFunctionsWithAnnotation(new FGAnnotation("route")).size());
		List<FGFunction> found = script.getFunctionsWithAnnotation(new FGAnnotation("route",
				new String[]{"path"}, new FGVariable[]{FGVariable.newString("/b")}));
		assertEquals("b", found.get(0).getFunctionName());
		assertEquals(1, found.size());
		// Attribute values keep their type, so weight reads back as the number 2.
		assertEquals(2, script.getFunction("a").getAnnotation("route").attribute("weight").toInt());
		// imports in a circle are reported
		Files.writeString(new File(dir, "x.fgs").toPath(), "import \"y.fgs\"\n");
		Files.writeString(new File(dir, "y.fgs").toPath(), "import \"x.fgs\"\n");
		// x.fgs and y.fgs import each other, and parsing x.fgs throws.
		assertThrows(FGParserException.class, () -> FGParser.parse(new File(dir, "x.fgs")));
		// a relative import needs the folder that only parse(File) knows
		FGParserException e = assertThrows(FGParserException.class, () -> FGParser.parse("import \"x.fgs\""));
		assertEquals("Relative importing not supported for the used parse method", e.getDescription());
	}
}
