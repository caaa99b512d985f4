package de.lorvetia.fgscript;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.fgscript.variables.FGVArray;
import org.junit.jupiter.api.Test;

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
		assertEquals(List.of("5", "0", "2", "5", "0", "2"), Scripts.printed);
		FGException e = assertThrows(FGException.class, () -> script.invoke("badKey"));
		assertTrue(e.getMessage().contains("non-primitive"), e.getMessage());
	}
}
