/*
 * Registers random-number functions that all draw from one static Random shared by every script
 * this library is added to. randomize swaps in a seeded generator, so the same seed repeats the
 * same sequence for all later calls.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;

import java.util.Random;

public class FGLRandom implements FGLibrary {

    private static Random random = new Random();

    @Override
    public void addFunctions(FGScript script) {

        // Random number generation

        script.addFunction(new FGJavaFunction("randomize", 1, (args) -> {
            random = new Random(args[0].toInt());
            return null;
        }));

        script.addFunction(new FGJavaFunction("random", 0, (args) -> {
            return new FGVInteger(random.nextInt());
        }));

        script.addFunction(new FGJavaFunction("random", 1, (args) -> {
            // Returns a value from 0 up to n - 1; nextInt throws IllegalArgumentException when n
            // is zero or negative.
            return new FGVInteger(random.nextInt(args[0].toInt()));
        }));

        script.addFunction(new FGJavaFunction("random", 2, (args) -> {
            int lower = args[0].toInt();
            int upper = args[1].toInt();
            int scale = upper - lower;
            // Lower bound inclusive, upper exclusive: random(5, 10) gives 5 to 9. An upper not
            // above lower makes nextInt throw.
            int rand = random.nextInt(scale) + lower;
            return new FGVInteger(rand);
        }));

        script.addFunction(new FGJavaFunction("randomf", 0, (args) -> {
            // A float from 0 inclusive to 1 exclusive.
            return new FGVFloat(random.nextFloat());
        }));

        script.addFunction(new FGJavaFunction("randomb", 0, (args) -> {
            return new FGVBoolean(random.nextBoolean());
        }));

    }

}
