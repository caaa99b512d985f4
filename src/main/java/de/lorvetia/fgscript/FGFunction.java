package de.lorvetia.fgscript;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Represents a function in fgScript. Functions can be <code>public</code> and <code>private</code>.
 *
 */
public class FGFunction {
	
	public static final int TYPE_PARSED = 1;
	public static final int TYPE_OTHER = 2;
	public static final int TYPE_CONSTRUCTOR = 3;
	
	final String functionName;
	private String[] parameterNames;
	int parameterCount;
	private FGInstruction instruction;
	private FGScript script;
	/**
	 * Defaults to TYPE_OTHER. Subclasses and the parser overwrite it, for example FGConstructor
	 * sets TYPE_CONSTRUCTOR.
	 */
	int type = TYPE_OTHER;
	LinkedList<FGAnnotation> annotations = new LinkedList<>();
	/**
	 * Functions are public unless the parser marks them private.
	 */
	FGField.FGFieldVisibility visibility = FGField.FGFieldVisibility.PUBLIC;
	
	/**
	 * Initialises a new function with the given name
	 * @param functionName the name of the function
	 */
	public FGFunction(String functionName) {
		this.functionName = functionName;
	}
	
	/**
	 * Returns whether the function is public or private
	 * @return the visibility
	 */
	public FGField.FGFieldVisibility getVisibility() {
		return visibility;
	}
	
	/**
	 * Adds parameter names to the function
	 * @param pars the argument names
	 */
	public void setParameters(String... pars) {
		// The count is taken from the names, so setParameters replaces any count given earlier.
		// Java functions set the count directly and never have names.
		this.parameterCount = pars.length;
		this.parameterNames = new String[pars.length];
		for(int i = 0;i < parameterCount;i++) {
			parameterNames[i] = pars[i];
		}
	}
	
	/**
	 * Returns the name of this mehtod
	 * @return the name
	 */
	public String getFunctionName() {
		return functionName;
	}
	
	/**
	 * Returns the number of parameters of this function
	 * @return the parameter count
	 */
	public int getParameterCount() {
		return parameterCount;
	}
	
	/**
	 * Returns the names of the parameters of this function. If <code>array</code> is null, a new array will be created and the names will be put inside
	 * @param array the array to put the names in or null 
	 * @return the array with the names in it (if the input array was null, the new created array) 
	 */
	public String[] getParameterNames(String[] array) {
		// A supplied array must hold at least parameterCount entries, or an
		// ArrayIndexOutOfBoundsException is thrown. Extra slots are left untouched.
		if(array == null) {
			array = new String[parameterCount];
		}
		for(int i = 0;i < parameterCount;i++) {
			array[i] = this.parameterNames[i];
		}
		return array;
	}
	
	/**
	 * Sets the instruction of this function. This should never be called manually, since there is a special parser which parses a script and returns functions with instructions
	 * @param instruction the instruction
	 */
	public void setInstruction(FGInstruction instruction) {
		this.instruction = instruction;
	}
	
	/**
	 * Sets the script of this function. This should never be called manually, since there is a special parser which parses a script and sets the script of the functions automatically.
	 * @param script the script
	 */
	void setScript(FGScript script) {
		this.script = script;
	}
	
	/**
	 * Returns the type of this function according to FGFunction.TYPE_*.
	 * @return the type of this function
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Invokes this function with the given arguments in a new state using the script of this function.
	 * @param args the argument array
	 * @return the return value
	 * @throws FGException if the number of arguments does not match the parameter count
	 */
	public FGVariable invoke(FGVariable... args) {
		// Both an excess and a shortage of arguments are rejected, so only the exact count reaches
		// the unchecked invoke below.
		if(args.length > parameterCount) throw new FGException("More arguments than required for function [" + functionName + "] (" + args.length + " > " + parameterCount + ")");
		if(args.length < parameterCount) throw new FGException("Less arguments than required for function [" + functionName + "] (" + args.length + " < " + parameterCount + ")");
		// Each call gets a fresh state, so locals from one call never reach another. This entry
		// point has no class scope or instance.
		FGState state = new FGState();
		state.setCurrentScript(script);
		return invoke(state, args);
	}
	
	/**
	 * Invokes this function WITHOUT checking the argument count
	 * @param state the state to invoke the function with
	 * @param args the arguments
	 * @return the return value
	 */
	FGVariable invoke(FGState state, FGVariable... args) {
		// Each argument is cloned before binding, so a script assigning to a parameter does not
		// change the caller's value. The caller must supply at least parameterCount arguments.
		for(int i = 0;i < parameterCount;i++) {
			// Parameters are bound as locals without consulting globals, so a parameter named like
			// a global shadows it rather than overwriting it.
			state.setLocalVariableNoGlobals(parameterNames[i], args[i].clone());
		}
		state.execute(instruction);
		// This is whatever the executed instructions left as the state's return value.
		return state.getReturnValue();
	}
	
	/**
	 * Returns a copy of the annotation with the given name which is associated with this function or <code>null</code> if there is no such annotation
	 * @param name the name of the annotation
	 * @return the annotation
	 */
	public FGAnnotation getAnnotation(String name) {
		for(FGAnnotation ann : annotations) {
			if(ann.name.equals(name)) {
				// A clone is returned, so callers cannot change the annotation stored on the
				// function.
				return ann.clone();
			}
		}
		return null;
	}
	
	/**
	 * Returns an iterator to iterate over all annotations associated with this function
	 * @return an iterator over the annotation list
	 */
	public Iterator<FGAnnotation> getAnnotations() {
		// The iterator is over the live list, so its remove modifies this function's annotations.
		return annotations.iterator();
	}
	
	/**
	 * Returns the first instruction of this function or null, if no instruction has been set
	 * @return the instruction
	 */
	public FGInstruction getInstruction() {
		return instruction;
	}
	
	/**
	 * Returns the number of annotations associated with this function
	 * @return the number of annotations
	 */
	public int getAnnotationCount() {
		return annotations.size();
	}
	
}
