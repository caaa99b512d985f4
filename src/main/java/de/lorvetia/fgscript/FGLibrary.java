/*
 * Hooks through which a library registers functions and classes on a script; both default to doing
 * nothing.
 */
package de.lorvetia.fgscript;

public interface FGLibrary {

	default void addFunctions(FGScript script) {}
	
	default void addClasses(FGScript script) {}
}
