package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGVariable;

/**
 * Contract for values whose named members are read and written relative to a class scope; FGVMap
 * and FGVObject implement it.
 */
public interface FGVFieldHolder {
	public FGVariable.FGVariableType getType();

	public FGVariable getElement(String varname, FGClass scope);

	public void setElement(String varname, FGVariable value, FGClass scope);
}
