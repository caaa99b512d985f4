/*
 * Multiplies numeric operands for the "*" token. Vectors are multiplied component by component,
 * not as a dot product, so (1,2) * (3,4) gives (3,8).
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperatorType;

public class FGPMultiply extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		return left * right;
	}

	@Override
	protected int intComputation(int left, int right) {
		return left * right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		// Lengths 2 to 4 are unrolled and other lengths use the loop. right is indexed by left's
		// length, so callers must pass equal lengths, which FGPNumerical checks.
		switch (left.length) {
		case 2:
			return new float[] { left[0] * right[0], left[1] * right[1] };
		case 3:
			return new float[] { left[0] * right[0], left[1] * right[1], left[2] * right[2] };
		case 4:
			return new float[] { left[0] * right[0], left[1] * right[1], left[2] * right[2], left[3] * right[3] };
		default:
			float[] r = new float[left.length];
			for (int i=0;i<left.length;i++) r[i] = left[i] * right[i];
			return r;
		}
	}

	@Override
	public String getOperator() {
		return "*";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.MULTIPLY;
	}

}
