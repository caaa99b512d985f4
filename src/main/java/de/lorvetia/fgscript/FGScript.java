package de.lorvetia.fgscript;

import de.lorvetia.fgscript.libraries.FGLDate;
import de.lorvetia.fgscript.libraries.FGLFiles;
import de.lorvetia.fgscript.libraries.FGLImage;
import de.lorvetia.fgscript.libraries.FGLMaths;
import de.lorvetia.fgscript.libraries.FGLRandom;
import de.lorvetia.fgscript.libraries.FGLStrings;
import de.lorvetia.fgscript.libraries.FGLSystem;
import de.lorvetia.fgscript.libraries.FGLUserInterface;
import de.lorvetia.fgscript.libraries.FGLVector;
import de.lorvetia.fgscript.libraries.FGLjson;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A script is itself a library, so one script can be merged into another. Functions are kept in a
 * list to allow overloads by parameter count; classes, globals and constants are keyed by name.
 */
public class FGScript implements FGLibrary, Iterable<FGFunction>
{
	public static final String VERSION = "1.9.0";
	
	private ArrayList<FGFunction>				functions  = new ArrayList<>();
	private HashMap<String, FGVariable> globals    = new HashMap<>();
	private HashMap<String, FGVariable> constants  = new HashMap<>();
	
	private HashMap<String, FGClass>	classes = new HashMap<>();
	
	public FGScript(boolean addDefaultLibraries)
	{
		// With false, only the version globals are present and any library must be added by hand.
		if (addDefaultLibraries)
		{
			this.addLibrary(new FGLMaths());
			this.addLibrary(new FGLSystem());
			this.addLibrary(new FGLUserInterface());
			this.addLibrary(new FGLStrings());
			this.addLibrary(new FGLRandom());
			this.addLibrary(new FGLVector());
			this.addLibrary(new FGLFiles());
			this.addLibrary(new FGLImage());
			this.addLibrary(new FGLDate());
			this.addLibrary(new FGLjson());
		}
		
		// add some default global variable values
		globals.put("FG_VERSION", new FGVString(VERSION));
		globals.put("FG_HOMEPAGE", new FGVString("https://projects.example/fgScript"));
	}
	
	public FGScript()
	{
		this(true);
	}
	
	/**
	 * Invokes the function overload matching the specified name and argument count.
	 * Throws an {@code FGException} if no such overload exists.
	 */
	public FGVariable invoke(String functionName, FGVariable ... args)
	{
		FGFunction func = getFunction(functionName, args.length);
		if (func == null)
			throw new FGException("Function \"" + functionName + "\" taking " + args.length + " parameter(s) does not exist");
		
		return func.invoke(args);
	}
	
	/**
	 * Adds a function to the script, which can be invoked later.
	 * If a function overload with the same name and parameter count
	 * is already stored, method call will be ignored.
	 * :param function the function to be added
	 */
	public void addFunction(FGFunction function)
	{
		// check if function with same name and parameter count exists
		
		if (getFunction(function.functionName, function.parameterCount) != null)
			return;
		
		// add function
		
		functions.add(function);
		
		// The function is bound to the script that accepted it, so calls from inside it resolve
		// against this script.
		function.setScript(this);
	}
	
	public FGFunction getFunction(String functionName)
	{
		return getFunction(functionName, -1);
	}
	
	/**
	 * Returns a function based on the function name and target parameter count. If
	 * the target parameter count is negative, the first found function overload
	 * with a matching name will be returned. If no function could be found, null will be returned.
	 * Any function with a negative parameter count matches every target parameter count.
	 * If a class with the given name exists, a constructor for it is returned.
	 * :param functionName the function name to filter for
	 * :param targetParameterCount the target parameter count to filter for
	 * :return The function or null
	 */
	public FGFunction getFunction(String functionName, int targetParameterCount)
	{
		// A class name shadows every function of that name: a fresh constructor wrapper is
		// returned on each call, carrying the requested count, even -1 when no count is given.
		FGClass fgClass = classes.get(functionName);
		if (fgClass != null)
			return new FGConstructor(fgClass, targetParameterCount);
		
		// Overloads are matched in insertion order, so the first added function wins; a function
		// with a negative parameter count is variadic and accepts any target count.
		if (targetParameterCount < 0)
		{
			// parameter count does not matter
			
			for (FGFunction function : functions)
				if (function.getFunctionName().equals(functionName))
					return function;
		}
		else
		{
			// parameter count does matter
			
			for (FGFunction function : functions)
				if (function.getFunctionName().equals(functionName)
				 && (function.getParameterCount() == targetParameterCount
				  || function.getParameterCount() < 0))
				return function;
		}
		
		return null;
	}
	
