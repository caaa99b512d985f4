/*
 * Runs a foreach loop through FGState.executeForEachLoop. For an array, a clone of each item is
 * bound to the local name. For a map, a single helper map is bound, and its "index", "key" and
 * "value" entries are rewritten on each pass. Any other value type throws an FGException. The body
 * comes later through setBody; a null body runs nothing.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;

public class FGIForEach extends FGInstruction {
    private FGInstruction body;
    private FGOperation dataSource;
    private String localVariable;

    public FGIForEach(FGOperation list, String local) {
        this.dataSource = list;
        this.localVariable = local;
    }

    public void setBody(FGInstruction body) {
        this.body = body;
    }

    @Override
    public void execute(FGState state) {
        state.executeForEachLoop(body, dataSource, localVariable);
    }

    @Override
    public String toString() {
        return "FGIForEach foreach < " + dataSource.toString() + " as " + localVariable + ">";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'E';
    }

    public FGInstruction getBody() {
        return body;
    }

    public FGOperation getDataSource() {
        return dataSource;
    }

    public String getLocalVariable() {
        return localVariable;
    }
}
