/*
 * A recursive-descent JSON reader. parseJSON resets the shared text and pos fields, and parseValue
 * dispatches on the next character to the object, array, string, number or literal readers. Each
 * reader advances pos past what it consumed. Because text and pos are instance fields, one parser
 * object serves one parse at a time. On failure, error converts pos into a line and column for the
 * ParseException.
 */
package de.lorvetia.json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Reads JSON text; a malformed text fails with a message that tells what was expected and where.
 */
public class JSONParser {
	private String text;
	private int pos;
	
	public JSONObject parseJSON(String text) throws ParseException {
		// With allowArray false, the top value is always an object, so getObject returns it.
		return parseJSON(text,false).getObject();
	}
	
	public JSONObject parseJSON(File file) throws IOException,ParseException {
		return parseJSON(Files.readString(file.toPath(),StandardCharsets.UTF_8));
	}
	
	/**
	 * The top level must be an object, or with allowArray also an array.
	 */
	public JSONValue parseJSON(String text,boolean allowArray) throws ParseException {
		this.text = text;
		this.pos = 0;
		skipSpaces();
		// Only checks the first non-space character, without consuming it; a bare number or string
		// at the top level is rejected here.
		if(!peek('{') && !(allowArray && peek('['))) throw error(allowArray ? "'{' or '['" : "'{'");
		JSONValue value = parseValue();
		skipSpaces();
		// Trailing text after the value, as in "{} x", fails with "end of text" instead of being
		// ignored.
		if(pos < text.length()) throw error("end of text");
		return value;
	}
	
	private JSONValue parseValue() throws ParseException {
		skipSpaces();
		if(pos >= text.length()) throw error("a value");
		char c = text.charAt(pos);
		if(c == '{') return JSONValue.fromObject(parseObject());
		if(c == '[') return JSONValue.fromArray(parseArray());
		if(c == '"') return JSONValue.fromString(parseString());
		if(c == '-' || Character.isDigit(c)) return parseNumber();
		if(text.startsWith("true",pos)) {
			pos += 4;
			return JSONValue.fromBoolean(true);
		}
		if(text.startsWith("false",pos)) {
			pos += 5;
			return JSONValue.fromBoolean(false);
		}
		if(text.startsWith("null",pos)) {
			pos += 4;
			return JSONValue.fromNull();
		}
		throw error("a value");
	}
	
	private JSONObject parseObject() throws ParseException {
		JSONObject object = new JSONObject();
		// Steps past the opening brace that parseValue already saw.
		pos++;
		skipSpaces();
		if(peek('}')) {
			pos++;
			return object;
		}
		while(true) {
			skipSpaces();
			if(!peek('"')) throw error("a string key");
			String key = parseString();
			skipSpaces();
			expect(':');
			// A repeated key replaces the earlier value in the LinkedHashMap but keeps its first
			// position.
			object.putValue(key,parseValue());
			skipSpaces();
			// After a comma the loop demands a quote, so {"a":1,} fails with "a string key".
			if(peek(',')) {
				pos++;
			} else {
				expect('}');
				return object;
			}
		}
	}
	
	private JSONArray parseArray() throws ParseException {
		ArrayList<JSONValue> values = new ArrayList<>();
		pos++;
		skipSpaces();
		if(peek(']')) {
			pos++;
		} else {
			while(true) {
				// A trailing comma, as in [1,], fails here with "a value".
				values.add(parseValue());
				skipSpaces();
				if(peek(',')) {
					pos++;
				} else {
					expect(']');
					break;
				}
			}
		}
		return new JSONArray(values.toArray(new JSONValue[0]));
	}
	
	private String parseString() throws ParseException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while(true) {
			if(pos >= text.length()) throw error("'\"'");
			// pos already points past c, so the closing quote is consumed before returning.
			char c = text.charAt(pos++);
			if(c == '"') return sb.toString();
			if(c != '\\') {
				sb.append(c);
				continue;
			}
			if(pos >= text.length()) throw error("an escape character");
			char e = text.charAt(pos++);
			switch(e) {
			case '"': case '\\': case '/': sb.append(e); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				try {
					sb.append((char)Integer.parseInt(text.substring(pos,pos+4),16));
				} catch(RuntimeException ex) {
					throw error("four hex digits");
				}
				pos += 4;
				break;
			default:
				// Steps back so the error column points at the bad escape character, not the one
				// after it.
				pos--;
				throw error("an escape character");
			}
		}
	}
	
	/**
	 * Reads an optional minus, integer digits, an optional fraction and an optional exponent. "-5"
	 * gives INTEGER -5, while "1.5e3" gives FLOAT 1500.
	 */
	private JSONValue parseNumber() throws ParseException {
		int start = pos;
		if(peek('-')) pos++;
		int digits = skipDigits();
		boolean isFloat = false;
		if(peek('.')) {
			isFloat = true;
			pos++;
			digits = skipDigits();
		}
		// An exponent is taken only after at least one digit, so "1.e5" stops at 'e' and fails
		// with "a digit".
		if(digits > 0 && (peek('e') || peek('E'))) {
			isFloat = true;
			pos++;
			if(peek('+') || peek('-')) pos++;
			digits = skipDigits();
		}
		// Catches "-", "1." and "2e", where the last digit run was empty.
		if(digits == 0) throw error("a digit");
		String number = text.substring(start,pos);
		return isFloat ? JSONValue.fromFloat(Float.parseFloat(number)) : JSONValue.fromLong(Long.parseLong(number));
	}
	
	private int skipDigits() {
		int start = pos;
		while(pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
		return pos - start;
	}
	
	private void skipSpaces() {
		while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}
	
	private boolean peek(char c) {
		return pos < text.length() && text.charAt(pos) == c;
	}
	
	private void expect(char c) throws ParseException {
		if(!peek(c)) throw error("'" + c + "'");
		pos++;
	}
	
	private ParseException error(String expected) {
		int line = 1,column = 1;
		for(int i = 0;i < pos && i < text.length();i++) {
			if(text.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		// At the end of input the message says "end of text" instead of quoting a character.
		String found = pos < text.length() ? "'" + text.charAt(pos) + "'" : "end of text";
		return new ParseException("Expected " + expected + " but found " + found + " at line " + line + ", column " + column,pos);
	}
}
