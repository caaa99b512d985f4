/*
 * Boolean script value that converts to 1 or 0. It compares with numbers, floats, booleans and
 * strings by mapping both sides to the integers 0 and 1.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

public class FGVBoolean extends FGVariable {

	public final boolean value;

	public FGVBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int toInt() {
		return value ? 1 : 0;
	}

	@Override
	public float toFloat() {
		return value ? 1.0f : 0.0f;
	}

	@Override
	public boolean toBoolean() {
		return value;
	}

	@Override
	public FGVariable clone() {
		return new FGVBoolean(value);
	}

	@Override
	public FGCompareResult compare(FGVariable other) {
		int thisValue = value ? 1 : 0;
		int otherValue = 0;
		switch (other.getType()) {
		case NUMBER:
			otherValue = ((FGVInteger) other).value;
			break;
		case FLOAT:
			// The float is truncated toward zero. So true against 1.9 becomes 1 vs 1 (EQUAL),
			// while true against 0.5 gives LEFT_GREATER.
			otherValue = (int) ((FGVFloat) other).value;
			break;
		case BOOLEAN:
			otherValue = ((FGVBoolean) other).value ? 1 : 0;
			break;
		case STRING:
			// Only the exact text "true" counts as 1, so "TRUE" or "1" become 0.
			otherValue = other.toString().equals("true") ? 1 : 0;
			break;
		// Arrays, maps, null and any other type throw instead of returning ERROR.
		default:
			throw new FGException("Can't compare boolean to " + other.getType().toString());
		}
		return thisValue < otherValue ? FGCompareResult.LEFT_SMALLER
				: thisValue == otherValue ? FGCompareResult.EQUAL : FGCompareResult.LEFT_GREATER;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.BOOLEAN;
	}
}
