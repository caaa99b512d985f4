/*
 * Runs a counting loop through FGState.executeForLoop. Both bounds are computed once. The loop
 * runs |source − dest| times, plus one when includeDest is set, stepping toward dest and storing
 * each count in the local variable. For example, 1 to 4 excluding gives 1, 2, 3; 5 to 2 including
 * gives 5, 4, 3, 2. Equal bounds run zero times, or once when the bound is included.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;

public class FGIForLoop extends FGInstruction {
    private FGInstruction body;
    private FGOperation source, dest;
    private String localVariable;
    private boolean includeDest;

    public FGIForLoop(FGOperation source, FGOperation dest, String localVariable, boolean includeDest) {
        this.source = source;
        this.dest = dest;
        this.localVariable = localVariable;
        this.includeDest = includeDest;
    }

    public void setBody(FGInstruction body) {
        this.body = body;
    }

    @Override
    public void execute(FGState state) {
        state.executeForLoop(body, localVariable, source, dest, includeDest);
    }

    @Override
    public String toString() {
        return "FGIForEach for< " + source.toString() + " to " + dest.toString() + " (" + (includeDest ? "including" : "exluding") + ") as " + localVariable + ">";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'F';
    }

    public FGInstruction getBody() {
        return body;
    }

    public FGOperation getFrom() {
        return source;
    }

    public FGOperation getTo() {
        return dest;
    }

    public String getLocalVariable() {
        return localVariable;
    }

    public boolean isIncludeDest() {
        return includeDest;
    }
}
