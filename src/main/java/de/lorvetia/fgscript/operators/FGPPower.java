/*
 * Raises the left operand to the power of the right for the "^" token. Every case is computed
 * through Math.pow in double precision and the result is narrowed.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperatorType;

public class FGPPower extends FGPNumerical {

	@Override
	protected float floatComputation(float left, float right) {
		// A negative base with a fractional exponent gives NaN.
		return (float) Math.pow(left, right);
	}

	@Override
	protected int intComputation(int left, int right) {
		// Results are cast to int, so 2 ^ -1 gives 0, and values beyond the int range clamp to
		// Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (int) Math.pow(left, right);
	}

	@Override
	protected float[] vectorComputation(float[] left, float[] right) {
		switch (left.length) {
		case 2:
			return new float[] { (float) Math.pow(left[0], right[0]), (float) Math.pow(left[1], right[1]) };
		case 3:
			return new float[] { (float) Math.pow(left[0], right[0]), (float) Math.pow(left[1], right[1]), (float) Math.pow(left[2], right[2]) };
		case 4:
			return new float[] { (float) Math.pow(left[0], right[0]), (float) Math.pow(left[1], right[1]), (float) Math.pow(left[2], right[2]), (float) Math.pow(left[3], right[3]) };
		default:
			float[] r = new float[left.length];
			for (int i=0;i<left.length;i++) r[i] = (float) Math.pow(left[i], right[i]);
			return r;
		}
	}

	@Override
	public String getOperator() {
		return "^";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.POWER;
	}

}
