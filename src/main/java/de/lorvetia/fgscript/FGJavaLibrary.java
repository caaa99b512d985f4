/*
 * Exposes annotated public methods of a Java object as script functions. addFunctions scans the
 * object's class for methods carrying FGJavaLibraryFunction. It registers one FGJavaFunction per
 * method under the annotated name and parameter count, choosing one of four adapters by whether
 * the method takes parameters and whether it returns FGVariable. Any exception from the reflective
 * call is rethrown as FGException with its message and simple class name.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVNull;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

public class FGJavaLibrary implements FGLibrary {

	/**
	 * Runtime retention is needed so the annotation is visible to getAnnotations when functions
	 * are registered.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface FGJavaLibraryFunction {
		
		public String name();
		public int paramCount();
	}
	
	private Object libraryInstance;
	
	public FGJavaLibrary(Object libraryInstance) {
		this.libraryInstance = libraryInstance;
	}
	
	@Override
	public void addFunctions(FGScript script) {
		Class<?> cl =  libraryInstance.getClass();
		// getMethods returns only public methods, inherited ones included, so annotated non-public
		// methods are never registered.
		for(Method m : cl.getMethods()) {
			for(Annotation a : m.getAnnotations()) {
				Class<?> acl = a.annotationType();
				if(acl == FGJavaLibraryFunction.class) {
					FGJavaLibraryFunction jlf = (FGJavaLibraryFunction)a;
					// The annotated paramCount, not the Java signature, sets how many script
					// arguments are accepted. For a method without parameters those arguments are
					// simply not passed on.
					if(m.getParameterCount() == 0) {
						if(m.getReturnType() == FGVariable.class) {
							script.addFunction(new FGJavaFunction(jlf.name(), jlf.paramCount(), (args) -> {
								try {
									Object res = m.invoke(libraryInstance);
									// A null result is returned as Java null, not as an FGVNull
									// value.
									return res == null ? null : (FGVariable)res;
								} catch(Exception e) {
									throw new FGException(e.getMessage() + " (" + e.getClass().getSimpleName() + ")");
								}
							}));
						} else {
							script.addFunction(new FGJavaFunction(jlf.name(), jlf.paramCount(), (args) -> {
								try {
									m.invoke(libraryInstance);
									// When the return type is not FGVariable, any result is
									// dropped and the script receives a null value.
									return new FGVNull();
								} catch(Exception e) {
									throw new FGException(e.getMessage() + " (" + e.getClass().getSimpleName() + ")");
								}
							}));
						}
					} else {
						if(m.getReturnType() == FGVariable.class) {
							script.addFunction(new FGJavaFunction(jlf.name(), jlf.paramCount(), (args) -> {
								try {
									FGVariable[] va = new FGVariable[args.length];
									System.arraycopy(args, 0, va, 0, va.length);
									// Wrapping the copy in an Object array passes it as one single
									// argument, so the method must take one FGVariable array (or
									// varargs); script arguments x and y arrive as the array [x,
									// y].
									Object res = m.invoke(libraryInstance, new Object[] {va});
									return res == null ? null : (FGVariable)res;
								} catch(Exception e) {
									throw new FGException(e.getMessage() + " (" + e.getClass().getSimpleName() + ")");
								}
							}));
						} else {
							script.addFunction(new FGJavaFunction(jlf.name(), jlf.paramCount(), (args) -> {
								try {
									FGVariable[] va = new FGVariable[args.length];
									System.arraycopy(args, 0, va, 0, va.length);
									m.invoke(libraryInstance, new Object[] {va});
									return new FGVNull();
								} catch(Exception e) {
									throw new FGException(e.getMessage() + " (" + e.getClass().getSimpleName() + ")");
								}
							}));
						}
					}
				}
			}
		}
	}
}
