/*
 * Parses a script file and exposes a Java host method to it. Script printing goes to standard
 * output with a prefix. The named function is invoked with the remaining program arguments as
 * string values, and its result is printed. The parsed script is then serialized to a .bin file
 * under target that is named after the script file.
 */
import de.lorvetia.fgscript.FGConsole;
import de.lorvetia.fgscript.FGJavaLibrary;
import de.lorvetia.fgscript.FGJavaLibrary.FGJavaLibraryFunction;
import de.lorvetia.fgscript.FGParser;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.serialization.FGSerializedWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Embeds a script: java -cp target/classes examples/EmbedExample.java SCRIPT FUNCTION [ARGS...]
 */
public class EmbedExample {
	public static class Host {
		/**
		 * Scripts call this as hostGreeting with one argument, through the FGJavaLibrary built
		 * from a Host object.
		 */
		@FGJavaLibraryFunction(name = "hostGreeting", paramCount = 1)
		public FGVariable greet(FGVariable[] args) {
			return FGVariable.newString("Hello, " + args[0] + ", from Java!");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: EmbedExample SCRIPT FUNCTION [ARGS...]");
			return;
		}
		FGScript script = FGParser.parse(new File(args[0]));
		script.addLibrary(new FGJavaLibrary(new Host()));
		FGConsole.printer = (variable) -> System.out.println("[script] " + variable);

		// With only SCRIPT and FUNCTION given, the array is empty and the function is invoked with
		// no parameters.
		FGVariable[] params = new FGVariable[args.length - 2];
		for (int i = 0; i < params.length; i++) params[i] = FGVariable.newString(args[i + 2]);
		System.out.println("result: " + script.invoke(args[1], params));

		// For SCRIPT scripts/a.fgs this is target/a.fgs.bin.
		File out = new File("target", new File(args[0]).getName() + ".bin");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			new FGSerializedWriter().serialize(script, stream);
		}
		System.out.println("wrote " + out.length() + " bytes to " + out);
	}
}
