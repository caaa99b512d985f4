import de.lorvetia.json.JSONParser;
import de.lorvetia.json.JSONWriter;
import de.lorvetia.linguer.Language;
import de.lorvetia.linguer.LanguageManager;

import java.io.File;

/**
 * Reads a language file: java -cp target/classes examples/LanguageExample.java FILE PATH
 */
public class LanguageExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.out.println("usage: LanguageExample FILE PATH");
			return;
		}
		LanguageManager manager = new LanguageManager();
		manager.add(Language.parseJSON(new JSONParser().parseJSON(new File(args[0]))));
		// This takes whichever name the set yields first; with a single language file, that is its
		// only language.
		Language language = manager.get(manager.getLanguageNames().iterator().next());

		System.out.println(args[1] + " = " + language.getEntry(args[1]));
		language.print();

		// a node with a value and children loses its value in JSON, which the Logger warns of
		language.setEntry("example", "Example");
		// This makes "example" both a value and a parent: the case the comment above warns of.
		language.setEntry("example.child", "Child");
		System.out.println(new JSONWriter().writeJSON(language.convertToJSON()));
	}
}
