/*
 * Wraps any Java object as a script value of type JAVA_OBJECT. The object is reachable only
 * through the public field: getValue and toString return null, and the conversions give 0 or
 * false. clone makes a new wrapper around the same object.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGVariable;

public class FGVJavaObject extends FGVariable {

	public Object object;
	
	public FGVJavaObject(Object o) {
		object = o;
	}
	
	@Override
	public FGCompareResult compare(FGVariable other) {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public FGVariableType getType() {
		return FGVariable.FGVariableType.JAVA_OBJECT;
	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	public int toInt() {
		return 0;
	}

	@Override
	public float toFloat() {
		return 0;
	}

	@Override
	public boolean toBoolean() {
		return false;
	}

	@Override
	public FGVariable clone() {
		return new FGVJavaObject(object);
	}

}
