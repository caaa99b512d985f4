/*
 * Adds two numeric operands for the script's "+" token. FGPNumerical.compute picks the int, float
 * or element-wise vector hook from the operand types, and this class supplies the three sums.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperatorType;

public class FGPAdd extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		return left + right;
	}

	@Override
	protected int intComputation(int left, int right) {
		// Wraps on overflow as Java int addition does, so Integer.MAX_VALUE + 1 gives
		// Integer.MIN_VALUE.
		return left + right;
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		switch (left.length) {
		case 2:
			return new float[] { left[0] + right[0], left[1] + right[1] };
		case 3:
			return new float[] { left[0] + right[0], left[1] + right[1], left[2] + right[2] };
		case 4:
			return new float[] { left[0] + right[0], left[1] + right[1], left[2] + right[2], left[3] + right[3] };
		default:
			float[] r = new float[left.length];
			for (int i=0;i<left.length;i++) r[i] = left[i] + right[i];
			return r;
		}
	}

	@Override
	public String getOperator() {
		return "+";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.ADD;
	}

}
