/*
 * Does nothing itself. FGState.execute recognises it after running it, raises the break request
 * and stops, and the enclosing loop method then clears the request and exits.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGState;

public class FGIBreak extends FGInstruction {
    @Override
    public void execute(FGState state) {}

    @Override
    public String toString() {
        return "FGIBreak";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'B';
    }
}
