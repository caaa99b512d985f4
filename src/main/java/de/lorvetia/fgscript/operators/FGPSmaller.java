/*
 * Yields true for "<" only when left.compare(right) returns LEFT_SMALLER. EQUAL and every other
 * result give false.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPSmaller extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean((left.compare(right) == FGCompareResult.LEFT_SMALLER));
	}

	@Override
	public String getOperator() {
		return "<";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.SMALLER;
	}

}
