package de.lorvetia.fgscript;

/**
 * Provides static variables for global configuration of script console printing
 *
 */
public class FGConsole {
	/**
	 * Replaced to redirect script output. Every printed value is passed as an FGVariable and
	 * formatted with its toString, prefixed by "fgScript > ".
	 */
	public static FGConsolePrinter printer = (variable) -> System.out.println("fgScript > " + variable.toString());
	
	/**
	 * Implement this interface to override console printing
	 *
	 */
	public static interface FGConsolePrinter {
		
		/**
		 * Prints a variable to a print stream. Overwriting this method allows to use fgScript for console apps with custom 
		 * input/output streams
		 * @param variable the variable to print
		 */
		public void print(FGVariable variable);
	}
}
