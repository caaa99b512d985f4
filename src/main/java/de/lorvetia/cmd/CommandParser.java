/*
 * Splits an argument string into JSON values, one per space-separated token. Bracketed tokens go
 * to JSONParser; quoted tokens become strings; other tokens are read as boolean, null, number or
 * bare string. Any failure inside, including a malformed number or an index past the end, is
 * rethrown as CommandParseException.
 */
package de.lorvetia.cmd;

import de.lorvetia.cmd.exception.CommandParseException;
import de.lorvetia.json.JSONParser;
import de.lorvetia.json.JSONValue;

import java.util.ArrayList;

public class CommandParser {
	public static JSONValue[] parseArguments(String input) {
		try {
			ArrayList<JSONValue> argList = new ArrayList<>();
			String args = input.trim();
			if(args.length() > 0) {
				JSONParser jsonParser = new JSONParser();
				int offset = 0,level;
				StringBuilder temp = new StringBuilder();
				while(offset < args.length()) {
					// Skips the separator left after a quoted or bracketed argument.
					if(args.charAt(offset) == ' ') {
						offset++;
						continue;
					}
					char first = args.charAt(offset);
					// Runs a single pass; every branch ends in a break.
					while(true) {
						if(first == '{' || first == '[') {
							// collect a bracketed JSON object or array up to its matching close
							level = 0;
							// Depth rises on each opener and falls on each closer, so "[1,[2]] x"
							// stops right after the second ']' with depth 0.
							do {
								char ch = args.charAt(offset);
								switch(ch) {
								case '{':
								case '[':
									level++;
									break;
								case '}':
								case ']':
									level--;
									break;
								}
								temp.append(ch);
								offset++;
							} while(offset < args.length() && level > 0);
							JSONValue value = jsonParser.parseJSON(temp.toString(),true);
							temp.delete(0,temp.length());
							argList.add(value);
							break;
						} else {
							// A quoted token runs to the next unescaped '"'; any other token runs
							// to the next space.
							final char endChar;
							if(first == '"') {
								endChar = '"';
							} else {
								endChar = ' ';
							}
							char last;
							do {
								last = args.charAt(offset);
								temp.append(last);
								offset++;
							} while(offset < args.length() && (last == '\\' || args.charAt(offset) != endChar));
							// Steps past the end character (closing quote or space) so the next
							// scan starts beyond it.
							offset++;
							if(endChar == '"') {
								// The closing quote was not appended by the loop, so it is added
								// back: "a b" is collected as "a b and becomes "a b".
								temp.append('"');
							}
							// Escaped quotes inside the token are unescaped after the token has
							// been cut.
							String token = temp.toString().trim().replace("\\\"","\"");
							temp.delete(0,temp.length());
							JSONValue parsed = null;
							// Keywords match case-insensitively, so TRUE and Null are also
							// recognised.
							if(token.equalsIgnoreCase("true")) {
								parsed = JSONValue.fromBoolean(true);
							} else if(token.equalsIgnoreCase("false")) {
								parsed = JSONValue.fromBoolean(false);
							} else if(token.equalsIgnoreCase("null")) {
								parsed = JSONValue.fromNull();
							} else {
								// Strips the surrounding quotes.
								if(token.length() > 2 && token.charAt(0) == '"') {
									parsed = JSONValue.fromString(token.substring(1,token.length()-1));
								} else {
									// Only tokens that start with a digit are read as numbers:
									// "3.5" becomes a float, "42" a long, and "12ab" throws
									// NumberFormatException, which the catch wraps.
									if(Character.isDigit(token.charAt(0))) {
										boolean isfloat = token.indexOf('.') >= 0;
										if(isfloat) {
											parsed = JSONValue.fromFloat(Float.parseFloat(token));
										} else {
											parsed = JSONValue.fromLong(Long.parseLong(token));
										}
									} else {
										parsed = JSONValue.fromString(token);
									}
								}
							}
							argList.add(parsed);
						}
						break;
					}
				}
			}
			JSONValue[] result = new JSONValue[argList.size()];
			argList.toArray(result);
			return result;
		} catch(Exception e) {
			throw new CommandParseException(e);
		}
	}
}
