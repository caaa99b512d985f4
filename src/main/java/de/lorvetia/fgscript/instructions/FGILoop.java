/*
 * Runs a while loop through FGState.executeLoop. The condition is checked before every pass, so a
 * condition that starts false runs the body zero times. A return value or a break request ends the
 * loop.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;

public class FGILoop extends FGInstruction {
    private FGOperation condition;
    private FGInstruction body;

    public FGILoop(FGOperation condition) {
        this.condition = condition;
    }

    public void setBody(FGInstruction body) {
        this.body = body;
    }

    @Override
    public void execute(FGState state) {
        state.executeLoop(body, condition);
    }

    @Override
    public String toString() {
        // Calls body.toString() directly, so setBody must have been called first or this throws
        // NullPointerException.
        return "FGILoop while< " + condition.toString() + " > do < " + body.toString() + " >";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'L';
    }

    public FGOperation getCondition() {
        return condition;
    }

    public FGInstruction getBody() {
        return body;
    }
}
