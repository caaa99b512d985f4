/*
 * Registers string helpers with a script. Each entry pairs a script-visible name and an argument
 * count with a lambda. The lambda converts its arguments with toString or toInt, calls the
 * matching java.lang.String method and wraps the result in an FGVInteger, FGVString or FGVBoolean.
 * strIndexOf, strLastIndexOf and emptyString are each registered twice with different argument
 * counts, so scripts select the variant by arity. Index and length errors are not caught here, so
 * String exceptions reach the caller of the script function.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVString;

/**
 * This class implements the FGLibrary interface to add various functions to the
 * FGScript
 *
 */
public class FGLStrings implements FGLibrary
{
    /**
     * This function is called by the FGScript. It adds various functions
     * for handling Strings to the FGScript instance
     */
    @Override
    public void addFunctions(FGScript script)
    {
        // strlen
        script.addFunction(new FGJavaFunction("strlen", 1, (args) -> {
            String str = args[0].toString();
            // The length is counted in UTF-16 code units, as String.length does.
            return new FGVInteger(str.length());
        }));
        
        // substr
        script.addFunction(new FGJavaFunction("substr", 3, (args) -> {
            String str = args[0].toString();
            int begin = args[1].toInt();
            int end = args[2].toInt();
            // begin is inclusive and end is exclusive, so substr("hello", 1, 3) yields "el".
            // Indexes outside 0..length, or begin greater than end, make substring throw
            // StringIndexOutOfBoundsException.
            return new FGVString(str.substring(begin, end));
        }));
        
        // strchar
        script.addFunction(new FGJavaFunction("strchar", 2, (args) -> {
            String str = args[0].toString();
            int index = args[1].toInt();
            // Returns the character at index as a one-character string rather than as a number.
            return new FGVString(String.valueOf(str.charAt(index)));
        }));
        
        // strIndexOf(str, search, from index)
        script.addFunction(new FGJavaFunction("strIndexOf", 3, (args) -> {
            String str = args[0].toString();
            String findStr = args[1].toString();
            int start = args[2].toInt();

            // A one-character search uses the char overload of indexOf, and longer or empty
            // searches use the String overload. Both return -1 when nothing is found at or after
            // start.
            return new FGVInteger(findStr.length() == 1
                    ? str.indexOf(findStr.charAt(0), start)
                    : str.indexOf(findStr, start));
        }));
        
        // strLastIndexOf(str, search, from index)
        script.addFunction(new FGJavaFunction("strLastIndexOf", 3, (args) -> {
            String str = args[0].toString();
            String findStr = args[1].toString();
            int start = args[2].toInt();
            
            // Searches backwards from start, so a match must begin at or before that index; -1
            // means there is none.
            return new FGVInteger(findStr.length() == 1
                    ? str.lastIndexOf(findStr.charAt(0), start)
                    : str.lastIndexOf(findStr, start));
        }));
        
        // strIndexOf(str, search)
        script.addFunction(new FGJavaFunction("strIndexOf", 2, (args) -> {
            String str = args[0].toString();
            String findStr = args[1].toString();
            
            // Uses the same char-or-String split as the three-argument form, but searches the
            // whole string from index 0.
            return new FGVInteger(findStr.length() == 1
                    ? str.indexOf(findStr.charAt(0))
                    : str.indexOf(findStr));
        }));
        
        // strLastIndexOf(str, search)
        script.addFunction(new FGJavaFunction("strLastIndexOf", 2, (args) -> {
            String str = args[0].toString();
            String findStr = args[1].toString();
            
            return new FGVInteger(findStr.length() == 1
                    ? str.lastIndexOf(findStr.charAt(0))
                    : str.lastIndexOf(findStr));
        }));
        
        // strCountChar(str, search)
        script.addFunction(new FGJavaFunction("strCountChar", 2, (args) -> {
            String str = args[0].toString();
            String findStr = args[1].toString();
            
            // Counts non-overlapping occurrences, because each hit moves the search past the
            // match. For example, strCountChar("aaaa", "aa") finds 0, then 2, then -1 and returns
            // 2. An empty search string skips the loop and returns 0.
            int lastIndex = 0;
            int count = 0;
            
            // an empty search string would never advance the index
            while(lastIndex != -1 && !findStr.isEmpty()){
                lastIndex = str.indexOf(findStr,lastIndex);
                if(lastIndex != -1){
                    count++;
                    lastIndex += findStr.length();
                }
            }
            return new FGVInteger(count);
        }));
        
        // strContains(str, substring)
        script.addFunction(new FGJavaFunction("strContains", 2, (args) -> {
            String str = args[0].toString();
            String substr = args[1].toString();
            return new FGVBoolean(str.contains(substr));
        }));
        
        // strStartsWith(str, substring)
        script.addFunction(new FGJavaFunction("strStartsWith", 2, (args) -> {
            String str = args[0].toString();
            String substr = args[1].toString();
            return new FGVBoolean(str.startsWith(substr));
        }));
        
        // strEndsWith(str, substring)
        script.addFunction(new FGJavaFunction("strEndsWith", 2, (args) -> {
            String str = args[0].toString();
            String substr = args[1].toString();
            return new FGVBoolean(str.endsWith(substr));
        }));
        
        // strToLower(str)
        script.addFunction(new FGJavaFunction("strToLower", 1, (args) -> {
            String str = args[0].toString();
            return new FGVString(str.toLowerCase());
        }));
        
        // strToUpper(str)
        script.addFunction(new FGJavaFunction("strToUpper", 1, (args) -> {
           String str = args[0].toString();
           return new FGVString(str.toUpperCase());
        }));
        
        // emptyString(length, char)
        script.addFunction(new FGJavaFunction("emptyString", 2, (args) -> {
            FGVariable in = args[0];
            String chin = args[1].toString();
            // An empty second argument falls back to '_' as the fill character, and a longer
            // string contributes only its first character.
            char ch = chin.length() == 0 ? '_' : chin.charAt(0);
            
            // A negative length makes the array allocation throw NegativeArraySizeException, and a
            // length of zero gives an empty string.
            char[] chars = new char[in.toInt()];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = ch;
            }
            return new FGVString(new String(chars));
        }));
        
        // emptyString(length)
        script.addFunction(new FGJavaFunction("emptyString", 1, (args) -> {
            FGVariable in = args[0];
            
            // Same as the two-argument form with '_' as the fixed fill character, so
            // emptyString(3) returns "___".
            char[] chars = new char[in.toInt()];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = '_';
            }
            return new FGVString(new String(chars));
        }));
    }
    
}
