/*
 * Runs an interactive command shell around one FGScript. main joins the program arguments, splits
 * them on ';' and runs each part as a command, then reads more commands from standard input, one
 * line at a time, until "exit" or end of input. executeCommand dispatches on the first
 * space-separated word. The shell keeps the current script and the list of files parsed into it:
 * load and reload extend them, clear and reset replace them, and list, exists and run query the
 * script. A loaded file is parsed into a separate script and then imported, so a function already
 * present with the same name and parameter count keeps its first definition.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.syntaxcheck.FGSyntaxCheckResult;
import de.lorvetia.fgscript.syntaxcheck.FGSyntaxChecker;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVString;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FGShell
{
	public static void main(String[] args)
	{
		try
		{
			System.out.println("FGShell version " + FGScript.VERSION);
			// Arguments are rejoined with single spaces so that one command may span several
			// arguments, e.g. ["load", "a.fg;", "run", "main"] becomes "load a.fg; run main",
			// which splits into "load a.fg" and " run main" before trimming.
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < args.length; i++)
			{
				joined.append(args[i]);
				if (i < args.length - 1)
					joined.append(" ");
			}
			
			// commands passed as arguments are separated by ';'
			
			String[] cmds = joined.toString().split(";");
			
			FGShell shell = new FGShell();
			
			for (String cmd : cmds)
			{
				cmd = cmd.trim();
				
				// Empty segments, such as those from a trailing ';' or from ";;", are skipped.
				if (cmd.length() == 0)
					continue;
				
				shell.executeCommand(cmd);
				// An "exit" among the arguments ends the program before the interactive loop
				// starts.
				if (shell.finished)
					return;
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			
			do
			{
				System.out.println();
				System.out.print("> ");
				String line = br.readLine();
				// readLine returns null at end of input, e.g. when piped input runs out, which
				// ends the shell just as "exit" does.
				if (line == null)
					return;
				shell.executeCommand(line.trim());
			}
			while (!shell.finished);
		}
		catch (Exception e)
		{
			// Any exception that escapes a command ends the shell; run catches its own
			// RuntimeExceptions, so those do not reach this handler.
			System.err.println("\nUnexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set only by the "exit" command; both loops in main check it after each command.
	 */
	private boolean finished = false;
	/**
	 * Files parsed into the current script; loadFile uses it to refuse a second load of the same
	 * file, and reload uses it to rebuild the script.
	 */
	private ArrayList<File> paths = new ArrayList<>();
	private FGScript script = new FGScript();
	
	/**
	 * Splitting on single spaces turns repeated spaces into empty arguments. An empty line gives
	 * parts [""], so cmd is "" and ends in the "Unknown command" branch.
	 */
	private void executeCommand(String line)
	{
		String[] parts = line.split(" ");
		String cmd = parts[0];
		String[] args = new String[parts.length - 1];
		for (int i = 0; i < args.length; i++)
			args[i] = parts[i + 1];
		
		if (cmd.equals("exit"))
		{
			finished = true;
		}
		else if (cmd.equals("load"))
		{
			// The path is rebuilt from all arguments so that it can contain spaces, e.g. "load my
			// scripts/a.fg".
			StringBuilder pathBuilder = new StringBuilder();
			for (int i = 0; i < args.length; i++)
			{
				pathBuilder.append(args[i]);
				if (i < args.length - 1)
					pathBuilder.append(' ');
			}
			
			if (pathBuilder.length() == 0)
			{
				System.out.println("Please specify a file path");
			}
			else
			{
				File file = new File(pathBuilder.toString());
				
				if (!file.exists())
				{
					System.out.println("Please specify a valid file path");
				}
				else if (!file.canRead())
				{
					System.out.println("The specified file/directory can not be read from");
				}
				else
				{
					try
					{
						// Counts only parsed functions; functions that were skipped as
						// duplicates or came from libraries are not counted as loaded.
						int before = functionCount();
						loadFile(file);
						int loaded = functionCount() - before;
						// Nothing is printed when no parsed function was added, e.g. when the file
						// was already loaded or declares only classes.
						if (loaded > 0)
							System.out.println("Successfully loaded " + loaded + (loaded == 1 ? " function " : " functions"));
					}
					catch (FGParserException e)
					{					
						// A syntax error is reported as such. Otherwise the cause is
						// checked, since a syntax error can arrive wrapped inside another parser
						// exception.
						if (e.getErrorType() == FGParserException.ERROR_SYNTAX)
							System.out.println("Syntax error at line " + e.getLineNumber() + ": " + e.getDescription());
						else
						{
							Throwable c = e.getCause();
							if (c instanceof FGParserException
							 && ((FGParserException)c).getErrorType() == FGParserException.ERROR_SYNTAX)
							{
								FGParserException syntaxError = (FGParserException)c;
								System.out.println("Syntax error at line " + syntaxError.getLineNumber() + ": " + syntaxError.getDescription());
							}
							else
								e.printStackTrace();
						}
					}
					catch (Exception e)
					{
						// Any other failure is reported by its message only; the path stays
						// unrecorded, because loadFile adds it only after FGParser.parse returns.
						System.err.println("Failed to read file: " + e.getMessage());
					}
				}
			}
		}
		else if (cmd.equals("list"))
		{
			if (args.length > 0 && args[0].equals("classes"))
			{
				// "list classes all" prints every class, while "list classes" prints only classes
				// of type TYPE_PARSED.
				boolean all = args.length > 1
						&& args[1].equals("all");
				
				int listed = 0;
				for (FGClass c : script.getClasses())
				{
					// Without "all", only parsed classes are listed.
					if (all || c.getType() == FGClass.TYPE_PARSED)
					{
						listed++;
						System.out.println(c.name);
					}
				}

				if (listed == 0)
					System.out.println("No classes matched the search");
			}
			else
			{
				// all and byName test the same first argument, so at most one of them is true.
				// "list name" without a second argument leaves name null, so no function matches
				// and the "No functions matched" line is printed.
				boolean all = args.length > 0
						&& args[0].equals("all");
				boolean byName = args.length > 0
						 && args[0].equals("name");
				
				String name = byName
						   && args.length >= 2
						   ? args[1]
						   : null;
				int listed = 0;
				for (FGFunction f : script)
				{
					// Filtering by name ignores the type, so library overloads are listed as well.
					if (byName)
					{
						if (!f.getFunctionName().equals(name))
							continue;
					}
					else if (!all && f.getType() != FGFunction.TYPE_PARSED)
						continue;
					
					listed++;
					// A negative parameter count, which getFunction treats as matching any
					// argument count, is printed as it is.
					System.out.println(f.getFunctionName() + "(" + f.getParameterCount() + ")");
				}
				
				if (listed == 0)
					System.out.println("No functions matched the search");
			}
		}
		else if (cmd.equals("exists"))
		{
			if (args.length == 0)
				System.out.println("Please specify a function to check for");
			else
			{
				FGFunction function;
				
				// With one argument, getFunction uses a target count of -1 and returns the first
				// overload with that name. Because getFunction returns a constructor for a class
				// name, a class name also counts as existing.
				if (args.length == 1)
					function = script.getFunction(args[0]);
				else
				{
					try
					{
						function = script.getFunction(args[0], Integer.parseInt(args[1]));
					}
					catch (NumberFormatException e)
					{
						System.out.println("Please specify the parameter count as a number");
						return;
					}
				}

				if (function == null)
					System.out.println("The specified function overload does not exist");
				else
				{
					System.out.println(function.getFunctionName() + "()");
					System.out.println("parameter count: " + function.getParameterCount());
				}
			}
		}
		else if (cmd.equals("reload"))
		{
			// The copy is taken first because paths is cleared next; loadFile refuses any file
			// still listed in paths, so clearing lets each file be parsed again and recorded
			// again.
			ArrayList<File> pathsCopy = new ArrayList<>(paths);
			try
			{
				System.out.println("Reloading " + paths.size() + " script files...");
				// A fresh script with the default libraries is created, so functions that were
				// removed from the files disappear.
				script = new FGScript();
				paths.clear();
				int before = functionCount();
				for (int i = 0; i < pathsCopy.size(); i++)
				{
					File f = pathsCopy.get(i);
					System.out.println("Attempting to load " + (i + 1) + "/" + pathsCopy.size() + ": " + f.getAbsolutePath());
					// The first exception stops this loop, so the remaining files are not loaded
					// in this reload.
					loadFile(f);
				}
				int loaded = functionCount() - before;
				if (loaded > 0)
					System.out.println("Successfully loaded " + loaded + (loaded == 1 ? " function " : " functions"));
			}
			catch (FGParserException e)
			{					
				if (e.getErrorType() == FGParserException.ERROR_SYNTAX)
					System.out.println("Syntax error at line " + e.getLineNumber() + ": " + e.getDescription());
				else
				{
					Throwable c = e.getCause();
					if (c instanceof FGParserException
					 && ((FGParserException)c).getErrorType() == FGParserException.ERROR_SYNTAX)
					{
						FGParserException syntaxError = (FGParserException)c;
						System.out.println("Syntax error at line " + syntaxError.getLineNumber() + ": " + syntaxError.getDescription());
					}
					else
						e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				System.err.println("Failed to read file: " + e.getMessage());
			}
			finally
			{
				// A file that failed to load, and those after it, stay listed for the next reload.
				for (File f : pathsCopy)
					if (!paths.contains(f))
						paths.add(f);
			}
		}
		else if (cmd.equals("clear"))
		{
			// The count is taken before the script is replaced. clear keeps paths, so a later
			// reload brings the files back; reset empties paths as well.
			int s = functionCount();
			script = new FGScript();
			System.out.println("Cleared the current script (" + s + (s == 1 ? " function" : " functions") + ")");
		}
		else if (cmd.equals("reset"))
		{
			int s = functionCount();
			int p = paths.size();
			script = new FGScript();
			paths.clear();
			
			System.out.println("Cleared the current script ("
					 + s + (s == 1 ? " function" : " functions") + ", "
					 + p + (p == 1 ? " path" : " paths") + ")");
		}
		else if (cmd.equals("run"))
		{
			if (args.length == 0)
				System.out.println("Please provide a function and additional parameters");
			else
			{
				String func = args[0];
				
				// extract parameters manually
				
				ArrayList<String> params = new ArrayList<>();
				StringBuilder paramBuilder = new StringBuilder();
				// use a (more or less) state machine
				
				for (int i = 1; i < args.length; i++)
				{
					paramBuilder.append(args[i]);
					if (i < args.length - 1)
						paramBuilder.append(' ');
				}
				
				// The arguments are rejoined and then re-tokenized one character at a time, so a
				// quoted parameter can contain spaces, e.g. run greet "hello world" 3 gives the
				// parameters ["hello world", "3"].
				char[] chars = paramBuilder.toString().toCharArray();
				paramBuilder = new StringBuilder();
				boolean inString = false;
				
				for (int i = 0; i < chars.length; i++)
				{
					char c = chars[i];
					// prev and prev2 find escapes. A quote with one backslash before it is kept as
					// a literal character. A lone backslash is dropped, and a backslash that
					// follows another is appended, so a\\b becomes a\b.
					char prev = i > 0 ? chars[i - 1] : '\0';
					char prev2 = i > 1 ? chars[i - 2] : '\0';
					
					if (c == '"')
					{
						// an escaped quote is kept, otherwise it toggles string mode
						if (prev == '\\'
						 && prev2 != '\\')
							paramBuilder.append("\"");
						else
							inString = !inString;
					}
					else if (c == '\\'
						  && prev != '\\')
					{
						// possible (start of a) escape sequence
					}
					else
					{
						// Outside quotes a space ends the current parameter, and runs of spaces
						// create no empty entries. The quote characters themselves are never
						// added, so "" on its own produces no parameter.
						if (inString)
							paramBuilder.append(c);
						else
						{
							if (c == ' ')
							{
								if (paramBuilder.length() > 0)
								{
									params.add(paramBuilder.toString());
									paramBuilder = new StringBuilder();
								}
							}
							else
							{
								paramBuilder.append(c);
							}
						}
					}
				}
				
				// The last parameter has no trailing space to end it, so it is added after the
				// loop.
				if (paramBuilder.length() > 0)
					params.add(paramBuilder.toString());
				
				int paramCount = params.size();
				
				// The number of tokens selects the overload, e.g. two tokens look for a function
				// with two parameters or one with a negative count.
				FGFunction fgFunc = script.getFunction(func, paramCount);
				if (fgFunc == null)
					System.out.println("The specified function overload could not be found");
				else
				{
					FGVariable[] paramValues = new FGVariable[paramCount];
					
					for (int i = 0; i < paramValues.length; i++)
					{
						String param = params.get(i);
						FGVariable variable;
						// Types are inferred from the text: "true" and "false" become booleans,
						// "1.5" becomes a float, and "a.txt" falls back to a string. "42" becomes
						// an integer even when it was quoted, and "12abc" or "3000000000", which
						// Integer.parseInt rejects, become strings.
						if (param.length() == 0)
							variable = null;
						else if (param.equals("true"))
							variable = new FGVBoolean(true);
						else if (param.equals("false"))
							variable = new FGVBoolean(false);
						else if (param.contains("."))
						{
							try
							{
								float v = Float.parseFloat(param);
								variable = new FGVFloat(v);
							}
							catch (NumberFormatException e)
							{
								variable = new FGVString(param);
							}
						}
						else
						{
							try
							{
								int v = Integer.parseInt(param);
								variable = new FGVInteger(v);
							}
							catch (NumberFormatException e)
							{
								variable = new FGVString(param);
							}
						}
						
						paramValues[i] = variable;
					}
					
					// The measured time covers only the call to invoke and not the parsing of the
					// parameters.
					long before = System.currentTimeMillis();
					
					FGVariable result;
					try
					{
						result = script.invoke(func, paramValues);
					}
					catch (RuntimeException e)
					{
						// A failing script or library function ends this run, not the shell.
						System.out.println("Script error: " + e.getMessage());
						// After a failure the timing line and the return value line are not
						// printed.
						return;
					}
					
					long time = System.currentTimeMillis() - before;
					
					System.out.println("Execution finished after " + time + " ms");
					
					// A null result prints no return value line.
					if (result != null)
						System.out.println("Return value: " + result.toString());
				}
			}
		}
		else if (cmd.equals("syntax"))
		{
			StringBuilder pathBuilder = new StringBuilder();
			for (int i = 0; i < args.length; i++)
			{
				pathBuilder.append(args[i]);
				if (i < args.length - 1)
					pathBuilder.append(' ');
			}
			
			if (pathBuilder.length() == 0)
			{
				System.out.println("Please specify a file path");
			}
			else
			{
				File file = new File(pathBuilder.toString());
				
				if (!file.exists())
				{
					System.out.println("Please specify a valid file path");
				}
				else if (!file.canRead())
				{
					System.out.println("The specified file/directory can not be read from");
				}
				else
				{
					try
					{
						// The run directory is the file's parent. For a bare name such as "a.fg",
						// getParentFile returns null, and that null is what gets passed.
						FGSyntaxCheckResult result
							= new FGSyntaxChecker()
							.setImportCheck(true)
							.setRunDirectory(file.getParentFile())
							.checkSyntax(file);
						
						result.print();
					}
					catch (IOException e)
					{
						System.err.println("Failed to read file: " + e.getMessage());
					}
				}
			}
		}
		else if (cmd.equals("help"))
		{
			System.out.println("clear - Deletes all functions without resetting the list of previously loaded scripts");
			System.out.println("exists [name] - Returns true if any function overload with the specified name exists");
			System.out.println("exists [name] [paramCount] - Returns true if the function overload with the specified name and parameter count exists");
			System.out.println("exit - Exits the command line interface");
			System.out.println("help - Prints this help page");
			System.out.println("list - Lists all functions that were loaded via 'load'");
			System.out.println("list all - Lists all functions including libraries");
			System.out.println("list name [name] - Lists all function overloads with the specified name");
			System.out.println("load [path] - Loads a script file from the specified location");
			System.out.println("reload - Reloads all previously loaded script files");
			System.out.println("reset - Deletes all functions and resets the list of previously loaded scripts");
			System.out.println("run [function] [params...] - Runs the specified functions with optional parameters");
			System.out.println("syntax [path] - Runs a syntax check on the specified file");
		}
		else
			System.out.println("Unknown command, see help");
	}
	
	private int functionCount()
	{
		int i = 0;
		for (FGFunction f : script)
		{
			// Only parsed functions are counted, which keeps library functions out of the "loaded"
			// numbers.
			if (f.getType() == FGFunction.TYPE_PARSED)
				i++;
		}
		
		return i;
	}
	
	private void loadFile(File file) throws FGParserException
	{
		// A duplicate is detected with File.equals, which compares path names, so "a.fg" and
		// "./a.fg" count as different files.
		if (file.isFile())
		{
			if (paths.contains(file))
			{
				System.out.println(
						"The script " + file.getAbsolutePath()
					  + " was already loaded. Please use reload");
				return;
			}
			// The file is parsed before its path is recorded, so a file that fails to parse can be
			// loaded again later.
			FGScript s = FGParser.parse(file);
			paths.add(file);
			script.importScript(s); 
		}
		else if (file.isDirectory())
		{
			// listFiles returns null if the directory cannot be listed. Every entry is loaded
			// recursively, so nested directories are loaded in full, and an entry that is neither
			// a file nor a directory is ignored.
			File[] subFiles = file.listFiles();
			if (subFiles == null)
				return;
			
			for (File sub : subFiles)
				loadFile(sub);
		}
	}
}
