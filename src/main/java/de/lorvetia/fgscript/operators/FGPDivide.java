/*
 * Divides numeric operands for the "/" token. FGPNumerical turns an inexact division of two
 * integers into a float, so this class only supplies plain quotients.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperatorType;

public class FGPDivide extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		// Float division by zero gives Infinity or NaN rather than an exception.
		return left / right;
	}

	@Override
	protected int intComputation(int left, int right) {
		// Truncates toward zero, and a zero divisor throws ArithmeticException.
		return left / right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		switch (left.length) {
		case 2:
			return new float[] { left[0] / right[0], left[1] / right[1] };
		case 3:
			return new float[] { left[0] / right[0], left[1] / right[1], left[2] / right[2] };
		case 4:
			return new float[] { left[0] / right[0], left[1] / right[1], left[2] / right[2], left[3] / right[3] };
		default:
			float[] r = new float[left.length];
			for (int i=0;i<left.length;i++) r[i] = left[i] / right[i];
			return r;
		}
	}

	@Override
	public String getOperator() {
		return "/";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.DIVIDE;
	}

}
