/*
 * Models a script class: its fields, methods, constructors, and class-level constants and globals.
 * Methods are identified by name plus parameter count, and the first one registered for a pair
 * wins. Constants are write-once; globals can be overwritten. Both are stored through clone() and
 * read back through clone(). invokeMethod builds a fresh FGState for each call, bound to this
 * class's script and to the given instance.
 */
package de.lorvetia.fgscript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FGClass {
	
	/**
	 * Kind markers for the type field; new classes start as TYPE_OTHER.
	 */
	public static final int	TYPE_PARSED	= 1,TYPE_OTHER=2;
	
	public final String name;
	FGScript script;
	private HashMap<String,FGVariable> constants;
	private HashMap<String,FGVariable> globals;
	HashMap<String,FGField> fields;
	private ArrayList<FGFunction> methods,constructors;
	/**
	 * Starts true because a class with no constructors can be created without arguments.
	 */
	private boolean	hasDefaultConstructor	= true;

	int type=TYPE_OTHER;

	public FGClass(String name) {
		this.name = name;
		constants = new HashMap<>();
		globals = new HashMap<>();
		fields = new HashMap<>();
		methods = new ArrayList<>();
		constructors = new ArrayList<>();
	}
	
	public FGField getField(String name) {
		return fields.get(name);
	}
	
	/**
	 * Names come in HashMap iteration order, not declaration order.
	 */
	public String[] getFieldNames() {
		String[] fn = new String[fields.size()];
		Set<String> keys = fields.keySet();
		int index = 0;
		for(String k : keys) {
			fn[index++] = k;
		}
		return fn;
	}
	
	public boolean hasDefaultConstructor() {
		return hasDefaultConstructor;
	}
	
	public void addField(FGField field) {
		// A field with an identifier already present is ignored, not replaced.
		if(!fields.containsKey(field.identifier)) {
			fields.put(field.identifier,field);
		}
	}
	
	public void addMethod(FGFunction function) {
		// Functions named "_construct" go to the constructor list, one per parameter count.
		if(function.getFunctionName().equals("_construct")) {
			if(this.getConstructor(function.getParameterCount()) == null) {
				this.constructors.add(function);
				this.hasDefaultConstructor = false;
				// Recomputed from all constructors: after adding a 2-parameter constructor the
				// flag is false, and adding a 0-parameter one sets it back to true.
				for(FGFunction f : constructors) {
					if(f.parameterCount == 0) this.hasDefaultConstructor = true;
				}
			}
		} else {
			if(this.getMethod(function.getFunctionName(),function.getParameterCount()) == null) {
				this.methods.add(function);
			}
		}
	}
	
	public FGFunction getConstructor(int parameterCount) {
		for(FGFunction c : constructors) {
			if(c.getParameterCount() == parameterCount) return c;
		}
		return null;
	}
	
	public FGFunction getMethod(String name,int paramCount) {
		for(FGFunction m : methods) {
			// A negative paramCount matches on name alone and returns the first method registered
			// with that name.
			if(m.getFunctionName().equals(name) && (paramCount<0 || paramCount==m.getParameterCount())) return m;
		}
		return null;
	}
	
	public FGVariable getConstant(String name) {
		// The throwing getters have *NE variants that return null instead for undefined names.
		if(!constants.containsKey(name)) throw new FGException("Trying to access undefined constant variable '" + name + "'");
		return constants.get(name).clone();
	}
	FGVariable getConstantNE(String name) {
		if(!constants.containsKey(name)) return null;
		return constants.get(name).clone();
	}
	public void setConstant(String name,FGVariable value) {
		// A second set for the same name throws; constants cannot be redefined.
		if(constants.containsKey(name)) throw new FGException("Constant variable '" + name + "' already set");
		constants.put(name,value.clone());
	}
	
	public FGVariable getGlobal(String name) {
		if(!globals.containsKey(name)) throw new FGException("Trying to access undefined global variable '" + name + "'");
		return globals.get(name).clone();
	}
	FGVariable getGlobalNE(String name) {
		if(!globals.containsKey(name)) return null;
		return globals.get(name).clone();
	}
	public void setGlobal(String name,FGVariable value) {
		globals.put(name,value.clone());
	}
	
	public FGScript getScript() {
		return this.script;
	}

	public FGVariable invokeMethod(String name, FGVariable... args) {
		// Passes a null instance, so the method runs with no object bound.
		return invokeMethod(name, null, args);
	}

	public FGVariable invokeMethod(String name, FGClassInstance instance, FGVariable... args){
		// Looks the method up by exact argument count, so an overload with a different arity is
		// never picked.
		FGFunction method = getMethod(name, args.length);
		if(method == null) throw new FGException("The method \"" + name + "\" does not exist in the class \"" + this.name + "\"");

		return invokeMethod(method, instance, args);
	}

	public FGVariable invokeMethod(FGFunction method, FGClassInstance instance, FGVariable... args){
		// Each call gets its own state, so nothing is carried over from one invocation to the
		// next.
		FGState state = new FGState();
		state.setCurrentScript(this.script);
		state.setClassInformation(this, instance);

		return method.invoke(state, args);
	}
	
	public int getType(){
		return this.type;
	}
	
}
