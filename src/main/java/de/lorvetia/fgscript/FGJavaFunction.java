package de.lorvetia.fgscript;

public class FGJavaFunction extends FGFunction {

	private FGJavaFunctionRunnable runnable;
	/**
	 * Exactly one of runnable and classRunnable is set, depending on the constructor used.
	 */
	private FGJavaFunctionClassRunnable classRunnable;
	
	public FGJavaFunction(String functionName, int parameterCount, FGJavaFunctionRunnable runnable) {
		super(functionName);
		this.runnable = runnable;
		// The parameter names stay unset, so the inherited unchecked invoke would fail; this class
		// overrides it and passes args straight through.
		this.parameterCount = parameterCount;
	}
	
	/**
	 * Returns the runnable of this function
	 * @return the java function runnable
	 */
	protected FGJavaFunctionRunnable getRunnable() {
		return runnable;
	}
	
	/**
	 * Returns the class runnable of this function
	 * @return the java function class runnable
	 */
	protected FGJavaFunctionClassRunnable getClassRunnable() {
		return classRunnable;
	}
	
	public FGJavaFunction(String functionName, int parameterCount, FGJavaFunctionClassRunnable runnable) {
		super(functionName);
		this.classRunnable = runnable;
		this.parameterCount = parameterCount;
	}
	
	@Override
	public FGVariable invoke(FGState state, FGVariable... args) {
		// a negative parameter count disables the argument count check
		if(parameterCount >= 0) {
			if(args.length > parameterCount) throw new FGException("More arguments than required for function [" + functionName + "] ( " + args.length + " > " + parameterCount + ")");
			if(args.length < parameterCount) throw new FGException("Less arguments than required for function [" + functionName + "] ( " + args.length + " < " + parameterCount + ")");
		}
		// Plain runnables get only the arguments. Class runnables also receive the state's class
		// instance, which is null outside a class.
		return runnable != null ? runnable.run(args) : classRunnable.run(state.getClassInstance(), args);
	}

	public static interface FGJavaFunctionRunnable {
		public FGVariable run(FGVariable... args);
	}
	
	public static interface FGJavaFunctionClassRunnable {
		public FGVariable run(FGClassInstance classInstance, FGVariable... args);
	}
}