	/**
	 * Imports the functions of the specified script into this script.
	 * Global and constant variables will only be imported if their names
	 * are not taken.
	 */
	public void importScript(FGScript other)
	{
		// Functions and classes go through addFunction/addClass, so entries already present in
		// this script keep priority over those of the imported one.
		this.addLibrary(other);
		
		// Imported values are shared, not cloned; existing names are never overwritten, so a
		// constant is never redefined by an import.
		for (Map.Entry<String, FGVariable> e : other.constants.entrySet())
			if (!constants.containsKey(e.getKey()))
				constants.put(e.getKey(), e.getValue());
		
		for (Map.Entry<String, FGVariable> e : other.globals.entrySet())
			if (!globals.containsKey(e.getKey()))
				globals.put(e.getKey(), e.getValue());
	}
	
	/**
	 * Adds all functions and classes of a library to this script such that they
	 * can be executed directly.
	 * @param library the library to import
	 */
	public void addLibrary(FGLibrary library)
	{
		library.addFunctions(this);
		library.addClasses(this);
	}

	/**
	 * Lets a whole script act as a library, so importScript can reuse addLibrary.
	 */
	@Override
	public void addFunctions(FGScript script)
	{
		for (FGFunction f : functions)
			script.addFunction(f);
	}

	@Override
	public void addClasses(FGScript script)
	{
		for (FGClass c : classes.values())
			script.addClass(c);
	}
	
	// ================================================================
	//                            get/set getters/setters
	// ================================================================
	
	public int getFunctionCount() { return functions.size(); }

	/**
	 * Returns an iterator that can be used to iterate over all functions.
	 * To retrieve functions with a specific name, use {@code getFunction(name)}.
	 * To add functions, use {@code addFunction(function)}.
	 */
	@Override
	public Iterator<FGFunction> iterator() { return functions.iterator(); }
	
	/**
	 * Queries a global variable with the specified name.
	 * @param name The name of the variable
	 * @return The current value of the variable
	 */
	public FGVariable getGlobal(String name)
	{
		if (!globals.containsKey(name))
			throw new FGException("Trying to access undefined global variable '" + name + "'");
		
		// A clone is returned so that script code cannot change the stored global through the
		// result.
		return globals.get(name).clone();
	}
	
	FGVariable getGlobalNE(String name) // returns null instead of throwing if undefined
	{
		if (!globals.containsKey(name))
			return null;
		
		return globals.get(name).clone();
	}
	
	/**
	 * Modifies or adds a global variable. The variable value is
	 * stored through cloning the value. Later changes of the value
	 * are not reflected in the script.
	 * @param name The name of the variable
	 * @param value The value of the variable
	 */
	public void setGlobal(String name, FGVariable value)
	{
		// The value is cloned before storing, so a null value fails here with an exception rather
		// than being stored.
		globals.put(name, value.clone());
	}
	
	/**
	 * Creates a temporary state with the given class information
	 * and this script as the current script.
	 */
	FGState tempState(FGClass classScope, FGClassInstance classInstance)
	{
		FGState s = new FGState();
		s.setClassInformation(classScope, classInstance);
		s.setCurrentScript(this);
		return s;
	}
	
