/*
 * Integer script value. It converts to float by widening and to boolean by being non-zero. It
 * compares against numbers, floats, booleans and numeric strings in integer arithmetic.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

public class FGVInteger extends FGVariable {

	public final int value;

	public FGVInteger(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int toInt() {
		return value;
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
		return new FGVInteger(value);
	}

	@Override
	public FGCompareResult compare(FGVariable other) {
		int otherValue = 0;
		switch (other.getType()) {
		case NUMBER:
			otherValue = ((FGVInteger) other).value;
			break;
		case FLOAT:
			// The float is truncated toward zero, so 3 vs 3.7 compares EQUAL, and so does -3 vs
			// -3.7.
			otherValue = (int) ((FGVFloat) other).value;
			break;
		case BOOLEAN:
			otherValue = ((FGVBoolean) other).value ? 1 : 0;
			break;
		case STRING:
			try {
				// Integer.parseInt accepts only plain whole decimal text: "12" parses, while
				// "12.0" or " 12" returns ERROR.
				otherValue = Integer.parseInt(((FGVString) other).value);
			} catch (NumberFormatException e) {
				return FGCompareResult.ERROR;
			}
			break;
		default:
			// Arrays, maps, null and any other type throw rather than returning ERROR.
			throw new FGException("Can't compare integer to " + other.getType().toString());
		}
		return value < otherValue ? FGCompareResult.LEFT_SMALLER
				: value == otherValue ? FGCompareResult.EQUAL : FGCompareResult.LEFT_GREATER;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.NUMBER;
	}
}
