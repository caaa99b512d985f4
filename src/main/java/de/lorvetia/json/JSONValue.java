/*
 * An immutable tagged value: each factory pairs a JSONValueType with the matching Java object, and
 * each getter casts it back. A getter of the wrong kind throws ClassCastException. On a NULL
 * value, getInteger and getBoolean throw NullPointerException, and getString returns null.
 */
package de.lorvetia.json;

/**
 * One JSON value of any type; integers are held as long, floats as float.
 */
public class JSONValue {
	private final JSONValueType type;
	private final Object value;
	
	private JSONValue(JSONValueType type,Object value) {
		this.type = type;
		this.value = value;
	}
	
	public static JSONValue fromInteger(int value) {
		// The int is widened to long, so every INTEGER value holds a Long whichever factory made
		// it.
		return new JSONValue(JSONValueType.INTEGER,(long)value);
	}
	
	public static JSONValue fromLong(long value) {
		return new JSONValue(JSONValueType.INTEGER,value);
	}
	
	public static JSONValue fromFloat(float value) {
		return new JSONValue(JSONValueType.FLOAT,value);
	}
	
	public static JSONValue fromString(String value) {
		return new JSONValue(JSONValueType.STRING,value);
	}
	
	public static JSONValue fromBoolean(boolean value) {
		return new JSONValue(JSONValueType.BOOLEAN,value);
	}
	
	public static JSONValue fromNull() {
		return new JSONValue(JSONValueType.NULL,null);
	}
	
	public static JSONValue fromArray(JSONArray value) {
		return new JSONValue(JSONValueType.ARRAY,value);
	}
	
	public static JSONValue fromObject(JSONObject value) {
		return new JSONValue(JSONValueType.OBJECT,value);
	}
	
	public JSONValueType getType() {
		return type;
	}
	
	public int getInteger() {
		// Keeps the low 32 bits of a long: 4294967297 gives 1. A FLOAT is truncated, so 4.7 gives
		// 4.
		return ((Number)value).intValue();
	}
	
	public float getFloat() {
		return ((Number)value).floatValue();
	}
	
	public String getString() {
		return (String)value;
	}
	
	public boolean getBoolean() {
		return (Boolean)value;
	}
	
	public JSONArray getArray() {
		return (JSONArray)value;
	}
	
	public JSONObject getObject() {
		return (JSONObject)value;
	}
	
	/**
	 * Scalars give their plain text, a string without quotes; arrays and objects their JSON text.
	 */
	@Override
	public String toString() {
		if(type == JSONValueType.ARRAY || type == JSONValueType.OBJECT) {
			StringBuilder out = new StringBuilder();
			JSONWriter.writeValue(out,this);
			return out.toString();
		}
		// String.valueOf gives "null" for NULL and "2.0" for the float 2.0, and JSONWriter writes
		// these scalars with this same text.
		return String.valueOf(value);
	}
}