	/**
	 * Queries a constant variable with the specified name.
	 * @param name The name of the variable
	 * @return The current value of the variable
	 */
	public FGVariable getConstant(String name)
	{
		if (!constants.containsKey(name))
			throw new FGException("Trying to access undefined constant variable '" + name + "'");
		 
		return constants.get(name).clone();
	}
	
	FGVariable getConstantNE(String name) // returns null instead of throwing if undefined
	{
		if (!constants.containsKey(name))
			return null;

		return constants.get(name).clone();
	}
	
	/**
	 * Adds a constant variable just like {@code setGlobal}.
	 * Constant variables can only be set once. If the variable has already
	 * been declared, an exception will be thrown.
	 * @param name The name of the variable
	 * @param value The value of the variable
	 */
	public void setConstant(String name, FGVariable value)
	{
		// Checked before cloning, so a second set fails even when the value is equal.
		if (constants.containsKey(name))
			throw new FGException("Constant variable '" + name + "' already set");
		
		constants.put(name, value.clone());
	}
	
	public List<FGFunction> getFunctionsWithAnnotation(FGAnnotation match)
	{
		return getFunctionsWithAnnotation(new ArrayList<>(), match);
	}
	
	/**
	 * Returns all functions with a requested annotation.
	 * The specified list will be returned. All functions with the matching
	 * {@code annotation} will be added to this list.
	 * @param list The list where functions will be added to
	 * @param match The annotation to match against
	 * @return The list passed as the first parameter
	 */
	public List<FGFunction> getFunctionsWithAnnotation(List<FGFunction> list, FGAnnotation match)
	{
		// The label lets the outer loop move on to the next function after the first matching
		// annotation, so a function is never added twice by one call.
		OUT: for (FGFunction func : functions)
		{
			for (FGAnnotation ann : func.annotations)
			{
				if (ann.name.equals(match.name))
				{
					// check if the attributes match as well
					
					boolean found = true;
					// Every attribute named in match must agree; attributes on the function that
					// match does not name are ignored. A missing attribute and an FGVNull count as
					// equal.
					for (Map.Entry<String, FGVariable> e : match.attributes.entrySet())
					{
						FGVariable attrib = ann.attributes.get(e.getKey());
						
						if ((e.getValue() == null || e.getValue() instanceof FGVNull)
						 && (attrib == null || attrib instanceof FGVNull))
							continue;
						else if (e.getValue() == null || e.getValue() instanceof FGVNull
							  || attrib == null || attrib instanceof FGVNull)
						{
							found = false;
							break;
						}
						else if (e.getValue().compare(attrib) != FGVariable.FGCompareResult.EQUAL)
						{
							found = false;
							break;
						}
					}
					
					if (found)
					{
						// contains guards against duplicates when the caller passes a list that is
						// already filled.
						if (!list.contains(func))
							list.add(func);
						continue OUT;
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Returns all function names declared in the script
	 * without parameter count (thus, overloads are possible).
	 */
	public String[] getFunctionNames()
	{
		String[] names = new String[functions.size()];
		
		int i = 0;
		for (FGFunction func : functions)
			names[i++] = func.getFunctionName();
		
		return names;
	}
	
	/**
	 * Adds a class to the script.
	 */
	public void addClass(FGClass fgclass)
	{
		// As with functions, the first class with a given name is kept and later ones are ignored.
		if (!classes.containsKey(fgclass.name))
			classes.put(fgclass.name, fgclass);
	}
	
	/**
	 * Returns a collection of classes that were added to the script.
	 */
	public Collection<FGClass> getClasses()
	{
		// This is the live view of the map, so classes added later show up in it.
		return classes.values();
	}
	
	/**
	 * Returns an iterator for all global variable names.
	 */
	public Iterator<String> getGlobalNames() { return globals.keySet().iterator(); }
	
	/**
	 * Returns an iterator for all constant variable names.
	 */
	public Iterator<String> getConstNames() { return constants.keySet().iterator(); }
	
	/**
	 * Returns the amount of constants.
	 */
	public int getConstantCount() { return constants.size(); }
	/**
	 * Returns the amount of globals.
	 */
	public int getGlobalCount() { return globals.size(); }
}
