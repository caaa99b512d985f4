/*
 * Computes the bitwise AND of two integers for the "&" token. FGPNumerical sends NUMBER and
 * BOOLEAN operands here through toInt, while float or vector operands throw.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperatorType;

public class FGPBitwiseAND extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		throw new FGException("Can't do bitwise operations on floats");
	}

	@Override
	protected int intComputation(int left, int right) {
		// Example: 12 & 10 is binary 1100 & 1010, giving 8.
		return left & right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		throw new FGException("Can't do bitwise operations on vectors");
	}
	
	@Override
	public String getOperator() {
		return "&";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.BITWISE_AND;
	}

}
