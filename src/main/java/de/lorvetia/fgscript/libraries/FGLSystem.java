/*
 * Registers general-purpose script functions: type inspection and conversion, sleeping, opening a
 * browser, container helpers for FGVArray and FGVMap, and introspection of the script's own
 * functions. Each lambda inspects the runtime class of its FGVariable arguments with instanceof
 * and returns a newly wrapped value. The introspection functions capture the script passed to
 * addFunctions and query it at call time, so they also see functions registered after this
 * library. When a container helper gets the wrong type, it either throws FGException or returns
 * Java null, depending on the function.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGClassInstance;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;
import de.lorvetia.fgscript.variables.FGVString;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * This class implements the FGLibrary interface to add various functions to the
 * FGScript
 *
 */
public class FGLSystem implements FGLibrary
{
    /**
     * This function is called by the FGScript. It adds various functions
     * for interacting with the System or other parts of the script
     * in which the library was added
     */
    @Override
    public void addFunctions(FGScript script)
    {
        // typeof
        script.addFunction(new FGJavaFunction("typeof", 1, (args) -> {
            FGVariable in = args[0];
            // Script objects report the name of their class, and every other value reports the
            // string form of its FGVariableType.
            return (in instanceof FGVObject) ? 
                    new FGVString(((FGVObject)in).getClassType().name) : 
                    FGVariable.newString(in.getType().toString());
        }));
        
        // tostring
        script.addFunction(new FGJavaFunction("tostring", 1, (args) -> {
           FGVariable in = args[0];
           return new FGVString(in.toString());
        }));
        
        // isnull
        script.addFunction(new FGJavaFunction("isnull", 1, (args) -> {
           FGVariable in = args[0];
           // Treats both a Java null argument and the script's own null value as null.
           return new FGVBoolean(in == null || (in instanceof FGVNull));
        }));
        
        // sleep
        script.addFunction(new FGJavaFunction("sleep", 1, (args) -> {
            int millis = args[0].toInt();
            try {
                // Blocks the thread running the script. A negative value makes Thread.sleep throw
                // IllegalArgumentException, which is not caught here.
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                // An interrupt ends the sleep early and reaches the script as false instead of
                // propagating.
                ex.printStackTrace();
                return new FGVBoolean(false);
            }
            return new FGVBoolean(true);
        }));
        
        // browseURL
        script.addFunction(new FGJavaFunction("browseURL", 1, (args) -> {
            String url = args[0].toString();
            try {
                // Any failure, such as a malformed URL or a URI conversion error, is returned as a
                // string holding the exception class and message, so scripts must check whether
                // the result is true. When desktop browsing is unavailable, openWebpage does
                // nothing and the result is still true.
                openWebpage(new URL(url));
            } catch (Exception ex) {
                return new FGVString(ex.getClass().getName() + ": " + ex.getMessage());
            }
            return new FGVBoolean(true);
        }));
        
        // sizeof
        script.addFunction(new FGJavaFunction("sizeof", 1, (args) -> {
            FGVariable target = args[0];
            if(target instanceof FGVArray)
                return new FGVInteger(((FGVArray)target).getSize());
            else if(target instanceof FGVMap)
                return new FGVInteger(((FGVMap)target).getSize());
            // Values that are neither arrays nor maps, such as a number or a string, count as size
            // 1.
            return new FGVInteger(1);
        }));
        
        // isset
        script.addFunction(new FGJavaFunction("isset", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable index = args[1];
            
            if(target == null){
                return new FGVBoolean(false);
            }
            
            if(target instanceof FGVArray){
                int i = index.toInt();
                // Array indexes are valid from 0 to size - 1, so isset(array(3), 3) is false.
                return new FGVBoolean(i >= 0 && i < ((FGVArray)target).getSize());
            }
            else if(target instanceof FGVMap){
                // For maps, the index variable is passed to containsKey without conversion.
                return new FGVBoolean(((FGVMap)target).containsKey(index));
            }
            return new FGVBoolean(false);
        }));
        
        // copyof
        script.addFunction(new FGJavaFunction("copyof", 1, (args) -> {
           FGVariable target = args[0];
           
           if(target instanceof FGVObject){
               FGVObject obj = (FGVObject)target;
               // Objects are copied through their class instance's createClone, and the clone gets
               // a fresh FGVObject wrapper.
               FGClassInstance clone = obj.getInstance().createClone();
               return new FGVObject(clone);
           }
           else if(target instanceof FGVMap){
               FGVMap obj = (FGVMap)target;
               FGVMap newMap = new FGVMap();
               
               // Maps and arrays get a new container filled with each element's own clone(), so
               // replacing an element in the copy leaves the original container unchanged.
               for(Map.Entry<String,FGVariable> item : obj.getItems()){
                   newMap.set(item.getKey(), item.getValue().clone());
               }
               return newMap;
           }
           else if(target instanceof FGVArray){
               FGVArray obj = (FGVArray)target;
               FGVArray newArray = new FGVArray(obj.getSize());
               
               for(int i=0;i<obj.getSize();i++){
                   newArray.set(i, obj.get(i).clone());
               }
               return newArray;
           }
           
           // Any other type, such as a number or a string, is rejected.
           throw new FGException("copyof can not be used to clone "+target.getType());
        }));
        
