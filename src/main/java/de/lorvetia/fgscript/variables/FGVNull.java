/*
 * Script null value. compare, getValue and toString all return Java null, numeric conversions give
 * 0, toBoolean gives false, and clone creates a fresh FGVNull.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGVariable;

public class FGVNull extends FGVariable {

	@Override
	public FGCompareResult compare(FGVariable other) {
		// Because this returns null, a caller testing compare(...) == EQUAL never matches a null
		// value.
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.NULL;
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
		return new FGVNull();
	}

}
