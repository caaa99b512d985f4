/*
 * Negation of FGPEquals: yields an FGVBoolean for "!=" that is true for every compare result other
 * than EQUAL.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPNotEquals extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean(!(left.compare(right) == FGCompareResult.EQUAL));
	}

	@Override
	public String getOperator() {
		return "!=";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.NOT_EQUALS;
	}

}
