/*
 * Shifts an integer left for the "<<" token. Only the int hook of FGPNumerical works, and float or
 * vector operands end in an FGException.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperatorType;

public class FGPBitshiftLeft extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		throw new FGException("Can't do bitwise operations on floats");
	}

	@Override
	protected int intComputation(int left, int right) {
		// Java uses only the low five bits of the shift count, so 1 << 33 gives 2.
		return left << right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		throw new FGException("Can't do bitwise operations on vectors");
	}

	@Override
	public String getOperator() {
		return "<<";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.BITSHIFT_LEFT;
	}

}
