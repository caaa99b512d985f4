/*
 * Makes a script class callable like a function. Invoking it creates a new instance, runs the
 * class's constructor body for this parameter count against that instance in a fresh state, and
 * returns the instance wrapped as an object value.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVObject;

public class FGConstructor extends FGFunction {

	private FGClass fgClass;
	private FGFunction classConstructFunction;
	
	public FGConstructor(FGClass fgClass, int paramCount) {
		super(fgClass.name);
		
		if(paramCount == 0 && !fgClass.hasDefaultConstructor()) {
			throw new FGException("'" + fgClass.name + "' does not have a default constructor (0 parameters)");
		}
		
		this.fgClass = fgClass;
		this.parameterCount = paramCount;
		this.classConstructFunction = fgClass.getConstructor(paramCount);
		
		this.type = FGFunction.TYPE_CONSTRUCTOR;
	}
	
	@Override
	public FGVariable invoke(FGVariable... args) {
		FGClassInstance instance = new FGClassInstance(fgClass);
		
		// When getConstructor found no function for this arity, the bare instance is returned
		// without running any constructor body.
		if(classConstructFunction != null) {
			FGState state = new FGState();
			state.setCurrentScript(fgClass.getScript());
			state.setClassInformation(fgClass, instance);
			classConstructFunction.invoke(state, args);
		}
		
		return new FGVObject(instance);
	}

}
