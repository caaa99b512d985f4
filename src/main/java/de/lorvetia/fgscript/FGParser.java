/*
 * Turns FGScript source text into an FGScript object by reading it line by line and tracking which
 * class and function are currently open. The file, stream and string entry points all lead into
 * parse(String, File). That method handles declarations (imports, classes, functions, fields,
 * globals, statics, constants and annotations) directly, and collects function body lines into a
 * tree of FGParserNode objects held on a stack. When a function's final 'end' pops the bottom
 * node, the tree is converted into a linked chain of FGInstruction objects and attached to the
 * script or to the open class. Imports recurse through parse(File), and a thread-local set of
 * paths in progress detects import cycles; every syntax problem goes through error(), which always
 * throws, so parsing stops at the first one.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.instructions.FGIBreak;
import de.lorvetia.fgscript.instructions.FGICondition;
import de.lorvetia.fgscript.instructions.FGIForEach;
import de.lorvetia.fgscript.instructions.FGIForLoop;
import de.lorvetia.fgscript.instructions.FGILoop;
import de.lorvetia.fgscript.instructions.FGIOperation;
import de.lorvetia.fgscript.instructions.FGIPrint;
import de.lorvetia.fgscript.instructions.FGIReturn;
import de.lorvetia.fgscript.operations.FGOStatic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Stack;

// Main parser class
public class FGParser {
	
	// Script files still being parsed on this thread, so that a circle of imports is reported.
	private static final ThreadLocal<Set<Path>> loading = ThreadLocal.withInitial(HashSet::new);

	/**
	 * Loads an FGScript from a file using the systems default character set
	 * 
	 * @param file The file to read from
	 * @return An FGScript object with the loaded code
	 * @throws FGParserException Thrown on syntax error or unexpected parsing-error
	 */
	public static FGScript parse(File file) throws FGParserException {
		return parse(file, Charset.defaultCharset());
	}
	
	/**
	 * Loads a FGScript from a file using the given character set
	 * 
	 * @param file The file to read from
	 * @param cs The character set to use
	 * @return An FGScript object with the loaded code
	 * @throws FGParserException Thrown on syntax error or unexpected parsing-error
	 */
	public static FGScript parse(File file, Charset cs) throws FGParserException {
		// The normalized absolute path is the key in the in-progress set, so two spellings of the
		// same file, such as dir/../main.fgs and main.fgs, count as one entry.
		Path path = file.toPath().toAbsolutePath().normalize();
		// add returns false when this path is already being parsed higher up this thread's call
		// chain, meaning the script imports itself directly or through other scripts. This throw
		// happens before the try, so the finally below does not remove the entry that belongs to
		// the outer call.
		if (!loading.get().add(path)) {
			throw new FGParserException("Circular import of script file " + path);
		}
		// try-with-resources closes the stream once parsing ends, also when parsing throws.
		try (FileInputStream input = new FileInputStream(file)) {
			// Rebuilding the file from its absolute path makes getParentFile non-null even for a
			// bare name like main.fgs, so relative imports resolve against the script's own
			// directory.
			file = new File(file.getAbsolutePath());
			File parent = file.getParentFile();
			return parse(input, cs, parent);
		} catch(FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException and has to be caught first; it
			// gets its own message and no cause.
			throw new FGParserException("Could not find script file " + file.getAbsolutePath());
		} catch(IOException e) {
			throw new FGParserException("Could not load script file " + file.getAbsolutePath(), e);
		} catch(FGParserException e) {
			// Errors from this script, or from scripts it imports, are wrapped again here, so a
			// failure in a nested import arrives as a chain of causes with one level per file.
			throw new FGParserException("Could not load script file " + file.getAbsolutePath(), e);
		} finally {
			// Removing the path in finally keeps the set accurate after failures, so a later parse
			// of the same file on this thread is not mistaken for a cycle.
			loading.get().remove(path);
		}
	}
	
	/**
	 * Loads a FGScript from an InputStream using the systems default character set.
	 * <strong>Note that relative import of other scripts will not work
	 * unless parse(File) is used instead.</strong>
	 * 
	 * @param input The input stream to read from
	 * @return An FGScript object with the loaded code
	 * @throws FGParserException Thrown on syntax error or unexpected parsing-error
	 */
	public static FGScript parse(InputStream input) throws FGParserException {
		return parse(input, Charset.defaultCharset(), null);
	}
	
	/**
	 * Loads a FGScript from an InputStream using the given character set.
	 * <strong>Note that relative import of other scripts will not work
	 * unless parse(File) is used instead.</strong>
	 * 
	 * @param input The input stream to read from
	 * @param cs The character set to use
	 * @return An FGScript object with the loaded code
	 * @throws FGParserException Thrown on syntax error or unexpected parsing-error
	 */
	public static FGScript parse(InputStream input, Charset cs) throws FGParserException {
		return parse(input, cs, null);
	}
	
	/**
	 * Reads the whole stream into one string and ends every line with \n, so \r\n and \r line
	 * endings both become \n. The stream is not closed here; parse(File) closes its own. folder is
	 * the base for relative imports and is null when there is none.
	 */
	private static FGScript parse(InputStream input, Charset cs, File folder) throws FGParserException {
		StringBuilder script = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(input, cs));
			String line;
			while ((line = br.readLine()) != null) {
				script.append(line).append("\n");
			}
		} catch(IOException e) {
			throw new FGParserException("Could not load script from input stream " + input, e);
		}
		
		return parse(script.toString(), folder);
	}
	
	/**
	 * Parses an FGScript from a String. <strong>Note that relative import of other
	 * scripts will not work unless parse(File) is used instead.</strong>
	 * 
	 * @param code A string with the content of the script
	 * @return An FGScript object with the loaded code
	 * @throws FGParserException Thrown on syntax error or unexpected parsing-error
	 */
	public static FGScript parse(String code) throws FGParserException {
		return parse(code, null);
	}
	
	/**
	 * Makes a single pass over the lines with four pieces of state: currentClass and
	 * currentFunction name what is open, functionNodes holds the open blocks of the current
	 * function with the function's root node at the bottom, and annotations holds @-lines waiting
	 * for the next function header. folder is null for string and stream input, which makes
	 * non-static imports fail.
	 */
	public static FGScript parse(String code, File folder) throws FGParserException {
		// Declared outside the try so the catch can report the line on which an unexpected
		// exception happened.
		int lineNumber = 0;
		try {
			BufferedReader br = new BufferedReader(new StringReader(code));
			String line;
			FGScript script = new FGScript();
			
			FGClass currentClass = null;
			FGFunction currentFunction = null;
			Stack<FGParserNode> functionNodes = new Stack<>();
			LinkedList<FGAnnotation> annotations = new LinkedList<>();
			
			while ( (line = br.readLine()) != null) {
				lineNumber ++;
				
				// Trim line and remove comments, found outside string literals
				line = line.trim();
				// Indices are found in a copy with string contents masked and then applied to the
				// original line, so the masking has to keep every character position. This stops a
				// "//" inside a literal, as in print "a//b", from cutting the line.
				int comment = FGCodeProcessor.hideStringContents(line, 'x').indexOf("//");
				if (comment != -1) {
					line = line.substring(0, comment);
				}
				if (line.startsWith("//")) continue;
				line = line.trim();
				if (line.equals(";")) continue;
				
				// Hide string literals so a ';' inside a string does not end the line
				String repl = FGCodeProcessor.hideStringContents(line, 'x');
				// Everything after the first ';' outside a string is dropped, so a line holds at
				// most one statement: x = 1; y = 2 keeps only x = 1.
				int semicol = repl.indexOf(';');
				if (semicol != -1) {
					line = line.substring(0, semicol);
				}
				
				if(line.length() == 0) continue;
				
				// Annotations are only collected here and attach to the next function header, so
				// an annotation written before a class line waits for that class's first function.
				if (line.startsWith("@")) {
					if (currentFunction == null) {
						annotations.add(parseAnnotation(lineNumber, line.substring(1)));
					} else {
						error(lineNumber, "Annotations not allowed inside functions");
					}
					continue;
				}
				
				// These checks run in a fixed order before the function-body branch, so a body
				// line starting with import, class, function, private or public is handled as a
				// declaration even inside a function.
				if (line.startsWith("import ")) {
					String iFile = line.replaceFirst("import ", "");
					// import static takes the path as written, and a relative one resolves against
					// the working directory as java.io.File does; a plain import resolves against
					// the importing script's folder.
					boolean bStatic = iFile.startsWith("static");
					File sOther;
					if (bStatic) {
						iFile = iFile.replaceFirst("static ", "");
						// Quotes are removed only when both are present with something between
						// them, so "a.fgs" becomes a.fgs while an unquoted name is used unchanged.
						if (iFile.length() > 2 && iFile.startsWith("\"") && iFile.endsWith("\"")) {
							iFile = iFile.substring(1, iFile.length() - 1);
						}
						
						sOther = new File(iFile);
					} else {
						if (folder == null) {
							error(lineNumber, "Relative importing not supported for the used parse method");
						}
						
						// iFile is with quotation marks ("script.fgskr")
						if (iFile.length() > 2 && iFile.startsWith("\"") && iFile.endsWith("\"")) {
							iFile = iFile.substring(1, iFile.length() - 1);
						}
						
						sOther = new File(folder, iFile);
					}
					// The recursive call reads the imported file with the default charset,
					// whatever charset this script was read with; its in-progress check catches
					// import cycles.
					FGScript importedScript = parse(sOther);
					script.importScript(importedScript);
					
					
					continue;
				}
				
				if (line.startsWith("class ")) {
					if (currentClass == null) {
						// The name is the second space-separated token; with two spaces after
						// 'class' that token is empty and fails the identifier check.
						String[] parts = line.split(" ");
						String className = parts[1];
						
						if (!FGCodeProcessor.isValidIdentifier(className)) {
							error(lineNumber, "Invalid class name: \"" + className + "\"");
							continue;
						}
						
						// The class is registered with the script at once, before its body is
						// parsed, and stays open until an 'end' line outside any function clears
						// currentClass.
						currentClass = new FGClass(className);
						currentClass.script = script;
						currentClass.type = FGClass.TYPE_PARSED;
						
						script.addClass(currentClass);
					} else {
						error(lineNumber, "Can not define class inside another class");
						continue;
					}
					continue;
				}
				
				// Function headers are matched before the general private/public field check
				// below, which is what separates 'private function f()' from 'private x'.
				if (line.startsWith("function ") || line.startsWith("private function")
						|| line.startsWith("public function")) {
					if (currentFunction == null) {
						// Check for 'private' or 'public'
						FGField.FGFieldVisibility visibility = FGField.FGFieldVisibility.PUBLIC;
						if (line.startsWith("private")) {
							visibility = FGField.FGFieldVisibility.PRIVATE;
							line = line.replaceFirst("private", "").trim();
						} else if (line.startsWith("public")) {
							// Public is already the default
							line = line.replaceFirst("public", "").trim();
						}
						
						// Remove "function "
						String header = line.replaceFirst("function", "").trim();
						// For 'function add(a, b)' the header is 'add(a, b)' and the name is
						// 'add'; without a '(' the whole header is the name and the function takes
						// no parameters.
						String name = header.contains("(") ? header.substring(0, header.indexOf('(')).trim() : header;
						
						if (!FGCodeProcessor.isValidIdentifier(name)) {
							error(lineNumber, "Invalid function identifier: \"" + name + "\"");
						}
						
						currentFunction = new FGFunction(name);
						currentFunction.visibility = visibility;
						currentFunction.type = FGFunction.TYPE_PARSED;
						
						// Always an empty FGParserNode at the bottom
						functionNodes.push(new FGParserNode(0, null));
						
						// Add the annotations from annotations stack
						currentFunction.annotations.addAll(annotations);
						// Cleared after copying so each annotation goes to exactly one function.
						annotations.clear();
						
						// Get function arguments
						if (header.contains("(")) {
							// The list is everything between the first '(' and the last character,
							// which is dropped as the closing ')'. 'add(a, b)' yields 'a, b', then
							// 'a,b' after removing spaces, then the parameters a and b; empty
							// parentheses leave the function without parameters.
							String parameterList = header.substring(header.indexOf('(') + 1, header.length() - 1);
							parameterList = FGCodeProcessor.removeSpaces(parameterList);
							
							if (parameterList.length() > 0) {
								String[] params = parameterList.split(",");
								
								for(String s : params) {
									if(! FGCodeProcessor.isValidIdentifier(s)) {
										error(lineNumber, "Invalid parameter identifier: '" + s + "'");
									}
								}
								
								currentFunction.setParameters(params);
							}							
						}
					} else {
						error(lineNumber, "Function header inside other function (" + currentFunction.getFunctionName() + ")");
					}
					continue;
				}
				
				if (line.startsWith("private ") || line.startsWith("public ")) {
					if (currentClass == null) {
						error(lineNumber, "Member variable not allowed outside class scope");
						continue;
					}
					
					FGField.FGFieldVisibility visibility = line.startsWith("private") ?
							FGField.FGFieldVisibility.PRIVATE : FGField.FGFieldVisibility.PUBLIC;
					
					// Remove 'private|public '
					String fieldDef = line.substring( line.indexOf(' ')).trim();
					
					// fieldDef is split into entries by splitTopLevelCommas, and each entry
					// becomes one field with the same visibility.
					String[] vars = FGCodeProcessor.splitTopLevelCommas(fieldDef);
					for(String v : vars) {
						String varDef = null;
						v = FGCodeProcessor.removeSpaces(v).trim();
						
						String varName;
						// Each entry splits at its first '=': 'count=0' gives the name count with
						// default expression 0, while a bare 'name' gives a field with a null
						// default.
						if (v.contains("=")) {
							int i = v.indexOf('=');
							varName = v.substring(0, i).trim();
							varDef = v.substring(i + 1).trim();
						} else {
							varName = v;
						}
						
						FGVariable defaultValue;
						if (varDef == null ) {
							defaultValue = null;
						} else {
							FGOperation op = FGCodeProcessor.parseOperation(lineNumber, varDef);
							// The default is evaluated once, here at parse time, against
							// script.tempState for the open class; the field stores the resulting
							// value, not the expression.
							defaultValue = op.compute(script.tempState(currentClass, null));
						}
						
						// The name is checked only after the default was evaluated, so a failing
						// default expression is reported before a bad name.
						if (FGCodeProcessor.isValidIdentifier(varName)) {
							FGField field = new FGField(visibility, varName, defaultValue);
							currentClass.addField(field);
						} else {
							error(lineNumber, "Invalid field identifier \"" + v + "\"");
						}
					}
					
					continue;
				}
				
				if (currentFunction != null) {
					// Rewriting 'else if' as the single token 'elseif' lets the first-word split
					// below pick it up as one instruction.
					if(line.startsWith("else if")) {
						line = line.replaceFirst("else if", "elseif");
					}
					
					String lineHiddenStr = FGCodeProcessor.hideStringContents(line, 'x');
					
					int colonIndex = lineHiddenStr.indexOf(':');
					int spaceIndex = lineHiddenStr.indexOf(' ');
					// The instruction word is the text before the first space, or before the first
					// ':' when there is no space; for 'if x > 1: print x' it is 'if'. A keyword
					// must be followed by a space or a colon, so 'if(x)' falls to the default case
					// as a plain statement.
					String instruction = spaceIndex > 0 ? line.substring(0, spaceIndex) : colonIndex > 0 ? line.substring(0, colonIndex) : line;
					// In 'else: x' the space comes after the colon, so the split above yields
					// 'else:'; this maps it back to 'else'.
					if (line.startsWith("else:")) {
						instruction = "else";
					}
					// Each block keyword has two forms. The one-line form 'kw head: statement'
					// gets the statement as its only child and is not pushed. The block form is
					// pushed and stays open until its own 'end'.
					switch(instruction) {
					case "end":
						if (functionNodes.isEmpty()) {
							if(currentClass != null) {
								currentClass = null;
							} else {
								error(lineNumber, "Unexpected 'end'");
							}
						} else {
							// Nested scopes were already added to their parent when they were
							// opened, so closing one only pops it; popping the root node means the
							// function itself is finished.
							FGParserNode closed = functionNodes.peek();
							functionNodes.pop();
							
							if(functionNodes.empty()) {
								// Function body
								currentFunction.setInstruction(closed.convertToInstruction());
								if (currentClass == null) {
									script.addFunction(currentFunction);
								} else {
									currentClass.addMethod(currentFunction);
								}
								currentFunction = null;
							}
						}
						break;
					case "for":
						if (colonIndex != -1) {
							// 'for i = 0 -> 10: print i' gives the head 'i = 0 -> 10' and the
							// single body line 'print i'.
							String actualFor = line.substring(0, colonIndex).replaceFirst("for", "").trim();
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, actualFor, FGScopeType.FOR);
							node.children.add(new FGParserNodeLine(lineNumber, expr));
							functionNodes.peek().children.add(node);
						} else {
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, line.replaceFirst("for", "").trim(), FGScopeType.FOR);
							functionNodes.peek().children.add(node);
							functionNodes.push(node);
						}
						break;
					case "while":
						if (colonIndex != -1) {
							String actualWhile = line.substring(0, colonIndex).replaceFirst("while", "").trim();
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, actualWhile, FGScopeType.WHILE);
							node.children.add(new FGParserNodeLine(lineNumber, expr));
							functionNodes.peek().children.add(node);
						} else {
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, line.replaceFirst("while", "").trim(), FGScopeType.WHILE);
							functionNodes.peek().children.add(node);
							functionNodes.push(node);
						}
						break;
					case "foreach":
						if (colonIndex != -1) {
							String actualFor = line.substring(0, colonIndex).replaceFirst("foreach", "").trim();
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, actualFor, FGScopeType.FOREACH);
							node.children.add(new FGParserNodeLine(lineNumber, expr));
							functionNodes.peek().children.add(node);
						} else {
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, line.replaceFirst("foreach", "").trim(), FGScopeType.FOREACH);
							functionNodes.peek().children.add(node);
							functionNodes.push(node);
						}
						break;
					case "if":
						if (colonIndex != -1) {
							String actualIf = line.substring(0, colonIndex).replaceFirst("if", "").trim();
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, actualIf, FGScopeType.IF);
							node.children.add(new FGParserNodeLine(lineNumber, expr));
							functionNodes.peek().children.add(node);
						} else {
							FGParserNodeScope node = new FGParserNodeScope(lineNumber, line.replaceFirst("if", "").trim(), FGScopeType.IF);
							functionNodes.peek().children.add(node);
							functionNodes.push(node);
						}
						break;
					case "else":
						// A one-line else attaches to the last statement of the enclosing block,
						// which must be an if scope: either a one-line if or a block if already
						// closed by 'end'. It adds an 'else' marker node and then the statement.
						// An empty enclosing block makes children.get fail, which the outer catch
						// reports as an unexpected exception.
						if (colonIndex != -1) {
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNode last = functionNodes.peek().children.get(functionNodes.peek().children.size() - 1);
							if (last instanceof FGParserNodeScope) {
								FGParserNodeScope scope = (FGParserNodeScope) last;
								if (scope.type == FGScopeType.IF) {
									scope.children.add(new FGParserNode(lineNumber, "else"));
									scope.children.add(new FGParserNodeLine(lineNumber, expr));
								} else {
									error(lineNumber, "'else' not allowed here");
								}
							} else {
								error(lineNumber, "'else' not allowed here");
							}
						} else {
							// The block form needs the open scope itself to be an if. The marker
							// node later splits that scope's children into branches, and the
							// single 'end' of the if closes the whole chain.
							FGParserNode node = functionNodes.peek();
							if (node instanceof FGParserNodeScope && ((FGParserNodeScope) node).type == FGScopeType.IF) {
								node.children.add(new FGParserNode(lineNumber, line.trim()));
							} else {
								error(lineNumber, "'else' not allowed here");
							}
						}
						break;
					case "elseif":
						if (colonIndex != -1) {
							// The marker keeps the 'elseif' prefix together with its condition;
							// the IF conversion strips that prefix later.
							String actualElseif = line.substring(0, colonIndex).trim();
							String expr = line.substring(colonIndex + 1).trim();
							
							FGParserNode last = functionNodes.peek().children.get(functionNodes.peek().children.size() - 1);
							if (last instanceof FGParserNodeScope) {
								FGParserNodeScope scope = (FGParserNodeScope) last;
								if (scope.type == FGScopeType.IF) {
									scope.children.add(new FGParserNode(lineNumber, actualElseif));
									scope.children.add(new FGParserNodeLine(lineNumber, expr));
								} else {
									error(lineNumber, "'else if' not allowed here");
								}
							} else {
								error(lineNumber, "'else if' not allowed here");
							}
						} else {
							FGParserNode node = functionNodes.peek();
							if (node instanceof FGParserNodeScope && ((FGParserNodeScope) node).type == FGScopeType.IF) {
								node.children.add(new FGParserNode(lineNumber, line.trim()));
							} else {
								error(lineNumber, "'else if' not allowed here");
							}
						}
						break;
					default:
						// Any other line is stored as raw text and turned into an operation only
						// when the function is converted at its closing 'end'; errors in it are
						// still reported with its own line number.
						functionNodes.peek().children.add(new FGParserNodeLine(lineNumber, line));
					}
					
					continue;
				}
				
				// global, static and const all remove spaces, split at the first '=' and evaluate
				// the right side at once against script.tempState, so 'global x = 1' stores the
				// computed value under x. global is accepted only outside classes and static only
				// inside them; the value is computed before that check.
				if (line.startsWith("global")) {
					String expr = FGCodeProcessor.removeSpaces(line.replaceFirst("global", "") );
					int i = expr.indexOf('=');
					if(!expr.contains("=")) {
						error(lineNumber, "Missing expression for global");
					}
					
					String var = expr.substring(0, i);
					String operation = expr.substring(i + 1);
					if (operation.trim().length() == 0) {
						error(lineNumber, "Missing expression for global");
					}
					
					FGOperation op = FGCodeProcessor.parseOperation(lineNumber, operation);
					FGVariable value = op.compute(script.tempState(currentClass, null));
					
					if (currentClass == null) {
						script.setGlobal(var, value);
					} else {
						error(lineNumber, "Can not use 'global' keyword inside classes");
					}
					
					continue;
				}
				
				if (line.startsWith("static")) {
					String expr = FGCodeProcessor.removeSpaces(line.replaceFirst("static", "") );
					int i = expr.indexOf('=');
					if(!expr.contains("=")) {
						error(lineNumber, "Missing expression for static");
					}
					
					String var = expr.substring(0, i);
					String operation = expr.substring(i + 1);
					if (operation.trim().length() == 0) {
						error(lineNumber, "Missing expression for static");
					}
					
					FGOperation op = FGCodeProcessor.parseOperation(lineNumber, operation);
					FGVariable value = op.compute(script.tempState(currentClass, null));
					
					if (currentClass == null) {
						error(lineNumber, "Can not use 'static' keyword outside classes");
					} else {
						currentClass.setGlobal(var, value);
					}
					
					continue;
				}
				
				if (line.startsWith("const")) {
					String expr = FGCodeProcessor.removeSpaces(line.replaceFirst("const", "") );
					int i = expr.indexOf('=');
					if(!expr.contains("=")) {
						error(lineNumber, "Missing expression for constant");
					}
					
					String var = expr.substring(0, i);
					String operation = expr.substring(i + 1);
					if (operation.trim().length() == 0) {
						error(lineNumber, "Missing expression for constant");
					}
					
					FGOperation op = FGCodeProcessor.parseOperation(lineNumber, operation);
					FGVariable value = op.compute(script.tempState(currentClass, null));
					
					if (currentClass == null) {
						// A non-null getConstantNE result counts as already defined, so each
						// constant name can be set only once per script or per class.
						if (script.getConstantNE(var) != null) {
							error(lineNumber, "Constant with name '" + var + "' has already been set");
						} else {
							script.setConstant(var, value);
						}
					} else {
						if (currentClass.getConstantNE(var) != null) {
							error(lineNumber, "Constant with name '" + var + "' has already been set");
						}
						
						currentClass.setConstant(var, value);
					}
					
					continue;					
				}
				
				// Outside a function, 'end' can only close the open class; ends of functions and
				// blocks are handled in the switch above.
				if (line.startsWith("end")) {
					if (currentClass != null) {
						currentClass = null;
					} else {
						error(lineNumber, "Unexpected 'end'");
					}
					
					continue;
				}
				
				error(lineNumber, "Code outside function not allowed");
			}
			
			// Anything still open at the end of input is reported against the last line read.
			if (!functionNodes.isEmpty() || currentClass != null || currentFunction != null) {
				error(lineNumber, "Missing end");
			}
			
			return script;
		} catch(FGParserException e) {
			// Parser errors pass through unchanged; any other exception, such as an index error
			// from a malformed line, is wrapped with the current line number.
			throw e;	
		} catch(Exception e) {
			throw new FGParserException("Unexpected exception during parsing at line " + lineNumber, e);
		}
	}
	
	/**
	 * Never returns normally, so statements after a call to it are never reached.
	 */
	private static void error(int line, String description) throws FGParserException {
		throw new FGParserException(line, description);
	}
	
	// Structures to parse body of loops/if
	private enum FGScopeType {
		IF,
		WHILE,
		FOR,
		FOREACH
	}
	
	/**
	 * One arm of an if chain: the raw condition text (null for the else arm) and the statement
	 * nodes that arm owns.
	 */
	private static class FGIfBranch {
		String condition = null;
		ArrayList<FGParserNode> children = new ArrayList<FGParser.FGParserNode>();
	}
	
	/**
	 * Tree node of a function body. The root has line null, and plain nodes with the text 'else'
	 * or 'elseif ...' act as branch markers inside an if scope.
	 */
	private static class FGParserNode {
		ArrayList<FGParserNode> children = new ArrayList<>();
		int lineNumber;
		String line;
		
		FGParserNode(int lineNumber, String line) {
			this.lineNumber = lineNumber;
			this.line = line;
		}
		
		@Override
		public String toString() {
			return "L" + lineNumber + ": " + line;
		}
		
		
		FGInstruction convertToInstruction(FGInstruction first, FGInstruction last) throws FGParserException {
			return convertToInstruction(children, first, last);
		}
		
		/**
		 * Builds an instruction for each child in order, with the optional first and last
		 * instructions placed around them, and links each instruction to the next. Children a, b,
		 * c give a→b→c and return a; no children and no extras give null.
		 */
		static FGInstruction convertToInstruction(ArrayList<FGParserNode> children, FGInstruction first,
				FGInstruction last) throws FGParserException {
			ArrayList<FGInstruction> instructionList = new ArrayList<FGInstruction>();
			if(first != null) {
				instructionList.add(first);
			}
			for (FGParserNode ch : children) {
				FGInstruction i = ch.convertToInstruction();
				instructionList.add(i);
			}
			if (last != null) {
				instructionList.add(last);
			}
			for(int i = 0; i < instructionList.size() - 1; i++) {
				FGInstruction current = instructionList.get(i);
				FGInstruction next = instructionList.get(i + 1);
				
				// If an instruction already carries a successor, the following sibling is linked
				// after that successor, one step down, so the existing link is not overwritten.
				if(current.getNextInstruction() != null) {
					current.getNextInstruction().setNextInstruction(next);
				} else {
					current.setNextInstruction(next);
				}
			}
			return instructionList.isEmpty() ? null : instructionList.get(0);
		}
		
		// First element of a linked list containing all instructions
		FGInstruction convertToInstruction() throws FGParserException {
			return convertToInstruction(null, null);
		}
	}
	/**
	 * A single statement line: print, return and break get their own instructions, and anything
	 * else becomes an operation.
	 */
	private static class FGParserNodeLine extends FGParserNode {
		FGParserNodeLine(int lineNumber, String line) {
			super(lineNumber, line);
		}
		
		@Override
		FGInstruction convertToInstruction() throws FGParserException {
			// 'print' needs a following space. Lines are cut at ';' after trimming, so 'print ;'
			// arrives as 'print ' and is rejected as empty.
			if (line.startsWith("print ")) {
				String temp = line.replaceFirst("print", "").trim();
				temp = FGCodeProcessor.removeSpaces(temp);
				
				if (temp.length() == 0) {
					error(lineNumber, "Empty print statement");
				}
				
				FGOperation op = FGCodeProcessor.parseOperation(lineNumber, temp);
				FGInstruction instr = new FGIPrint(op);
				instr.lineNumber = lineNumber;
				return instr;
			} else if (line.startsWith("return ") || line.equals("return")) {
				String temp = line.replaceFirst("return", "").trim();
				temp = FGCodeProcessor.removeSpaces(temp);
				
				// A bare 'return' carries a null operation.
				FGOperation op = temp.length() == 0 ? null : FGCodeProcessor.parseOperation(lineNumber, temp);
				FGInstruction instr = new FGIReturn(op);
				instr.lineNumber = lineNumber;
				return instr;
			} else if (line.startsWith("break ") || line.equals("break")) {
				// break ignores anything after the keyword, and unlike the other cases its
				// instruction gets no line number.
				return new FGIBreak();
			} else {
				FGOperation op = FGCodeProcessor.parseOperation(lineNumber, line);
				FGInstruction instr = new FGIOperation(op);
				instr.lineNumber = lineNumber;
				return instr;
			}
		}
	}
	/**
	 * A block statement: line holds the head text after the keyword, and children hold the body.
	 */
	private static class FGParserNodeScope extends FGParserNode {
		FGScopeType type;
		FGParserNodeScope(int lineNumber, String line, FGScopeType type) {
			super(lineNumber, line);
			this.type = type;
		}
		
		@Override
		public String toString() {
			return type.toString() + "[ " + super.toString() + " ]";
		}
		
		// For FOR, FOREACH, WHILE and IF
		@Override
		FGInstruction convertToInstruction() throws FGParserException {
			// For while, the whole head is the condition expression.
			if(type == FGScopeType.WHILE) {
				FGInstruction body = super.convertToInstruction();
				
				FGOperation condition = FGCodeProcessor.parseOperation(lineNumber, line);
				FGILoop loop = new FGILoop(condition);
				loop.lineNumber = lineNumber;
				loop.setBody(body);
				
				return loop;
			} else if(type == FGScopeType.FOREACH) {
				// The foreach head 'list -> item' becomes 'list->item'; the part before '->' is
				// the data source expression and the part after it is the loop variable name.
				String lineTemp = FGCodeProcessor.removeSpaces(line);
				int index = lineTemp.indexOf("->");
				if (index == -1) {
					error(lineNumber, "Incomplete foreach-loop");
				}
				
				String dataSrc = lineTemp.substring(0, index);
				String localVar = lineTemp.substring(index + 2);
				
				FGOperation dataSrcOP = FGCodeProcessor.parseOperation(lineNumber, dataSrc);
				FGIForEach forEach = new FGIForEach(dataSrcOP, localVar);
				
				FGInstruction body = super.convertToInstruction();
				forEach.setBody(body);
				
				forEach.lineNumber = lineNumber;
				return forEach;
			} else if(type == FGScopeType.FOR) {
				boolean includeDest = false;
				String assignment = null;
				String condition = null;
				
				// Step 1: get assignment, condition
				String lineTemp = FGCodeProcessor.removeSpaces(line);
				// '-->' has to be tested before '->' because it contains it. 'i = 0 --> 10'
				// becomes 'i=0-->10' and splits into 'i=0' and '10' with the end included; testing
				// '->' first would leave 'i=0-' as the assignment.
				if (lineTemp.contains("-->")) {
					includeDest = true;
					int i = lineTemp.indexOf( "-->" );
					assignment = lineTemp.substring(0, i);
					condition = lineTemp.substring(i + 3, lineTemp.length());
				} else if (lineTemp.contains("->")) {
					int i = lineTemp.indexOf( "->" );
					assignment = lineTemp.substring(0, i);
					condition = lineTemp.substring(i + 2);
				} else {
					error(lineNumber, "Incomplete for-loop");
				}
				
				// Step 2: get local variable identifier, assignmentOP
				if (assignment.endsWith("=") || assignment.startsWith("=") || !assignment.contains("=") ) {
					error(lineNumber, "Invalid assignment in for-loop");
				}
				int index = assignment.indexOf('=');
				String localVariable = assignment.substring(0, index);
				String assignmentOP = assignment.substring(index + 1);
				
				// Step 3: get operations
				FGOperation o_assignment = FGCodeProcessor.parseOperation(lineNumber, assignmentOP);
				FGOperation o_dest = FGCodeProcessor.parseOperation(lineNumber, condition);
				
				// Step 4: create instruction
				FGIForLoop forLoop = new FGIForLoop(o_assignment, o_dest, localVariable, includeDest);
				FGInstruction body = super.convertToInstruction();
				forLoop.setBody(body);
				
				forLoop.lineNumber = lineNumber;
				return forLoop;
			} else if(type == FGScopeType.IF) {
				ArrayList<FGIfBranch> branches = new ArrayList<FGIfBranch>();
				boolean elseOccurred = false;
				FGIfBranch currentBranch = new FGIfBranch();
				branches.add(currentBranch);
				currentBranch.condition = line;
				
				// Distribute branches
				for(FGParserNode node : children) {
					String ch = node.line;
					
					if (ch.startsWith("elseif")) {
						currentBranch = new FGIfBranch();
						branches.add(currentBranch);
						currentBranch.condition = ch.replaceFirst("elseif", "").trim();
					} else if (ch.trim().equals("else") ) {
						if (elseOccurred) {
							error(lineNumber, "Multiple else statements not allowed");
						} else {
							elseOccurred = true;
							currentBranch = new FGIfBranch();
							branches.add(currentBranch);
							currentBranch.condition = null;
						}
					} else {
						currentBranch.children.add(node);
					}
				}
				
				// The first branch becomes main. Each later conditional branch becomes a new
				// FGICondition placed in the else slot of the previous one, and the else branch
				// fills the last else slot, giving main(a){x} else if(b){y} else {z}.
				FGICondition main = new FGICondition(FGCodeProcessor.parseOperation(lineNumber, line));
				main.lineNumber = lineNumber;
				main.setIf( convertToInstruction(branches.get(0).children, null, null) );
				branches.remove(0);
				
				FGICondition current = main;
				
				while(branches.size() > 0) {
					FGIfBranch next = branches.get(0);
					branches.remove(0);
					
					FGInstruction body = convertToInstruction(next.children, null, null); 
					if (next.condition == null) {
						current.setElse( body );
					} else {
						// Later conditions are parsed and tagged with the line number of the
						// opening if, not with the number of their own elseif line.
						FGOperation condition = FGCodeProcessor.parseOperation(lineNumber, next.condition);
						FGICondition instr = new FGICondition(condition);
						instr.lineNumber = lineNumber;
						
						current.setElse(instr);
						
						instr.setIf( body );
						current = instr;
					}
				}
				
				return main;
			}
			
			return null;
		}
	}
	
	/**
	 * Parses the text after '@': either a bare name, or name(attr=value,...) where each value must
	 * be a literal that parses to a static value.
	 */
	private static FGAnnotation parseAnnotation(int line, String annotation) throws FGParserException {
		annotation = FGCodeProcessor.removeSpaces(annotation);
		int i = annotation.indexOf('(');
		
		if (i == -1) {
			return new FGAnnotation(annotation);
		} else {
			if (!annotation.endsWith(")")) {
				error(line, "Incomplete attribute list");
			}
		}
		
		String attribList = annotation.substring(i + 1, annotation.length() - 1);
		
		// Hide string literals
		String attribListHS = FGCodeProcessor.hideStringContents(attribList, 'x');
		
		// Parentheses are rejected inside the list outside string literals, so nested calls cannot
		// appear as values.
		if(attribListHS.contains("(") || attribListHS.contains(")")) {
			error(line, "Invalid attribute list");
		}
		
		FGAnnotation result = new FGAnnotation(annotation.substring(0, i));
		
		// Get attrib definitions
		// in CSV format
		
		ArrayList<String> attribDefs = new ArrayList<>();
		
		// A comma splits only when it lies at least two characters after the current start, and
		// the final segment is added when the last character is reached under the same condition.
		// 'name="go",level=2' gives 'name="go"' and 'level=2', while a final segment of one or two
		// characters, as in 'a=1,b', is not added. Commas inside string literals are masked and do
		// not split.
		int start = 0;
		for(int j = 0; j < attribList.length(); j ++) {
			if((j - start) > 1) {
				if(attribListHS.charAt(j) == ',') {
					attribDefs.add(attribList.substring(start, j));
					
					start = j + 1;
				} else if((j + 1) == attribList.length()) {
					// Expect the remaining string to be an attrib definition
					attribDefs.add(attribList.substring(start, attribList.length()));
				}
			}
		}
		
		// Parse the literals to create result
		for(String ad : attribDefs) {
			// Two commas in a row leave the second one at the start of the next segment, so
			// 'a=1,,b=2' gives ',b=2', which is rejected here.
			if(ad.startsWith(",")) {
				error(line, "Unexpected ','");
				continue;
			}
			
			// Each entry splits at its first '='. The value text goes to parseLiteral and must
			// come back as an FGOStatic, whose value is stored under the attribute name.
			int k = ad.indexOf('=');
			if(k == -1) {
				error(line, "Missing '='");
			}
			
			String attrib = ad.substring(0, k);
			String val = ad.substring(k + 1);
			FGOperation op = FGCodeProcessor.parseLiteral(line, val);
			if(! (op instanceof FGOStatic)) {
				error(line, "Invalid attribute value '" + val + "'");
			}
			FGVariable var = ((FGOStatic) op).getValue();
			result.setAttrib(attrib, var);
		}
		
		return result;
	}
	
}
