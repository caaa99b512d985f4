/*
 * Computes remainders for the "%" token on integers, on floats and element-wise on vectors, with
 * FGPNumerical choosing the hook from the operand types.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperatorType;

public class FGPModulus extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		// A float remainder keeps the dividend's sign: 5.5 % 2 gives 1.5, and a zero divisor gives
		// NaN.
		return left % right;
	}

	@Override
	protected int intComputation(int left, int right) {
		// -7 % 3 gives -1, and a zero divisor throws ArithmeticException.
		return left % right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		switch (left.length) {
		case 2:
			return new float[] { left[0] % right[0], left[1] % right[1] };
		case 3:
			return new float[] { left[0] % right[0], left[1] % right[1], left[2] % right[2] };
		case 4:
			return new float[] { left[0] % right[0], left[1] % right[1], left[2] % right[2], left[3] % right[3] };
		default:
			float[] r = new float[left.length];
			for (int i=0;i<left.length;i++) r[i] = left[i] % right[i];
			return r;
		}
	}

	@Override
	public String getOperator() {
		return "%";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.MODULUS;
	}

}
