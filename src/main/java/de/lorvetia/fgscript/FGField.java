/*
 * Describes one class field: its visibility, its name and an optional default value, which the
 * two-argument constructor leaves null.
 */
package de.lorvetia.fgscript;

public class FGField {
	
	public enum FGFieldVisibility {
		PUBLIC,
		PRIVATE
	}
	/**
	 * Only visibility is final; the name and the default value stay writable.
	 */
	public final FGFieldVisibility visiblity;
	public String identifier;
	public FGVariable defaultValue;
	
	public FGField(FGFieldVisibility visiblity, String identifier, FGVariable defaultValue) {
		this.visiblity = visiblity;
		this.identifier = identifier;
		this.defaultValue = defaultValue;
	}
	
	public FGField(FGFieldVisibility visiblity, String identifier) {
		this.visiblity = visiblity;
		this.identifier = identifier;
		this.defaultValue = null;
	}
}
