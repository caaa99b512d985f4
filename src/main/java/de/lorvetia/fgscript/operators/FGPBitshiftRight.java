/*
 * Shifts an integer right for the ">>" token, keeping the sign bit. Float and vector operands are
 * refused with an FGException.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperatorType;

public class FGPBitshiftRight extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		throw new FGException("Can't do bitwise operations on floats");
	}

	@Override
	protected int intComputation(int left, int right) {
		// This is an arithmetic shift, so -8 >> 1 gives -4, and the count is masked to five bits.
		return left >> right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		throw new FGException("Can't do bitwise operations on vectors");
	}
	
	@Override
	public String getOperator() {
		return ">>";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.BITSHIFT_RIGHT;
	}

}
