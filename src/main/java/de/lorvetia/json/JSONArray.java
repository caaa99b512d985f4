package de.lorvetia.json;

/**
 * A fixed list of values, as read from or written to a JSON array.
 */
public class JSONArray {
	private final JSONValue[] values;
	
	public JSONArray(JSONValue[] values) {
		// Keeps the given array itself, so later writes to it show here.
		this.values = values;
	}
	
	public int length() {
		return values.length;
	}
	
	public JSONValue getValue(int index) {
		return values[index];
	}
}
