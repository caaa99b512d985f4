package de.lorvetia.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys keep the order in which they were put or parsed, so written text follows the input.
 */
public class JSONObject implements Iterable<Map.Entry<String,JSONValue>> {
	private final LinkedHashMap<String,JSONValue> values = new LinkedHashMap<>();
	
	public void putValue(String key,JSONValue value) {
		// Putting an existing key replaces its value but keeps the key's first position in the
		// order.
		values.put(key,value);
	}
	
	/**
	 * A null string is stored as JSON null.
	 */
	public void putString(String key,String value) {
		putValue(key,value == null ? JSONValue.fromNull() : JSONValue.fromString(value));
	}
	
	public void putObject(String key,JSONObject value) {
		putValue(key,JSONValue.fromObject(value));
	}
	
	/**
	 * A missing key gives false; a stored JSON null has type NULL.
	 */
	public boolean hasValue(String key,JSONValueType type) {
		JSONValue value = values.get(key);
		return value != null && value.getType() == type;
	}
	
	public String getString(String key) {
		// A missing key throws NullPointerException; call hasValue first.
		return values.get(key).getString();
	}
	
	public JSONObject getObject(String key) {
		return values.get(key).getObject();
	}
	
	@Override
	public Iterator<Map.Entry<String,JSONValue>> iterator() {
		return values.entrySet().iterator();
	}
}
