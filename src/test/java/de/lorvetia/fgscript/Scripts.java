package de.lorvetia.fgscript;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses test scripts and collects what they print.
 */
final class Scripts {
	static final List<String> printed = new ArrayList<>();

	/**
	 * printed is static and shared by every test, so it is emptied before each parse to keep
	 * earlier output out.
	 */
	static FGScript parse(String code) throws FGParserException {
		printed.clear();
		FGConsole.printer = (variable) -> printed.add(variable.toString());
		return FGParser.parse(code);
	}
}
