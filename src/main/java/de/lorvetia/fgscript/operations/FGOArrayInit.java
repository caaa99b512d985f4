/*
 * Evaluates every element operation in order against the state and wraps the results in a new
 * FGVArray, so each compute returns a separate array. toString renders the literal back in braces.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;

/**
 * An array literal such as {1, 2, 3}; every compute builds a new array.
 */
public class FGOArrayInit extends FGOperation {
    private FGOperation[] values;

    public FGOArrayInit(FGOperation[] values) {
        this.values = values;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVariable[] data = new FGVariable[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = values[i].compute(state);
        }
        return new FGVArray(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < values.length; i++) {
            // Commas go only between elements, so an empty literal prints as {} and two elements
            // as {1,2}.
            if (i > 0) sb.append(',');
            sb.append(values[i].toString());
        }
        return sb.append('}').toString();
    }

    public FGOperation[] getValues() {
        return values;
    }
}
