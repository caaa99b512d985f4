/*
 * Checks the syntax of a line-based script language and collects errors and warnings in an
 * FGSyntaxCheckResult without running anything. The File and InputStream overloads read the text
 * into one string and pass it to checkSyntax(String). That method trims each line, drops trailing
 * comments and any text after a semicolon, and hands the rest to processLine, which picks a check
 * method by the line's leading keyword. Nesting is tracked in shared fields: a stack of open block
 * statements plus inFunction and inClass flags, all closed by "end" lines. Error positions come
 * from globalOffset and trimOffset, which the main loop updates line by line, so the check methods
 * depend on that loop and one instance checks one script at a time.
 */
package de.lorvetia.fgscript.syntaxcheck;

import de.lorvetia.fgscript.FGCodeProcessor;
import de.lorvetia.fgscript.FGParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Stack;

public class FGSyntaxChecker {
	
	/**
	 * LOOP marks blocks opened by while, for and foreach, so that break can find an enclosing
	 * loop; OTHER marks if blocks.
	 */
	private static enum FGSyntaxCheckerScopeType {
		LOOP, OTHER;
	}
	
	/**
	 * Character offset in the whole script where the current raw line starts; after each line it
	 * grows by the untrimmed line length plus newlineSize.
	 */
	private int globalOffset = 0;
	private int lineNumber = 0;
	/**
	 * Leading whitespace stripped from the current line before columns are counted, so addError
	 * can map a column of the trimmed line back into the raw text.
	 */
	private int trimOffset = 0;
	private FGSyntaxCheckResult result;
	private boolean inFunction = false;
	private boolean inClass = false;
	private String currentFunctionName = null;
	/**
	 * Length assumed for every line terminator when offsets are summed; it starts as the platform
	 * separator length (1 for "\n", 2 for "\r\n") and setNewLineSize replaces it.
	 */
	private int newlineSize;
	/**
	 * Base directory for non-static imports; while it is null, such imports only get a
	 * relative-import warning and are not looked up.
	 */
	private File runDirectory = null;
	private boolean importCheck = true;
	/**
	 * Set by a return statement and cleared by end, by a new function and by every branch keyword;
	 * while it is set, each following line other than end or an else form is warned as
	 * unreachable.
	 */
	private boolean functionHasReturned = false;
	/**
	 * Holds one entry per open block statement, pushed by the block forms of while, for, foreach
	 * and if; checkEnd pops the newest first.
	 */
	private Stack<FGSyntaxCheckerScopeType> scopes = new Stack<>();
	
	public FGSyntaxChecker() {
		newlineSize = System.lineSeparator().length();
	}

	/**
	 * Clears only the per-run state; newlineSize, runDirectory and importCheck are configuration
	 * and survive between checks.
	 */
	private void resetVariables() {
		globalOffset = 0;
		lineNumber = 0;
		trimOffset = 0;
		result = null;
		inFunction = false;
		inClass = false;
		currentFunctionName = null;
		functionHasReturned = false;
		scopes.clear();
	}
	
	/**
	 * Columns passed in are relative to the trimmed line, so the absolute offset adds the line
	 * start and the stripped indent: a line starting at offset 100 with four spaces of indent and
	 * an error at column 3 gives offset 107.
	 */
	private void addError(int code, int column, int length, String... extra) {
		result.addSyntaxError(lineNumber, column, globalOffset + column + trimOffset, length, code, extra);
	}
	
	/**
	 * Counts leading spaces, tabs and carriage returns, stopping at the first other character; an
	 * all-whitespace line gives its whole length, so "\t  x" gives 3 and "   " gives 3.
	 */
	private int spaceCountBeginning(String line) {
		int count = 0;
		for (char c : line.toCharArray()) {
			if (!(c == ' ' || c == '\t' || c == '\r')) return count;
			count++;
		}
		
		return line.length();
	}
	
	/**
	 * Each setter returns this, so configuration can be chained before a checkSyntax call.
	 */
	public FGSyntaxChecker setNewLineSize(int newlineSize) {
		this.newlineSize = newlineSize;
		return this;
	}
	
	public FGSyntaxChecker setRunDirectory(File runDirectory) {
		this.runDirectory = runDirectory;
		return this;
	}
	
	public FGSyntaxChecker setImportCheck(boolean importCheck) {
		this.importCheck = importCheck;
		return this;
	}
	
	public FGSyntaxCheckResult checkSyntax(File file) throws IOException {
		return checkSyntax(file, Charset.defaultCharset());
	}
	
