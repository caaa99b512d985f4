/*
 * On each compute, builds a new FGVMap by evaluating key i and value i for every index and storing
 * the pair. toString writes the pairs back as key=>value inside braces.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVNull;

/**
 * A map literal such as {"a" => 1}; keys and values pair up by index.
 */
public class FGOMapInit extends FGOperation {
    private FGOperation[] keys;
    private FGOperation[] values;

    public FGOMapInit(FGOperation[] keys, FGOperation[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVMap map = new FGVMap();
        // The loop runs over keys.length, so values must hold at least as many operations as keys.
        for (int i = 0; i < keys.length; i++) {
            // The value is computed before its key, because map.set evaluates its arguments after
            // this line. A null result is stored as an FGVNull.
            FGVariable value = values[i].compute(state);
            // Copied like array literal elements, so the literal's own constants stay untouched.
            map.set(keys[i].compute(state), value == null ? new FGVNull() : value.clone());
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(keys[i].toString()).append("=>").append(values[i].toString());
        }
        return sb.append('}').toString();
    }

    public FGOperation[] getKeys() {
        return keys;
    }

    public FGOperation[] getValues() {
        return values;
    }
}
