/*
 * Float script value. It converts to int by truncation and to boolean by being non-zero. It
 * compares against numbers, floats, booleans and numeric strings in float arithmetic.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

public class FGVFloat extends FGVariable {

	public final float value;

	public FGVFloat(float value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int toInt() {
		return (int) value;
	}

	@Override
	public float toFloat() {
		return value;
	}

	@Override
	public boolean toBoolean() {
		return value != 0;
	}

	@Override
	public FGVariable clone() {
		return new FGVFloat(value);
	}

	@Override
	public FGCompareResult compare(FGVariable other) {
		float otherValue = 0;
		switch (other.getType()) {
		case NUMBER:
			// The int widens to float, so large values can round: 16777217 becomes 16777216.0.
			otherValue = ((FGVInteger) other).value;
			break;
		case FLOAT:
			otherValue = ((FGVFloat) other).value;
			break;
		case BOOLEAN:
			otherValue = ((FGVBoolean) other).value ? 1.0f : 0.0f;
			break;
		case STRING:
			try {
				otherValue = Float.parseFloat(((FGVString) other).value);
			} catch (NumberFormatException e) {
				// Text that does not parse, such as "abc", returns ERROR instead of throwing.
				// Unsupported types still throw below.
				return FGCompareResult.ERROR;
			}
			break;
		default:
			throw new FGException("Can't compare float to " + other.getType().toString());
		}
		// NaN is neither smaller than nor equal to anything, so any comparison involving NaN ends
		// in LEFT_GREATER.
		return value < otherValue ? FGCompareResult.LEFT_SMALLER
				: value == otherValue ? FGCompareResult.EQUAL : FGCompareResult.LEFT_GREATER;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.FLOAT;
	}
}
