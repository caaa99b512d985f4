/*
 * Expression node that reads one element by index from an array, map, vector or string. The
 * container comes either from a variable target or, for nested access, from a parent
 * FGOArrayAccess that is evaluated first. FGOAssignArray reuses getArray to find the container it
 * writes into.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGOperationTarget;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVString;
import de.lorvetia.fgscript.variables.FGVVector;

public class FGOArrayAccess extends FGOperation {
    /**
     * Exactly one of target or parent is set, depending on which constructor ran; the other stays
     * null.
     */
    private FGOperationTarget target;
    private FGOperation index;
    private FGOArrayAccess parent;

    public FGOArrayAccess(FGOperationTarget target, FGOperation index) {
        this.target = target;
        this.index = index;
    }

    public FGOArrayAccess(FGOArrayAccess parent, FGOperation index) {
        this.parent = parent;
        this.index = index;
    }

    /**
     * Resolves the container without applying this node's own index: it reads the target directly,
     * or takes the element that the parent access yields.
     */
    FGVariable getArray(FGState state) {
        FGVariable var;
        if(parent == null) {
            var = target.readFrom(state);
        } else {
            var = parent.compute(state);
        }
        return var;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVariable var = getArray(state);
        // Arrays and strings take the index as an integer via toInt, while maps and vectors
        // receive the computed index variable itself. Strings yield a new one-character string, so
        // "abc" with index 1 gives "b".
        if(var instanceof FGVArray) {
            return ((FGVArray) var).get(index.compute(state).toInt());
        } else if(var instanceof FGVMap) {
            return ((FGVMap) var).get(index.compute(state));
        } else if(var instanceof FGVVector) {
            return ((FGVVector) var).get(index.compute(state));
        } else if(var instanceof FGVString) {
            return new FGVString(new String(new char[]{((FGVString) var).value.charAt(index.compute(state).toInt())}));
        }
        // The message names the target path, or the parent's text form for nested access.
        throw new FGException("Invalid array access, '" + (target == null ? parent.toString() : target.getPath()) + "' is neither an array nor a map nor as string");
    }

    @Override
    public String toString() {
        return (target == null ? parent.toString() : target.getPath()) + "[" + index.toString() + "]";
    }

    public FGOperation getIndex() {
        return index;
    }

    public FGOperationTarget getTarget() {
        return target;
    }

    public FGOArrayAccess getParent() {
        return parent;
    }

    /**
     * Valid only on nodes built from a target, because parent-based nodes leave target null.
     */
    public String getArrayName() {
        return target.getPath();
    }
}
