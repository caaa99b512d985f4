/*
 * Evaluates one parsed call expression. All arguments are computed first in the caller's state. A
 * single name is resolved to a function and cached for the current script. A dotted path instead
 * invokes a method on the object reached through the path. The javaFunction flag is set during
 * lookup but is not read here.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVFieldHolder;
import de.lorvetia.fgscript.variables.FGVObject;

public class FGFunctionCall {
	private FGOperationTarget target;
	private FGFunction functionLink;
	private FGScript lastLink;
	private FGOperation[] args;
	private boolean constructorCall = false;
	private boolean javaFunction = false;
	
	public FGFunctionCall(FGOperationTarget target, FGOperation... args) {
		this.target = target;
		this.args = args;
	}
	
	public FGVariable invoke(FGState state) {
		FGScript script = state.getCurrentScript();
		if(script == null) throw new FGException("Function calling is not supported by the current state");
		FGVariable[] args = new FGVariable[this.args.length];
		for(int i = 0;i < args.length;i++) {
			args[i] = this.args[i].compute(state);
		}
		if(target.isSinglePathElement()) {
			FGFunction function;
			// The cached link is reused only while the same script is current. A lookup that found
			// nothing leaves the link null, so that lookup runs again on every call.
			if(lastLink == script && functionLink != null) {
				function = functionLink;
			} else {
				// A method of the enclosing class takes precedence over a script-level function
				// with the same name and arity. The link of another script is dropped first.
				functionLink = null;
				if(state.getClassScope() != null) {
					functionLink = state.getClassScope().getMethod(target.getLastPathElement(), args.length);
				}
				if(functionLink == null) {
					functionLink = script.getFunction(target.getPath(), this.args.length);
				}
				lastLink = script;
				function = functionLink;
				constructorCall 	= 	(functionLink instanceof FGConstructor);
				javaFunction 		= 	(functionLink instanceof FGJavaFunction);
			}
			if(function == null) throw new FGException("Function overload \"" + target.getPath() + "(" + args.length + " parameter(s))\" does not exist");
			// Constructors go through their public invoke, which builds its own state. Other
			// functions get a fresh state rather than the caller's one. Class scope and instance
			// are copied into it so that a method called by bare name inside a class still sees
			// its object.
			if(constructorCall) {
				return function.invoke(args);
			} else {
				FGState newState = new FGState();
				newState.setCurrentScript(script);
				newState.setClassInformation(state.getClassScope(), state.getClassInstance());
				return function.invoke(newState, args);
			}
		} else {
			// For a path like a.b.m, getTopLevelObject resolves a.b, and m is invoked on that
			// object with the caller's class scope passed along. Any holder that is not an
			// FGVObject is rejected.
			FGVFieldHolder fh = target.getTopLevelObject(state);
			if(fh instanceof FGVObject) {
				return ((FGVObject)fh).invokeMethod(target.getLastPathElement(), state.getClassScope(), args);
			} else {
				throw new FGException("Can not invoke methods on variable type '" + fh.getType() + "'");
			}
		}
	}
	
	public String getFunction() {
		return target.getPath();
	}
	
	public FGOperation[] getArgs() {
		return args;
	}

	public FGOperationTarget getTargetFunction() {
		return target;
	}
}
