/*
 * Yields true for "<=" unless compare reports LEFT_GREATER, so EQUAL, LEFT_SMALLER and any other
 * result compare may return count as true.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPSmallerEqual extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean((left.compare(right) != FGCompareResult.LEFT_GREATER));
	}

	@Override
	public String getOperator() {
		return "<=";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.SMALLER_EQUALS;
	}

}
