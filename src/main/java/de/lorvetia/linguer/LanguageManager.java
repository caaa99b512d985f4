/*
 * Keeps languages by name in a HashMap, where adding a language whose name is already present
 * replaces the earlier one; the name set and language collection are live views of that map.
 */
package de.lorvetia.linguer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class LanguageManager
{
	private HashMap<String, Language> languages;

	public LanguageManager()
	{
		languages = new HashMap<>();
	}

	public void add(Language language)
	{
		languages.put(language.name, language);
	}

	public Language get(String name)
	{
		return languages.get(name);
	}

	public Set<String> getLanguageNames()
	{
		return languages.keySet();
	}

	public Collection<Language> getLanguages()
	{
		return languages.values();
	}

	public int getLanguageCount()
	{
		return languages.size();
	}
}
