/*
 * Expression node that assigns to an element of an array, map, vector or string. It evaluates the
 * new value first, then finds the container through the access node's getArray, then evaluates its
 * own index and writes the value in place. It returns the container itself rather than the
 * assigned value.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVString;
import de.lorvetia.fgscript.variables.FGVVector;

public class FGOAssignArray extends FGOperation {
    private FGOArrayAccess array;
    /**
     * This index is evaluated separately from the one held inside the access node; only that
     * node's container lookup is used.
     */
    private FGOperation index;
    private FGOperation value;

    public FGOAssignArray(FGOArrayAccess array, FGOperation index, FGOperation value) {
        this.array = array;
        this.index = index;
        this.value = value;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVariable value = this.value.compute(state);
        FGVariable v = array.getArray(state);
        if(v instanceof FGVArray) {
            ((FGVArray) v).set(index.compute(state).toInt(), value);
        } else if(v instanceof FGVMap) {
            ((FGVMap) v).set(index.compute(state), value);
        } else if(v instanceof FGVVector) {
            ((FGVVector) v).set(index.compute(state), value);
        } else if(v instanceof FGVString) {
            // Strings take only the first character of the value's text, so assigning "xyz" stores
            // 'x', and an empty value text makes charAt throw. The string variable's value is
            // replaced in place, so "abc" with index 1 and value "z" becomes "azc".
            char ch = value.toString().charAt(0);
            char[] chars = ((FGVString) v).value.toCharArray();
            chars[index.compute(state).toInt()] = ch;
            ((FGVString) v).value = new String(chars);
        } else {
            throw new FGException("'" + array.toString() + "' is neither an array nor a map nor a vector nor as string");
        }
        return v;
    }

    @Override
    public String toString() {
        return array.toString() + "[" + index.toString() + "]->(" + value.toString() + ")";
    }

    public FGOArrayAccess getArrayAccess() {
        return array;
    }

    public FGOperation getIndex() {
        return index;
    }

    public FGOperation getValue() {
        return value;
    }
}
