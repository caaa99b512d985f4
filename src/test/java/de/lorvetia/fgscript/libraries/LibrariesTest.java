package de.lorvetia.fgscript.libraries;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.fgscript.FGConsole;
import de.lorvetia.fgscript.FGParser;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LibrariesTest {
	private final List<String> printed = new ArrayList<>();

	private FGScript parse(String... lines) throws Exception {
		FGConsole.printer = (variable) -> printed.add(variable.toString());
		return FGParser.parse(String.join("\n", lines));
	}

	@Test
	void json(@TempDir File dir) throws Exception {
		FGScript script = parse(
				"function run(path)",
				"    j = fgJSON()",
				"    m = j.parse(\"{$qa$q: [1, -2.5e1, $qx\\$qy\\u0041$q, true, null], $qo$q: {$qn$q: {}}}\")",
				"    print j.successful()",
				"    print typeof(m[\"a\"][0]) .. typeof(m[\"a\"][1]) .. typeof(m[\"a\"][3])",
				"    print m[\"a\"][1]",
				"    print m[\"a\"][2]",
				"    print isnull(m[\"a\"][4])",
				"    print sizeof(m[\"o\"][\"n\"])",
				"    text = j.write(m)",
				"    again = j.parse(text)",
				"    print again[\"a\"][2] .. again[\"a\"][0] .. sizeof(again[\"o\"])",
				"    bad = j.parse(\"{$qa$q: 1,}\")",
				"    print j.successful()",
				"    print j.getError()",
				"    j.write({\"k\" => \"v\", \"n\" => 3}, path)",
				"    back = j.parseFile(path)",
				"    print j.successful()",
				"    return back[\"k\"] .. back[\"n\"]",
				"end");
		FGVariable result = script.invoke("run", FGVariable.newString(new File(dir, "out.json").getPath()));
		assertEquals("v3", result.toString());
		assertEquals(List.of("true", "NUMBERFLOATBOOLEAN", "-25.0", "x\"yA", "true", "0", "x\"yA11",
				"false", "ParseException: Expected a string key but found '}' at line 1, column 9", "true"), printed);
	}
}
