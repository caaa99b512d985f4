/*
 * Shared base for the arithmetic and bitwise operators: compute inspects both operand types and
 * routes to one of three abstract hooks that each subclass implements. Any vector operand forces
 * the element-wise path. Otherwise any float forces the float path, and two numbers or booleans
 * take the int path. Remaining mixes fall back to checking the operands' string forms for a dot.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGVariableType;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVVector;

public abstract class FGPNumerical extends FGOperator {
	
	protected abstract float floatComputation(float left, float right);
	protected abstract int intComputation(int left, int right);
	protected abstract float[] vectorComputation(float[] left, float[] right);

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		FGVariableType tl = left.getType();
		FGVariableType tr = right.getType();
		// A scalar beside a vector is repeated across the vector's length, so 2 + (1,2,3) becomes
		// (2,2,2) + (1,2,3).
		if (tl == FGVariableType.VECTOR || tr == FGVariableType.VECTOR) { // Vektoren behandeln
			float[] a_left;
			float[] a_right;
			if (tl == FGVariableType.VECTOR) a_left = ((FGVVector) left).getData();
			else {
				a_right = ((FGVVector) right).getData();
				a_left = new float[a_right.length];
				float f = left.toFloat();
				for (int i=0;i<a_left.length;i++) a_left[i] = f;
			}
			if (tr == FGVariableType.VECTOR) a_right = ((FGVVector) right).getData();
			else {
				a_left = ((FGVVector) left).getData();
				a_right = new float[a_left.length];
				float f = right.toFloat();
				for (int i=0;i<a_right.length;i++) a_right[i] = f;				
			}
			// Only two real vectors of different sizes can fail here, since a broadcast scalar
			// always takes its partner's length.
			if (a_left.length != a_right.length) throw new FGException("Can not do operation on vectors with different sizes");
			return new FGVVector(vectorComputation(a_left, a_right));
		} else if (tl == FGVariableType.FLOAT || tr == FGVariableType.FLOAT) { // float
			return new FGVFloat(floatComputation(left.toFloat(), right.toFloat()));
		} else if ((tl == FGVariableType.NUMBER || tl == FGVariableType.BOOLEAN) && (tr == FGVariableType.NUMBER || tr == FGVariableType.BOOLEAN)) { // int
			int il = left.toInt();
			int ir = right.toInt();
			FGOperatorType type = getType();
			// Two integers that do not divide exactly become a float: 7 / 2 gives 3.5, while 6 / 2
			// stays the integer 3. A zero divisor makes this remainder throw ArithmeticException.
			if (type == FGOperatorType.DIVIDE && il % ir != 0) { // Float falls Division nicht durch geht
				return new FGVFloat(floatComputation(il, ir));
			}
			return new FGVInteger(intComputation(left.toInt(), right.toInt()));
		} else { // Überprüfen ob Strings int oder float sind
			String sl = left.toString();
			String sr = right.toString();
			// The presence of a dot alone decides the type, so "1.5" and "2" take the float path.
			FGVariableType tls = sl.contains(".") ? FGVariableType.FLOAT : FGVariableType.NUMBER;
			FGVariableType trs = sr.contains(".") ? FGVariableType.FLOAT : FGVariableType.NUMBER;
			if (tls == FGVariableType.FLOAT || trs == FGVariableType.FLOAT) { // float
				return new FGVFloat(floatComputation(left.toFloat(), right.toFloat()));
			} else { // int
				return new FGVInteger(intComputation(left.toInt(), right.toInt()));
			}						
		}
	}


}
