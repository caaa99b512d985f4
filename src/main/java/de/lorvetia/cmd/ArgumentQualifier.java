/*
 * Builds the argument checks that Command.run applies to each parsed JSON argument. Every factory
 * returns a lambda that rejects by returning false and never throws on a type mismatch, so
 * qualifiers can be nested: an array qualifier can check each element with another qualifier.
 */
package de.lorvetia.cmd;

import de.lorvetia.json.JSONArray;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONValueType;

public interface ArgumentQualifier {
	public boolean accept(JSONValue arg);
	
	/**
	 * Accepts when the argument's type equals any listed type; called with no types, it rejects
	 * every argument.
	 */
	public static ArgumentQualifier types(JSONValueType... types) {
		return (arg) -> {
			for(JSONValueType t : types) {
				if(arg.getType() == t) return true;
			}
			return false;
		};
	}
	
	/**
	 * Needs an ARRAY of exactly this length; a null element qualifier accepts any element, so
	 * array(2, null) accepts [1,"a"] but rejects [1].
	 */
	public static ArgumentQualifier array(int length,ArgumentQualifier elementQualifier) {
		return (arg) -> {
			if(arg.getType() != JSONValueType.ARRAY) return false;
			JSONArray array = arg.getArray();
			int arrayLength = array.length();
			if(arrayLength != length) return false;
			if(elementQualifier == null) return true;
			for(int i = 0;i < arrayLength;i++) {
				if(!elementQualifier.accept(array.getValue(i))) return false;
			}
			return true;
		};
	}

	public static ArgumentQualifier array(int minLength,int maxLength,ArgumentQualifier elementQualifier) {
		return (arg) -> {
			if(arg.getType() != JSONValueType.ARRAY) return false;
			JSONArray array = arg.getArray();
			int arrayLength = array.length();
			// A negative maxLength drops the upper bound: min 2, max -1 accepts length 5, while
			// min 1, max 3 rejects length 4.
			if(maxLength < 0) {
				if(arrayLength < minLength) return false;
			} else {
				if(arrayLength < minLength || arrayLength > maxLength) return false;
			}
			if(elementQualifier == null) return true;
			for(int i = 0;i < arrayLength;i++) {
				if(!elementQualifier.accept(array.getValue(i))) return false;
			}
			return true;
		};
	}
}
