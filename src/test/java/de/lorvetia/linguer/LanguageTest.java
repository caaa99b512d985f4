/*
 * Checks Language's tree of dotted-path entries and its JSON form. dottedEntries sets, looks up,
 * deletes and prints entries, and checks that LanguageManager keeps one language per name.
 * jsonRoundTrip reads a language from JSON, writes it back and reads it again. It also checks the
 * errors for a missing name and for a root that is not an object.
 */
package de.lorvetia.linguer;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.json.JSONObject;
import de.lorvetia.json.JSONParser;
import de.lorvetia.json.JSONWriter;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class LanguageTest
{
	@Test
	void dottedEntries()
	{
		Language language = new Language("en");
		language.setEntry("menu.file.open", "Open");
		language.setEntry("menu.quit", "Quit");
		assertEquals("Open", language.getEntry("menu.file.open"));
		// Surrounding spaces in a path are trimmed before the lookup.
		assertEquals("Quit", language.getEntry(" menu.quit "));
		// a missing entry and a node without value give the path back
		assertEquals("menu.nothing", language.getEntry("menu.nothing"));
		// menu.file exists only as the node holding open, so it counts as an entry but gives its
		// path back.
		assertEquals("menu.file", language.getEntry("menu.file"));
		assertTrue(language.hasEntry("menu.file"));
		assertFalse(language.hasEntry("menu.file.close"));

		language.deleteEntry("menu.file.open");
		// the emptied parent goes with it
		assertFalse(language.hasEntry("menu.file"));
		assertTrue(language.hasEntry("menu.quit"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		language.print(new PrintStream(out, true));
		// The print shows the name, then the nodes indented two spaces per level, with each node's
		// child count in brackets.
		assertEquals("en\n  root [1]\n    menu [1]\n      quit: Quit\n", out.toString());

		LanguageManager manager = new LanguageManager();
		manager.add(language);
		// A second language with the same name leaves the count at 1, and get returns a different
		// object from the one added first.
		manager.add(new Language("en"));
		assertEquals(1, manager.getLanguageCount());
		assertNotSame(language, manager.get("en"));
	}

	@Test
	void jsonRoundTrip() throws Exception
	{
		JSONObject json = new JSONParser().parseJSON("{\"name\": \"de\", \"root\": {\"hello\": \"Hallo\", \"count\": 3, \"menu\": {\"quit\": \"Beenden\"}}}");
		Language language = Language.parseJSON(json);
		assertEquals("de", language.getName());
		assertEquals("Hallo", language.getEntry("hello"));
		// The JSON number 3 reads back as the string "3".
		assertEquals("3", language.getEntry("count"));
		assertEquals("Beenden", language.getEntry("menu.quit"));

		// A null value survives the round trip as an entry that exists.
		language.setEntry("empty", null);
		String text = new JSONWriter().writeJSON(language.convertToJSON());
		Language again = Language.parseJSON(new JSONParser().parseJSON(text));
		assertEquals("Hallo", again.getEntry("hello"));
		assertEquals("Beenden", again.getEntry("menu.quit"));
		assertTrue(again.hasEntry("empty"));

		LinguerException e = assertThrows(LinguerException.class, () -> Language.parseJSON(new JSONParser().parseJSON("{\"root\": {}}")));
		assertEquals("JSON language object must have child 'name' of type STRING", e.getMessage());
		// A root that is a number is refused as well.
		assertThrows(LinguerException.class, () -> Language.parseJSON(new JSONParser().parseJSON("{\"name\": \"x\", \"root\": 1}")));
	}
}