        // clear
        script.addFunction(new FGJavaFunction("clear", 1, (args) -> {
            FGVariable target = args[0];
            
            if(target instanceof FGVMap){
                // The size is read before clearing so that the number of removed entries can be
                // returned.
                int size = ((FGVMap)target).getSize();
                ((FGVMap)target).clear();
                return new FGVInteger(size);
            }
            throw new FGException("Can not clear "+target.getType());
        }));
        
        // array
        script.addFunction(new FGJavaFunction("array", 1, (args) -> {
            int count = args[0].toInt();
            // Creates an array with count slots; FGVArray decides what the slots hold at first.
            return new FGVArray(count);
        }));
        
        // array_indexof
        script.addFunction(new FGJavaFunction("array_indexof", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable var = args[1];
            
            if(target instanceof FGVArray){
                // containsValue yields the position of a match or -1. The script sees false
                // instead of -1, so a match at index 0 stays distinguishable from not found.
                int i = ((FGVArray)target).containsValue(var);
                if(i == -1)
                    return new FGVBoolean(false);
                return new FGVInteger(i);
            }
            // Non-array targets return Java null here instead of throwing, unlike copyof and
            // clear.
            return null;
        }));
        
        // array_count
        script.addFunction(new FGJavaFunction("array_count", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable var = args[1];
            
            if(target instanceof FGVArray){
                int i = ((FGVArray)target).countValue(var);
                return new FGVInteger(i);
            }
            return null;
        }));
        
        // map
        script.addFunction(new FGJavaFunction("map", 0, (args) -> {
            return new FGVMap();
        }));
        
        // map_indexof
        script.addFunction(new FGJavaFunction("map_indexof", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable var = args[1];
            
            if(target instanceof FGVMap){
                // A null result from containsValue becomes false, and any other result is handed
                // back unchanged.
                FGVariable result = ((FGVMap)target).containsValue(var);
                if(result == null)
                    return new FGVBoolean(false);
                return result;
            }
            return null;
        }));
        
        // map_count
        script.addFunction(new FGJavaFunction("map_count", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable var = args[1];
            
            if(target instanceof FGVMap){
                int i = ((FGVMap)target).countValue(var);
                return new FGVInteger(i);
            }
            return null;
        }));
        
        // map_remove
        script.addFunction(new FGJavaFunction("map_remove", 2, (args) -> {
            FGVariable target = args[0];
            FGVariable var = args[1];
            
            if(target instanceof FGVMap){
                // Reports whether remove found and removed an entry.
                boolean r = ((FGVMap)target).remove(var);
                return new FGVBoolean(r);
            }
            return null;
        }));
        
        // function_exists
        script.addFunction(new FGJavaFunction("function_exists", 1, (args) -> {
            String name = args[0].toString();
            // Matches by name only; the two-argument form below also matches the parameter count.
            return new FGVBoolean(script.getFunction(name)!=null);
        }));
        
        // function_exists
        script.addFunction(new FGJavaFunction("function_exists", 2, (args) -> {
            String name = args[0].toString();
            int paramCount = args[1].toInt();
            return new FGVBoolean(script.getFunction(name, paramCount)!=null);
        }));
        
        // function_count
        script.addFunction(new FGJavaFunction("function_count", 0, (args) -> {
            return new FGVInteger(script.getFunctionCount());
        }));
        
        // function_list
        script.addFunction(new FGJavaFunction("function_list", 0, (args) -> {
            // The array is sized by getFunctionCount, so getFunctionNames must yield exactly that
            // many names for the slots to be filled without overflow.
            FGVariable[] vals = new FGVariable[script.getFunctionCount()];
            int i = 0;
            
            for(String name : script.getFunctionNames()){
                vals[i++] = new FGVString(name);
            }
            return new FGVArray(vals);
        }));
    }
    
    /**
     * This function opens a website specified by an URL.
     * @param url URL to open in the default browser
     * @throws Exception if the URL can not be converted or the browser can not be opened
     */
    private static void openWebpage(URL url) throws Exception {
        // toURI throws URISyntaxException for a URL that is not a valid URI, and browseURL's catch
        // block receives that exception.
        URI uri = url.toURI();
        // In a headless environment isDesktopSupported is false, so no Desktop is requested and
        // the method returns without opening anything.
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            desktop.browse(uri);
        }
    }
    
}
