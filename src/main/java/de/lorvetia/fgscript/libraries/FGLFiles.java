/*
 * Adds file access to the script: global functions that read a file as one text or as lines and
 * write values to a file, plus an fgFile class that wraps a java.io.File in its private data
 * field. Read failures come back as boolean false and write failures as a message string, so
 * callers must check the result type. Values given to writeToFile pass through writeFileVariable,
 * which recurses into arrays. The fgFile instances made by listFiles are built directly around
 * each child File without running a constructor.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGClassInstance;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVJavaObject;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;
import de.lorvetia.fgscript.variables.FGVString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class FGLFiles implements FGLibrary {

    @Override
    public void addFunctions(FGScript script) {
        script.addFunction(new FGJavaFunction("readFileContents", 1, args -> {
            FGVariable in = args[0];
            // A relative path is resolved against the JVM's working directory.
            String path = FGVariable.getString(in);

            StringBuilder contents = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(path));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips each line ending and one \n is added after every line, so
                    // Windows endings become \n and a non-empty result always ends with \n; an
                    // empty file gives an empty string.
                    contents.append(line).append("\n");
                }
                br.close();
            } catch(IOException e) {
                // Any read error, including a missing file, returns false instead of a string.
                return FGVariable.newBoolean(false);
            }

            return FGVariable.newString(contents.toString());
        }));

        script.addFunction(new FGJavaFunction("readFileLines", 1, args -> {
            FGVariable in = args[0];
            String path = FGVariable.getString(in);
            
            ArrayList<String> lines = new ArrayList<>();
            try {
                BufferedReader br = new BufferedReader(new FileReader(path));
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
                br.close();
            } catch(IOException e) {
                return FGVariable.newBoolean(false);
            }

            // Each line becomes an FGVString in an array of the same length; an empty file gives
            // an empty array.
            FGVariable[] strarray = new FGVariable[lines.size()];
            for(int i = 0; i < lines.size(); i++) {
                strarray[i] = new FGVString(lines.get(i));
            }

            return new FGVArray(strarray);
        }));

        script.addFunction(new FGJavaFunction("writeToFile", -1, args -> {
            int arglen = args.length;
            // Argument order is path, newline flag, then any number of values to write; too few
            // arguments return an error message as a string, not false.
            if(arglen == 0) {
                return new FGVString("no file path specified");
            }
            if(arglen == 1) {
                return new FGVString("expected boolean at 2nd position");
            }
            
            // When true, a newline follows each written value, including the last.
            boolean appendNL = args[1].toBoolean();
            
            File f = new File(args[0].toString());

            try {
                // FileWriter without the append flag empties an existing file first, so a call
                // with only path and flag leaves the file empty; a missing file is created.
                FileWriter fw = new FileWriter(f);
                for(int i = 2; i < arglen; i++) {
                    FGVariable a = args[i];
                    writeFileVariable(fw, a, appendNL);
                }
                fw.close();   
            } catch (IOException e) {
                // Errors return a message string, while success returns true.
                return new FGVString("IOException: " + e.getMessage());
            }

            return new FGVBoolean(true);
        }));
    }

    @Override
    public void addClasses(FGScript script) {
        FGClass fileClass = new FGClass("fgFile");
        // Holds an FGVJavaObject wrapping a java.io.File; every method reads it back with the same
        // casts.
        fileClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "data"));
        script.addClass(fileClass);

        fileClass.addMethod(new FGJavaFunction("_construct", 1, (instance, args) -> {
            // Backslashes become forward slashes, so Windows-style separators are accepted on any
            // platform.
            File obj = new File(args[0].toString().replace('\\', '/'));
            instance.setFieldValue("data", new FGVJavaObject(obj));
            return new FGVNull();
        }));
        fileClass.addMethod(new FGJavaFunction("_construct", 2, (instance, args) -> {
            // The first argument must be another fgFile; the second is a child path appended to
            // that file's absolute path.
            FGClassInstance other = ((FGVObject) args[0]).getInstance();
            File otherFile = (File)((FGVJavaObject)other.getFieldValue("data")).object;
            String path = otherFile.getAbsolutePath();
            // A separator is added only when missing, e.g. parent /home/a and child b\c give
            // /home/a/b/c, while the root / is not doubled.
            if(!path.endsWith("/")) path += "/";
            path += args[1].toString().replace('\\', '/');
            File obj = new File(path);
            instance.setFieldValue("data", new FGVJavaObject(obj));
            return new FGVNull();
        }));

        fileClass.addMethod(new FGJavaFunction("isDirectory", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.isDirectory());
        }));
        fileClass.addMethod(new FGJavaFunction("isFile", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.isFile());
        }));
        fileClass.addMethod(new FGJavaFunction("exists", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.exists());
        }));
        fileClass.addMethod(new FGJavaFunction("mkdir", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // mkdirs also creates missing parent folders, and returns false if the folder already
            // exists or creation fails.
            return new FGVBoolean(fileObj.mkdirs());
        }));
        fileClass.addMethod(new FGJavaFunction("delete", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // File.delete returns false rather than throwing when it cannot delete, including for
            // a non-empty folder.
            return new FGVBoolean(fileObj.delete());
        }));
        fileClass.addMethod(new FGJavaFunction("isHidden", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.isHidden());
        }));
        fileClass.addMethod(new FGJavaFunction("canWrite", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.canWrite());
        }));
        fileClass.addMethod(new FGJavaFunction("canRead", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.canRead());
        }));

        fileClass.addMethod(new FGJavaFunction("getPath", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // Always absolute; a relative path is resolved against the working directory.
            return new FGVString(fileObj.getAbsolutePath());
        }));
        fileClass.addMethod(new FGJavaFunction("isDirectory", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVBoolean(fileObj.isDirectory());
        }));
        fileClass.addMethod(new FGJavaFunction("getName", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            return new FGVString(fileObj.getName());
        }));
        fileClass.addMethod(new FGJavaFunction("getParentPath", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // File.getParent gives null when the path has no parent part, such as a bare file
            // name.
            return new FGVString(fileObj.getParent());
        }));

        fileClass.addMethod(new FGJavaFunction("listFiles", 0, (instance, args) -> {
            File fileObj = (File) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // listFiles gives null for a file, a missing path or an unreadable folder.
            File[] listed = fileObj.listFiles();
            if(listed == null) return new FGVBoolean(false);
            ArrayList<File> subFiles = new ArrayList<>(
                Arrays.asList(
                    listed
                )
            );

            // Each child gets its own fgFile instance with data set directly, skipping _construct,
            // in the order File.listFiles returns, which is not sorted.
            FGVArray array = new FGVArray(subFiles.size());
            for(int i = 0; i < subFiles.size(); i++) {
                FGClassInstance inst = new FGClassInstance(fileClass);
                inst.setFieldValue("data", new FGVJavaObject(subFiles.get(i)));
                array.set(i, new FGVObject(inst));
            }
            
            return array;
        }));
    }

    private void writeFileVariable(FileWriter fw, FGVariable a, boolean appendNL) throws IOException {
        // Arrays are written element by element and nested arrays are walked recursively, so with
        // appendNL each non-array value ends up on its own line.
        if(a.getType() == FGVariable.FGVariableType.ARRAY) {
            FGVArray array = (FGVArray) a;
            for(int k = 0; k < array.getSize(); k++) {
                writeFileVariable(fw, array.getData()[k], appendNL);
            }
        } else {
            fw.write(a.toString());
            if(appendNL) fw.write("\n");
        }
    }
    
}
