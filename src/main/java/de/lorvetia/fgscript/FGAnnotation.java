/*
 * Holds a named annotation and its attribute values, keyed by attribute name.
 */
package de.lorvetia.fgscript;

import java.util.HashMap;
import java.util.Map;

public class FGAnnotation{
	public final String name;
	HashMap<String,FGVariable> attributes;
	public FGAnnotation(String name){
		this.attributes=new HashMap<>();
		this.name=name;
	}
	/**
	 * Pairs names with values by index, so attribs needs at least as many entries as attribNames;
	 * each value is passed through clone().
	 */
	public FGAnnotation(String name,String[] attribNames,FGVariable[] attribs){
		this.name=name;
		this.attributes=new HashMap<>();
		for(int i=0;i < attribNames.length;i++){
			this.attributes.put(attribNames[i],attribs[i].clone());
		}
	}
	/**
	 * Stores the given value as-is, with no clone.
	 */
	void setAttrib(String attribName,FGVariable value){
		this.attributes.put(attribName,value);
	}
	public FGVariable attribute(String attrib){
		return this.attributes.get(attrib);
	}
	/**
	 * Returns the live map, so changes made through it affect this annotation.
	 */
	public HashMap<String,FGVariable> getAttributes(){
		return this.attributes;
	}
	@Override
	protected FGAnnotation clone(){
		FGAnnotation copy=new FGAnnotation(name);
		for(Map.Entry<String,FGVariable> e:attributes.entrySet()){
			copy.attributes.put(e.getKey(),e.getValue());
		}
		return copy;
	}
}
