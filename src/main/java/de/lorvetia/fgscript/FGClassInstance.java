/*
 * A live object of an FGClass. Field values are kept per instance and checked against the class's
 * declared fields, and instances are told apart by a numeric ID taken from a static counter.
 * Cloning uses the class's one-argument "_clone" method when there is one; otherwise it copies
 * each stored field value through clone().
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;

import java.util.HashMap;
import java.util.Map;

public class FGClassInstance {
	/**
	 * Shared by all instances; the first instance gets ID 1.
	 */
	private static int NEXT_INSTANCE_ID = 0;

	private FGClass classType;
	private HashMap<String, FGVariable> fieldValues;
	
	public final int globalID;

	public FGClassInstance(FGClass fgClass) {
		this.globalID = ++NEXT_INSTANCE_ID;
		this.fieldValues = new HashMap<String, FGVariable>();
		this.classType = fgClass;
		// Only fields with a non-null default get a stored value here; the others read as FGVNull
		// until they are set.
		for(FGField field : fgClass.fields.values()) {
			if(field.defaultValue != null) {
				fieldValues.put(field.identifier, field.defaultValue.clone());
			}
		}
	}
	
	/**
	 * Identity is the ID alone, so two instances with equal field values are still not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof FGClassInstance && ((FGClassInstance) obj).globalID == this.globalID;
	}
	
	public FGVariable getFieldValue(String fieldName) {
		if(this.classType.getField(fieldName) != null) {
			// A declared field with no stored value yields a new FGVNull; an undeclared name
			// throws.
			return fieldValues.containsKey(fieldName) ? fieldValues.get(fieldName) : new FGVNull();
		}
		throw new FGException("Trying to access field '" + fieldName + "' in class '" + classType.name + "' which does not exist");
	}
	public void setFieldValue(String fieldName, FGVariable value) {
		if(this.classType.getField(fieldName) != null) {
			// Stores the value as given, with no clone.
			fieldValues.put(fieldName, value);
		} else {
			throw new FGException("Trying to set field '" + fieldName + "' in class '" + classType.name + "' which does not exist");
		}
	}
	
	public FGClass getClassType() {
		return this.classType;
	}
	
	public FGClassInstance createClone() {
		FGFunction 		cloneFunc = this.classType.getMethod("_clone", 1);
		// The copy starts with the class defaults whichever branch runs.
		FGClassInstance copy 	  = new FGClassInstance(this.classType);
		if(cloneFunc == null) {
			// Stored values overwrite the copy's defaults; fields never stored in the original
			// keep their defaults.
			for(Map.Entry<String, FGVariable> e : this.fieldValues.entrySet()) {
				copy.fieldValues.put(e.getKey(), e.getValue().clone());
			}	
		} else {
			FGState state = new FGState();
			state.setCurrentScript(this.classType.script);
			state.setClassInformation(this.classType, copy);
			// The state binds the copy as the current instance and passes the original as the one
			// argument, so _clone fills the copy from the original; its return value is ignored.
			cloneFunc.invoke(state, new FGVObject(this));
		}
		return copy;
	}
	
}
