/*
 * Yields true for ">=" unless compare reports LEFT_SMALLER, so EQUAL, LEFT_GREATER and any other
 * result compare may return all count as true.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPGreaterEqual extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean((left.compare(right) != FGCompareResult.LEFT_SMALLER));
	}

	@Override
	public String getOperator() {
		return ">=";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.GREATER_EQUAL;
	}

}
