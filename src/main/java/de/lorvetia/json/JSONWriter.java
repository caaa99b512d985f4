/*
 * Serializes recursively. writeValue switches on the value type: arrays go in brackets, objects go
 * in braces in their iteration order, strings are escaped, and scalars print through
 * JSONValue.toString. JSONValue.toString in turn calls writeValue for arrays and objects.
 */
package de.lorvetia.json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Writes compact JSON text that JSONParser reads back to equal values.
 */
public class JSONWriter {
	public String writeJSON(JSONObject object) {
		StringBuilder out = new StringBuilder();
		writeValue(out,JSONValue.fromObject(object));
		return out.toString();
	}
	
	public void writeJSON(File file,JSONObject object) throws IOException {
		Files.writeString(file.toPath(),writeJSON(object),StandardCharsets.UTF_8);
	}
	
	static void writeValue(StringBuilder out,JSONValue value) {
		switch(value.getType()) {
		case STRING:
			writeString(out,value.getString());
			break;
		case ARRAY:
			JSONArray array = value.getArray();
			out.append('[');
			for(int i = 0;i < array.length();i++) {
				if(i > 0) out.append(',');
				writeValue(out,array.getValue(i));
			}
			out.append(']');
			break;
		case OBJECT:
			out.append('{');
			boolean first = true;
			for(Map.Entry<String,JSONValue> entry : value.getObject()) {
				if(!first) out.append(',');
				first = false;
				writeString(out,entry.getKey());
				out.append(':');
				writeValue(out,entry.getValue());
			}
			out.append('}');
			break;
		default:
			// Numbers, booleans and null print their plain text; FLOAT 2.0 becomes 2.0, which
			// JSONParser reads back as FLOAT.
			out.append(value.toString());
		}
	}
	
	private static void writeString(StringBuilder out,String str) {
		out.append('"');
		for(char c : str.toCharArray()) {
			switch(c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if(c < 0x20) out.append(String.format("\\u%04x",(int)c));
				else out.append(c);
			}
		}
		out.append('"');
	}
}
