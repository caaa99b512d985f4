/*
 * Base of a singly linked chain of executable instructions: each node runs against a state and
 * points to its successor, and its line number stays -1 unless a subclass sets it.
 */
package de.lorvetia.fgscript;

public abstract class FGInstruction {

	private FGInstruction nextInstruction;
	protected int lineNumber = -1;
	
	public abstract void execute(FGState state);

	public FGInstruction getNextInstruction() {
		return nextInstruction;
	}

	public void setNextInstruction(FGInstruction nextInstruction) {
		this.nextInstruction = nextInstruction;
	}
	
	public int getLineNumber() {
		return this.lineNumber;
	}
	
	public abstract char getSerializationIdentifier();
}