	/**
	 * The file is resolved to an absolute path before opening, and closed after the check.
	 */
	public FGSyntaxCheckResult checkSyntax(File file, Charset cs) throws IOException {
		file = new File(file.getAbsolutePath());
		try (FileInputStream input = new FileInputStream(file)) {
			return checkSyntax(input, cs);
		}
	}
	
	public FGSyntaxCheckResult checkSyntax(InputStream input) throws IOException {
		return checkSyntax(input, Charset.defaultCharset());
	}
	
	/**
	 * Decodes the stream with the given charset and rejoins the lines with "\n", whatever
	 * terminators the input used; the stream is read to its end but left open for the caller.
	 */
	public FGSyntaxCheckResult checkSyntax(InputStream input, Charset cs) throws IOException {
		StringBuilder script = new StringBuilder();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(input, cs));
		String line;
		while ((line = br.readLine()) != null) {
			script.append(line).append("\n");
		}
		
		return checkSyntax(script.toString());
	}
	
	/**
	 * Runs a full check on one script; state from an earlier call is reset first, and the result
	 * field is detached before returning.
	 */
	public FGSyntaxCheckResult checkSyntax(String code) {
		resetVariables();
		
		result = new FGSyntaxCheckResult();
		
		try {
			lineNumber = 0;
			globalOffset = 0;
			int lineLength = 0;
			BufferedReader br = new BufferedReader(new StringReader(code));
			String line;
			while ((line = br.readLine()) != null) {
				lineNumber++;
				trimOffset = 0;
				lineLength = line.length();
				
				// The indent is counted before trim so that error columns can be shifted back by
				// it.
				trimOffset += spaceCountBeginning(line);
				line = line.trim();
				
				// Everything from the first "//" outside a string literal is dropped. After the cut
				// a line can only start with "//" if it began with it, which is what the next check
				// handles.
				int comment = FGCodeProcessor.hideStringContents(line, 'x').indexOf("//");
				if (comment != -1) {
					line = line.substring(0, comment);
				}
				if (line.startsWith("//")) {
					globalOffset += lineLength + newlineSize;
					continue;
				}
				
				// Cutting the comment can leave whitespace at the end, which this second trim
				// removes; leading whitespace is already gone, so this count normally adds
				// nothing.
				trimOffset += spaceCountBeginning(line);
				line = line.trim();
				// Masking string contents keeps a ';' inside a literal from being taken as the end
				// of a statement.
				String repl = FGCodeProcessor.hideStringContents(line, 'x');
				
				if (line.equals(";")) {
					addError(FGSyntaxErrorCode.WARNING_EMPTY_CODE_LINE, 0, 1);
				}
				else {
					// Only a semicolon after at least one character ends the statement. For "x =
					// 1; y = 2", semcol is 5, a warning of length 6 starts at column 6, and only
					// "x = 1" is checked.
					int semcol = repl.indexOf(';');
					if (semcol > 0) {
						if (semcol < line.length() - 1) {
							addError(FGSyntaxErrorCode.WARNING_CODE_AFTER_SEMICOLON, semcol + 1, line.length() - semcol - 1);
						}
						line = line.substring(0, semcol);
					}
					
					if (line.length() > 0) {
						// Lines starting with else cover else, elseif and else if, which open a
						// branch that may still run, and end closes the block, so none of these is
						// flagged.
						if (functionHasReturned && !line.equals("end") && !line.startsWith("else") && !line.startsWith("elseif") && !line.startsWith("else if")) {
							addError(FGSyntaxErrorCode.WARNING_UNREACHABLE_CODE, 0, line.length());
						}
						processLine(line);
					}
				}
				
				// The raw, untrimmed length is used so that the next line's offset matches the
				// original text.
				globalOffset += lineLength + newlineSize;
			}
			// Any construct still open at the end of input gives one missing-end error on the last
			// character of the last line. globalOffset already points past that line's terminator,
			// so subtracting newlineSize and 1 lands on that character. For a script that is only
			// "if a" with newlineSize 1, globalOffset is 5 and the error sits at offset 3, column
			// 3.
			if (scopes.size() > 0 || inClass || inFunction) {
				int column = lineLength > 0 ? lineLength - 1 : 0; 
				result.addSyntaxError(lineNumber, column, globalOffset - this.newlineSize - 1, 1, FGSyntaxErrorCode.ERROR_MISSING_END);
				
			}
		}
		catch (IOException e) {
			// The checked IOException declared by readLine is wrapped in an unchecked exception,
			// so this overload declares none.
			throw new RuntimeException("Unexpected exception during syntax error check",e);
		}
		// Nulling the field leaves the instance holding no reference to the returned result.
		FGSyntaxCheckResult temp = result;
		result = null;
		return temp;
	}
	
	/**
	 * The order of tests matters. "private function" and "public function" must match before the
	 * plain "private " and "public " field forms, and "end" must match before the inFunction
	 * branch so that it can close blocks. Inside a function every other line is a statement;
	 * outside one, only global, const and static declarations are accepted.
	 */
	private void processLine(String line) {
		if (line.startsWith("@")) {
			checkAnnotation(line);
		}
		else if (line.startsWith("import ") || line.equals("import")) {
			checkImport(line);
		}
		else if (line.startsWith("class ")) {
			checkClass(line);
		}
		else if (line.startsWith("function ") || line.startsWith("private function ") || line.startsWith("public function ")) {
			checkFunction(line);
		}
		else if (line.startsWith("private ") || line.startsWith("public ")) {
			checkField(line);
		}
		else if (line.equals("end")) {
			checkEnd(line);
		}
		else if (inFunction) {
			checkCodeLine(line, 0, true);
		}
		else if (line.startsWith("global")) {
			checkGlobalVariable(line, "global");
		}
		else if (line.startsWith("const")) {
			checkGlobalVariable(line, "const");
		}
		else if (line.startsWith("static")) {
			checkGlobalVariable(line, "static");
		}
		else {
			addError(FGSyntaxErrorCode.ERROR_CODE_OUTSIDE_FUNCTION, 0, line.length());
		}
	}
	
	/**
	 * column is where line starts within the trimmed source line. allowBranching is false for the
	 * inline body after a ':', so loops and branches cannot be nested on one line. Block forms
	 * push a scope; inline forms check their body recursively and push nothing.
	 */
	private void checkCodeLine(String line, int column, boolean allowBranching) {
		int f_col = column;
		String f_line = line;
		column += spaceCountBeginning(line);
		line = line.trim();
		
		// A keyword with nothing after it gets the incomplete-statement error instead of an
		// operation parse.
		if (line.equals("while") || line.equals("for") || line.equals("foreach") || line.equals("if") || line.equals("elseif") || line.equals("else if") || line.equals("print")) {
			addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, column, line.length());
		}
		else if (line.startsWith("while ")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			column += 5;
			line = line.substring(5);
			column += spaceCountBeginning(line);
			line = line.trim();
			if (line.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, 0, 2);
				return;
			}
			
			// The first ':' outside strings splits the condition from the inline body. For "while
			// i < 3: i = i + 1", "i < 3" is checked as the condition and "i = i + 1" as a body
			// with branching disabled.
			int colonIndex = FGCodeProcessor.hideStringContents(line, 'x').indexOf(':');
			if (colonIndex == -1) {
				checkOperation(line, column);
				scopes.push(FGSyntaxCheckerScopeType.LOOP);
			}
			else {
				String con = line.substring(0, colonIndex);
				if (con.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, "", "");
					return;
				}
				
				checkOperation(con, column);
				column += con.length();
				
				String oper = line.substring(colonIndex + 1);
				if (oper.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, oper, "");
					return;
				}
				
				// The extra 1 steps over the colon itself, after the condition length was added
				// above.
				column += spaceCountBeginning(oper) + 1;
				checkCodeLine(oper.trim(), column, false);
				// An inline loop body may not run at all, so a return in it does not end the
				// function.
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("foreach ")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			// The expected shape is "foreach source -> name", optionally followed by ": body"; the
			// source must parse as an operation and the target must be a valid identifier.
			column = 7;
			line = line.substring(7);
			column += spaceCountBeginning(line);
			line = line.trim();
			
			String instruction = null;
			int instructionColumn = 0;
			
			String repl = FGCodeProcessor.hideStringContents(line, 'x');
			if (repl.contains(":")) {
				// The split index is taken from the masked copy, so a ':' inside a string is
				// skipped.
				int columnIndex = repl.indexOf(':');
				instructionColumn = column + columnIndex + 1;
				instruction = line.substring(columnIndex + 1);
				line = line.substring(0, columnIndex);
			}
			String lineRepl = FGCodeProcessor.hideStringContents(line, 'x');
			// The arrow is searched for in a masked copy, so a "->" inside a string literal in the
			// source is not taken.
			int arrowIndex = lineRepl.indexOf("->");
			int arrowLength = 2;
			if (arrowIndex == -1) {
				addError(FGSyntaxErrorCode.ERROR_MISSING_ARROW, f_col, f_line.length());
				return;
			}
			
			String op_src = line.substring(0, arrowIndex);
			int tempcolumn = column + spaceCountBeginning(op_src);
			op_src = op_src.trim();
			if (op_src.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, " ", "empty operation");
			}
			else {
				checkOperation(op_src, tempcolumn);
			}
			column += arrowIndex + arrowLength;
			
			String op_dest = line.substring(arrowIndex + arrowLength);
			tempcolumn = column + spaceCountBeginning(op_dest);
			op_dest = op_dest.trim();
			if (op_dest.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, tempcolumn - 1, 1);
			}
			else if (!FGCodeProcessor.isValidIdentifier(op_dest)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, tempcolumn, op_dest.length());
			}
			
			// Without a body, the foreach opens a block that needs an end; with one, the body is
			// checked and no scope is opened.
			if (instruction == null) {
				scopes.push(FGSyntaxCheckerScopeType.LOOP);
			}
			else {
				checkCodeLine(instruction, instructionColumn, false);
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("for ")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			// The expected shape is "for var = start -> end", or the same with "-->", optionally
			// followed by ": body"; var must be an identifier, and start and end must parse as
			// operations.
			column = 3;
			line = line.substring(3);
			column += spaceCountBeginning(line);
			line = line.trim();
			
			String instruction = null;
			int instructionColumn = 0;
			
			String repl = FGCodeProcessor.hideStringContents(line, 'x');
			if (repl.contains(":")) {
				int columnIndex = repl.indexOf(':');
				instructionColumn = column + columnIndex + 1;
				instruction = line.substring(columnIndex + 1);
				line = line.substring(0, columnIndex);
			}
			String lineRepl = FGCodeProcessor.hideStringContents(line, 'x');
			int arrowIndex, arrowLength;
			// "-->" is tried first because otherwise indexOf("->") would find the arrow one
			// character late and leave a '-' at the end of the start operation.
			if (lineRepl.contains("-->")) {
				arrowLength = 3;
				arrowIndex = lineRepl.indexOf("-->");
			}
			else {
				arrowLength = 2;
				arrowIndex = lineRepl.indexOf("->");
			}
			if (arrowIndex == -1) {
				addError(FGSyntaxErrorCode.ERROR_MISSING_ARROW, f_col, f_line.length());
				// Even when the header is malformed, a block form still pushes a loop scope, so
				// its matching end is not reported as unexpected.
				if (instruction == null) {
					scopes.push(FGSyntaxCheckerScopeType.LOOP);
				}
				return;
			}
			
			String op_src = line.substring(0, arrowIndex);
			int op_srcLen = op_src.length();
			int tempcolumn = column + spaceCountBeginning(op_src);
			op_src = op_src.trim();
			if (op_src.length() <= 0) {
				addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, f_col, f_line.length());
				if (instruction == null) {
					scopes.push(FGSyntaxCheckerScopeType.LOOP);
				}
				return;
			}
			
			repl = FGCodeProcessor.hideStringContents(op_src, 'x');
			if (!repl.contains("=")) {
				addError(FGSyntaxErrorCode.ERROR_MISSING_ASSIGNMENT, f_col, f_line.length());
				if (instruction == null) {
					scopes.push(FGSyntaxCheckerScopeType.LOOP);
				}
				return;
			}
			// Only the first '=' outside strings splits the variable from its start value, so any
			// later '=' stays part of the start operation.
			int signIndex = repl.indexOf('=');
			String var = op_src.substring(0, signIndex);
			int varColumn = tempcolumn + spaceCountBeginning(var);
			int varlen = var.length();
			var = var.trim();
			if (var.length() == 0 || !FGCodeProcessor.isValidIdentifier(var)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, varColumn, (var.length() == 0 ? 1 : var.length()), var);
			}
			// varlen is the untrimmed length, so adding it plus 1 for the '=' puts tempcolumn
			// right after the sign.
			tempcolumn += varlen + 1;
			String assign = op_src.substring(signIndex + 1);
			tempcolumn += spaceCountBeginning(assign);
			assign = assign.trim();
			if (assign.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, tempcolumn, 1, "", "");
			}
			else {
				checkOperation(assign, tempcolumn);
			}
			// The untrimmed length of the text before the arrow, plus the arrow length, puts
			// column just past the arrow.
			column += op_srcLen + arrowLength;
			
			String op_dest = line.substring(arrowIndex + arrowLength);
			tempcolumn = column + spaceCountBeginning(op_dest);
			op_dest = op_dest.trim();
			if (op_dest.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, tempcolumn, 1, "", "");
			}
			else {
				checkOperation(op_dest, tempcolumn);
			}
			
			if (instruction == null) {
				scopes.push(FGSyntaxCheckerScopeType.LOOP);
			}
			else {
				checkCodeLine(instruction, instructionColumn, false);
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("if ")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			column += 2;
			line = line.substring(2);
			column += spaceCountBeginning(line);
			line = line.trim();
			if (line.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, 0, 2);
				return;
			}
			
			int colonIndex = FGCodeProcessor.hideStringContents(line, 'x').indexOf(':');
			if (colonIndex == -1) {
				checkOperation(line, column);
				scopes.push(FGSyntaxCheckerScopeType.OTHER);
			}
			else {
				String con = line.substring(0, colonIndex);
				if (con.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, "", "");
					return;
				}
				
				checkOperation(con, column);
				column += con.length();
				
				String oper = line.substring(colonIndex + 1);
				if (oper.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, oper, "");
					return;
				}
				
				column += spaceCountBeginning(oper) + 1;
				checkCodeLine(oper.trim(), column, false);
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("elseif ") || line.startsWith("else if ")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			// The prefixes "elseif" and "else if" are 6 and 7 characters long.
			if (line.startsWith("elseif")) {
				column += 6;
				line = line.substring(6);
			}
			else {
				column += 7;
				line = line.substring(7);
			}
			column += spaceCountBeginning(line);
			line = line.trim();
			if (line.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, 0, 2);
				return;
			}
			
			int colonIndex = FGCodeProcessor.hideStringContents(line, 'x').indexOf(':');
			if (colonIndex == -1) {
				checkOperation(line, column);
				functionHasReturned = false;
			}
			else {
				String con = line.substring(0, colonIndex);
				if (con.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, "", "");
					return;
				}
				
				checkOperation(con, column);
				column += con.length();
				
				String oper = line.substring(colonIndex + 1);
				if (oper.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, oper, "");
					return;
				}
				
				column += spaceCountBeginning(oper) + 1;
				checkCodeLine(oper.trim(), column, false);
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("else ") || line.equals("else")) {
			if (!allowBranching) {
				addError(FGSyntaxErrorCode.ERROR_INLINE_NOT_ALLOWED, f_col, f_line.length());
				return;
			}
			line = line.substring(4);
			column = 4 + spaceCountBeginning(line);
			line = line.trim();
			
			int colonIndex = FGCodeProcessor.hideStringContents(line, 'x').indexOf(':');
			if (colonIndex == -1) {
				if (line.length() > 0) {
					addError(FGSyntaxErrorCode.ERROR_TOO_MANY_VALUES, column, line.length(), "else", "none");
				}
				functionHasReturned = false;
			}
			else {
				String con = line.substring(0, colonIndex);
				if (con.length() > 0) {
					addError(FGSyntaxErrorCode.ERROR_TOO_MANY_VALUES, column, con.length(), "else", "none");
					return;
				}
				column += con.length();
				
				String oper = line.substring(colonIndex + 1);
				if (oper.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, 1, oper, "");
					return;
				}
				
				column += spaceCountBeginning(oper) + 1;
				checkCodeLine(oper.trim(), column, false);
				functionHasReturned = false;
			}
		}
		else if (line.startsWith("return ") || line.equals("return")) {
			line = line.substring(6);
			column += 6 + spaceCountBeginning(line);
			line = line.trim();
			if (line.length() > 0) {
				checkOperation(line, column);
			}
			functionHasReturned = true;
		}
		else if (line.startsWith("print ")) {
			String op = line.substring(5);
			column += 5 + spaceCountBeginning(op);
			op = op.trim();
			if (op.length() == 0) {
				addError(FGSyntaxErrorCode.ERROR_INCOMPLETE_STATEMENT, column, line.length());
				return;
			}
			
			checkOperation(op, column);
		}
		else if (line.startsWith("break ") || line.equals("break")) {
			boolean inLoop = false;
			for (FGSyntaxCheckerScopeType st : scopes) {
				if (st == FGSyntaxCheckerScopeType.LOOP) {
					inLoop = true;
					break;
				}
			}
			
			int beginColumn = column;
			int fullLength = line.length();
			
			line = line.substring(5);
			column += 5 + spaceCountBeginning(line);
			line = line.trim();
			
			if (!inLoop) {
				addError(FGSyntaxErrorCode.WARNING_BREAK_OUTSIDE_LOOP, beginColumn, fullLength);
				return;
			}
			
			if (line.length() > 0) {
				addError(FGSyntaxErrorCode.ERROR_TOO_MANY_VALUES, column, line.length(), "break", "none");
			}
		}
		else {
			checkOperation(line, column);
		}
	}
	
	/**
	 * Imports are allowed only outside functions. A bare "import" is always an error, and the
	 * remaining checks run only when importCheck is on. A missing file is a warning, not an error.
	 */
	private void checkImport(String line) {
		String fullLine = line;
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_CODE_INSIDE_FUNCTION, 0, line.length());
			return;
		}
		if (line.equals("import")) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_IMPORT, 0, line.length());
			return;
		}
		if (!importCheck) return;
		
		line = line.substring(7); //import & space
		int column = 7;
		boolean isStatic = false;

		// "import static" with no path is invalid; otherwise a leading "static" makes the path
		// resolve on its own rather than against runDirectory.
		if (line.equals("static")) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_IMPORT, 0, fullLine.length());
			return;
		}
		
		if (line.startsWith("static")) {
			isStatic = true;
			line = line.substring(6);
			column += 6;
		}
		
		column += spaceCountBeginning(line);
		line = line.trim();
		
		// A quoted path loses its quotes, and column moves one to the right to point at its first
		// character; a path of just two quote marks keeps them.
		if (line.length() > 2 && line.startsWith("\"") && line.endsWith("\"")) {
			line = line.substring(1, line.length() - 1);
			column++;
		}
		
		// A relative File path for a static import resolves against the process working directory,
		// as java.io.File does.
		File f;
		if (isStatic) {
			f = new File(line);
		}
		else if (runDirectory == null) {
			addError(FGSyntaxErrorCode.WARNING_RELATIVE_IMPORT, column, line.length());
			return;
		}
		else {
			f = new File(runDirectory, line);
		}
		
		if (!f.exists()) {
			addError(FGSyntaxErrorCode.WARNING_IMPORT_FILE_MISSING, column, line.length());
		}
	}
	
	/**
	 * Checks a "global", "const" or "static" declaration of the form "name = value": global is
	 * rejected inside a class, static is rejected outside one, and const is allowed in both.
	 */
	private void checkGlobalVariable(String line, String type) {
		int column;
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_CODE_INSIDE_FUNCTION, 0, line.length());
			return;
		}
		String fullLine = line;
		if (type.equals("global") && inClass) {
			addError(FGSyntaxErrorCode.ERROR_GLOBAL_IN_CLASS, 0, line.length());
			return;
		}
		if (type.equals("static") && !inClass) {
			addError(FGSyntaxErrorCode.ERROR_STATIC_OUTSIDE_CLASS, 0, line.length());
			return;
		}
		
		if (line.startsWith("global ")) {
			line = line.substring(7);
			column = 7;
		}
		else if (line.startsWith("const ")) {
			line = line.substring(6);
			column = 6;
		}
		else if (line.startsWith("static ")) {
			line = line.substring(7);
			column = 7;
		}
		else {
			addError(FGSyntaxErrorCode.ERROR_MISSING_DEFINITION, 0, fullLine.length(), type);
			return;
		}
		
		column += spaceCountBeginning(line);
		line = line.trim();
		
		if (line.length() == 0) {
			addError(FGSyntaxErrorCode.ERROR_MISSING_DEFINITION, 0, fullLine.length(), type);
			return;
		}
		// For "const MAX = 10", column starts at 6, the raw name "MAX " moves it to 10, and the
		// value's leading space plus the '=' bring it to 12, the index of "10".
		int i = line.indexOf('=');
		if (i == -1) {
			addError(FGSyntaxErrorCode.ERROR_MISSING_DEFINITION, 0, fullLine.length(), type);
			return;
		}
		String name = line.substring(0, i);
		int preNameColumn = column;
		column += name.length();
		name = name.trim();
		if (!FGCodeProcessor.isValidIdentifier(name)) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, preNameColumn, name.length(), name);
		}
		String value = line.substring(i + 1);
		column += spaceCountBeginning(value) + 1;
		value = value.trim();
		if (value.length() == 0) {
			addError(FGSyntaxErrorCode.ERROR_MISSING_DEFINITION, 0, fullLine.length(), type);
			return;
		}
		checkOperation(value, column);
	}
	
	/**
	 * The parse result is discarded; only whether FGCodeProcessor.parseOperation throws matters.
	 * Any failure, including runtime exceptions, becomes one invalid-operation error spanning the
	 * whole operation, carrying the parser's description or the exception message.
	 */
	private void checkOperation(String operation, int column) {
		try {
			FGCodeProcessor.parseOperation(lineNumber, operation);
		}
		catch (FGParserException e) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, operation.length(), operation, e.getDescription());
		}
		catch (Exception e) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_OPERATION, column, operation.length(), operation, e.getMessage());
		}
	}
	
	private void checkAnnotation(String line) {
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_CODE_INSIDE_FUNCTION, 0, line.length());
			return;
		}
		int fullLength = line.length();
		String fullLine = line;
		
		int column = 1;
		line = line.substring(1);
		column += spaceCountBeginning(line);
		line = line.trim();
		
		// The parameter form is taken when the text contains '(' and either begins with it or ends
		// with ')'. Any other text, such as "name)" or "name(x", is checked as a bare identifier
		// instead.
		if ((line.startsWith("(") || line.endsWith(")")) && (line.contains("(") || !line.endsWith(")"))) {
			int i = line.indexOf('(');
			String name = line.substring(0, i);
			int bracketColumn = column + name.length();
			name = name.trim();
			
			// A missing name, as in "@(a = 1)", makes the whole line an invalid annotation.
			if (name.length() == 0 || !line.contains(")")) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_ANNOTATION, 0, fullLength, fullLine);
			}
			else if (!FGCodeProcessor.isValidIdentifier(name)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column, name.length(), name);
			}
			else {
				// At this point the text ends with ')', so this takes everything between the first
				// '(' and that last bracket.
				line = line.substring(i + 1, line.length() - 1); //content
				column = bracketColumn + 1; //left bracket
				
				String lineRepl = FGCodeProcessor.hideStringContents(line, 'x');
				
				// Commas are found in the masked copy while characters are copied from the
				// original, so a comma inside a string stays in its part, and "a = 1, b = \"x,y\""
				// splits into two parts. A trailing comma adds no empty part, and "()" yields no
				// parts.
				ArrayList<String> parts = new ArrayList<>();
				char[] temp = new char[lineRepl.length()];
				int index = 0;
				for (int k = 0; k < lineRepl.length(); k++) {
					char c = line.charAt(k);
					if (lineRepl.charAt(k) == ',') {
						parts.add(new String(temp, 0, index));
						index = 0;
					}
					else {
						temp[index++] = c;
					}
				}
				if (index > 0) {
					parts.add(new String(temp, 0, index));
				}
				
				String[] splitLine = new String[parts.size()];
				parts.toArray(splitLine);
				
				for (String paramDef : splitLine) {
					int columnOffset = spaceCountBeginning(paramDef);
					paramDef = paramDef.trim();
					
					if (paramDef.contains("=")) {
						int j = paramDef.indexOf('=');
						String decl = paramDef.substring(0, j);
						int declTotalLength = decl.length();
						decl = decl.trim();
						if (!FGCodeProcessor.isValidIdentifier(decl)) {
							addError(FGSyntaxErrorCode.ERROR_INVALID_ANNOTATION_PARAM, column + columnOffset, decl.length() == 0 ? 1 : decl.length(), decl);
						}
						columnOffset += declTotalLength + 1;
						String value = paramDef.substring(j + 1);
						columnOffset += spaceCountBeginning(value);
						value = value.trim();
						if (value.length() == 0) {
							addError(FGSyntaxErrorCode.ERROR_INVALID_ANNOTATION_PARAM, column + columnOffset - 1, 2, "");
						}
						else {
							checkOperation(value, column + columnOffset);
						}
					}
					else {
						addError(FGSyntaxErrorCode.ERROR_INVALID_ANNOTATION_PARAM, column + columnOffset, paramDef.length(), paramDef);
					}
					
					// Each part moves column forward by its trimmed length plus one for the comma.
					column += paramDef.length() + 1;
				}
			}
		}
		else {
			if (!FGCodeProcessor.isValidIdentifier(line)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_ANNOTATION, 0, fullLength, fullLine);
			}
		}
	}
	
	/**
	 * Checks "private" or "public" field lines: after the prefix (8 or 7 characters including the
	 * space), each entry is "name" or "name = value", and the value is parsed as an operation.
	 */
	private void checkField(String line) {
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_CODE_INSIDE_FUNCTION, 0, line.length());
			return;
		}
		int column = 0;
		if (line.startsWith("private")) {
			line = line.replaceFirst("private ", "");
			column += 8;
		}
		else if (line.startsWith("public")) {
			line = line.replaceFirst("public ", "");
			column += 7;
		}
		
		// Only commas outside strings and brackets separate the fields.
		for (String fieldDef : FGCodeProcessor.splitTopLevelCommas(line)) {
			int columnOffset = spaceCountBeginning(fieldDef);
			fieldDef = fieldDef.trim();
			
			if (fieldDef.contains("=")) {
				int i = fieldDef.indexOf('=');
				String decl = fieldDef.substring(0, i);
				int declTotalLength = decl.length();
				decl = decl.trim();
				if (!FGCodeProcessor.isValidIdentifier(decl)) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column + columnOffset, decl.length(), decl);
				}
				columnOffset += declTotalLength + 1;
				String value = fieldDef.substring(i + 1);
				columnOffset += spaceCountBeginning(value);
				value = value.trim();
				if (value.length() == 0) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_ASSIGNMENT, column + columnOffset - 1, 2, "");
				}
				else {
					checkOperation(value, column + columnOffset);
				}
			}
			else {
				if (!FGCodeProcessor.isValidIdentifier(fieldDef)) {
					addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column + columnOffset, fieldDef.length(), fieldDef);
				}
			}
			
			column += fieldDef.length() + 1;
		}
	}
	
	/**
	 * inClass is set even when the name is invalid, so the class's end still closes it.
	 */
	private void checkClass(String line) {
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_CODE_INSIDE_FUNCTION, 0, line.length());
			return;
		}
		line = line.replaceFirst("class ", "");
		int column = 6 + spaceCountBeginning(line);
		line = line.trim();
		
		if (!FGCodeProcessor.isValidIdentifier(line)) {
			addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column, line.length(), line);
		}
		
		inClass = true;
	}
	
	/**
	 * Closes the innermost construct: an open block first, then the function, then the class; with
	 * nothing open, the end is unexpected.
	 */
	private void checkEnd(String line) {
		if (!scopes.isEmpty()) {
			scopes.pop();
			functionHasReturned = false;
			return;
		}
		if (inFunction) {
			inFunction = false;
			functionHasReturned = false;
			return;
		}
		if (inClass) {
			inClass = false;
			return;
		}
		addError(FGSyntaxErrorCode.ERROR_UNEXPECTED_END, 0, line.length());
	}
	
	/**
	 * A nested function is reported but still processed as the current function. A visibility
	 * prefix outside a class only warns. Without parentheses, the line declares a function with no
	 * parameter list.
	 */
	private void checkFunction(String line) {
		if (inFunction) {
			addError(FGSyntaxErrorCode.ERROR_NESTED_FUNCTION, 0, line.length(), currentFunctionName);
		}
		
		functionHasReturned = false;
		
		int column = 0;
		if (line.startsWith("public")) {
			line = line.replaceFirst("public ", "");
			column += 7;
			if (!inClass) {
				addError(FGSyntaxErrorCode.WARNING_VISIBILITY_OUTSIDE_CLASS, 0, 6);
			}
		}
		if (line.startsWith("private")) {
			line = line.replaceFirst("private ", "");
			column += 8;
			if (!inClass) {
				addError(FGSyntaxErrorCode.WARNING_VISIBILITY_OUTSIDE_CLASS, 0, 7);
			}
		}
		line = line.replaceFirst("function ", "");
		column += 9;
		column += spaceCountBeginning(line);
		line = line.trim();
		
		if (line.contains("(")) {
			String functionIdent = line.substring(0, line.indexOf('('));
			if (!FGCodeProcessor.isValidIdentifier(functionIdent)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column, functionIdent.length(), functionIdent);
			}
			
			this.currentFunctionName = functionIdent.trim();
			this.inFunction = true;
			column += functionIdent.length();
			
			if (!line.endsWith(")")) {
				addError(FGSyntaxErrorCode.ERROR_UNCLOSED_PARAMETER_LIST, line.length() > 0 ? line.length() - 1 : 0, 1);
			}
			column += 1; //left bracket
			
			// The closing bracket is excluded only when present, so an unclosed list is still
			// split into parameters.
			line = line.substring(line.indexOf('(') + 1, line.endsWith(")") ? line.length() - 1 : line.length());
			if (line.length() > 0) {
				String param;
				int j;
				int i = 0;
				// Parameters are split on plain commas and each must be an identifier. For
				// "function add(a, b)", the list starts at column 13: "a" is checked at 13, and "
				// b" starts at 15 and is checked at 16 after its leading space.
				do {
					j = line.indexOf(',', i);
					param = line.substring(i, j == -1 ? line.length() : j);
					int totalColumn = column + i;
					i = j + 1;
					totalColumn += spaceCountBeginning(param);
					param = param.trim();
					if (!FGCodeProcessor.isValidIdentifier(param)) {
						addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, totalColumn, param.length(), param);
					}
				}
				while (j >= 0);
			}
		}
		else {
			if (!FGCodeProcessor.isValidIdentifier(line)) {
				addError(FGSyntaxErrorCode.ERROR_INVALID_IDENTIFIER, column, line.length(), line);
			}
			
			this.currentFunctionName = line;
			this.inFunction = true;
		}
	}
	
}
