/*
 * Computes a cross product for the "#" token and accepts only two vectors of equal length. Length
 * 3 yields the usual vector, length 2 yields the scalar z component, and any other length or
 * operand type throws an FGException.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGVariableType;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVVector;

public class FGPCross extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		FGVariableType tl = left.getType();
		FGVariableType tr = right.getType();
		if (tl == FGVariableType.VECTOR && tr == FGVariableType.VECTOR) {
			float[] a = ((FGVVector) left).getData();
			float[] b = ((FGVVector) right).getData();
			if (a.length != b.length) throw new FGException("Can not perform cross product on vectors with different lengths");
			switch (a.length) {
			case 2:
				// For 2D vectors the result is a scalar: (1,0) # (0,1) gives 1*1 - 0*0 = 1.
				return new FGVFloat(a[0]*b[1] - b[0]*a[1]);
			case 3:
				// Standard 3D cross product: (1,0,0) # (0,1,0) gives (0,0,1).
				float xx = a[1]*b[2] - a[2]*b[1];
				float yy = a[2]*b[0] - a[0]*b[2];
				float zz = a[0]*b[1] - a[1]*b[0];
				return new FGVVector(xx, yy, zz);
			default:
				throw new FGException("Cross product for vector length > 2 not supported");
			}
		}
		throw new FGException("Can not perform cross product on " + tl.toString() + " and " + tr.toString());
	}

	@Override
	public String getOperator() {
		return "#";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.CROSS;
	}

}
