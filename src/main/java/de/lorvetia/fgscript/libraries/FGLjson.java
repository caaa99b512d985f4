/*
 * Registers a script class fgJSON that turns script values into JSON text or files and back, plus
 * two static converters that its methods use. The constructor stores a parser, a writer and a
 * cleared status in private fields. write, parse and parseFile reuse that parser and writer, and
 * each call that reaches them overwrites the error text and the success flag, which getError and
 * successful read back. jsonToVariable walks a parsed JSON tree recursively into script arrays and
 * maps, and variableToJson walks script values the other way.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGClassInstance;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVJavaObject;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;
import de.lorvetia.fgscript.variables.FGVString;
import de.lorvetia.fgscript.variables.FGVVector;
import de.lorvetia.json.JSONArray;
import de.lorvetia.json.JSONObject;
import de.lorvetia.json.JSONParser;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONWriter;

import java.io.File;
import java.util.Map;

public class FGLjson implements FGLibrary {
    @Override
    public void addClasses(FGScript script) {
        // Four private fields hold the per-instance state: the JSON parser and writer wrapped as
        // Java-object variables, the last error message, and whether the last write or parse
        // succeeded.
        FGClass jsonClass = new FGClass("fgJSON");
        jsonClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "parser"));
        jsonClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "writer"));
        jsonClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "error"));
        jsonClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "success"));
        script.addClass(jsonClass);

        // Runs when a script creates an fgJSON instance. The other methods cast the parser and
        // writer fields directly, so they depend on these values being set here. The status starts
        // as an empty error with success false, so successful() is false before any call.
        jsonClass.addMethod(new FGJavaFunction("_construct", 0, (i, args) -> {
            i.setFieldValue("parser", new FGVJavaObject(new JSONParser()));
            i.setFieldValue("writer", new FGVJavaObject(new JSONWriter()));
            i.setFieldValue("error", new FGVString(""));
            i.setFieldValue("success", new FGVBoolean(false));
            return null;
        }));

        // Returns the message stored by the latest write or parse; it is empty after a success or
        // before any call.
        jsonClass.addMethod(new FGJavaFunction("getError", 0, (i, args) -> {
            return i.getFieldValue("error");
        }));

        jsonClass.addMethod(new FGJavaFunction("successful", 0, (i, args) -> {
            return i.getFieldValue("success");
        }));

        // Turns a map into JSON text and returns it. A non-map argument throws an FGException
        // before the try block, so the error and success fields stay as they were. The same holds
        // for anything thrown by variableToJson, since that call also sits outside the try.
        jsonClass.addMethod(new FGJavaFunction("write", 1, (i, args) -> {
            FGVariable var = args[0];
            if(var.getType() != FGVariable.FGVariableType.MAP) throw new FGException("json can not be generated from " + var.getType().toString());
            JSONObject jValue = variableToJson(var).getObject();
            JSONWriter writer = (JSONWriter) ((FGVJavaObject) i.getFieldValue("writer")).object;
            try {
                String code = writer.writeJSON(jValue);
                i.setFieldValue("error", new FGVString(""));
                i.setFieldValue("success", new FGVBoolean(true));
                return new FGVString(code);
            } catch (Exception e) {
                // The failure text joins the exception's simple class name and its message, so an
                // IOException with message "x" gives "IOException: x"; the script receives null as
                // the result.
                i.setFieldValue("error", new FGVString(e.getClass().getSimpleName() + ": " + e.getMessage()));
                i.setFieldValue("success", new FGVBoolean(false));
                return new FGVNull();
            }
        }));

        // This two-argument form writes the JSON to the file named by the second argument's string
        // form. It returns null whether or not the write worked, so callers must check
        // successful() or getError() afterwards.
        jsonClass.addMethod(new FGJavaFunction("write", 2, (i, args) -> {
            FGVariable var = args[0];
            if(var.getType() != FGVariable.FGVariableType.MAP) throw new FGException("json can not be generated from " + var.getType().toString());
            String filepath = args[1].toString();
            JSONObject jValue = variableToJson(var).getObject();
            JSONWriter writer = (JSONWriter) ((FGVJavaObject) i.getFieldValue("writer")).object;
            try {
                writer.writeJSON(new File(filepath), jValue);
                i.setFieldValue("error", new FGVString(""));
                i.setFieldValue("success", new FGVBoolean(true));
            } catch (Exception e) {
                i.setFieldValue("error", new FGVString(e.getClass().getSimpleName() + ": " + e.getMessage()));
                i.setFieldValue("success", new FGVBoolean(false));
            }
            return new FGVNull();
        }));

        // Parses JSON text, taken from the argument's string form, into a script map; on failure
        // it returns null and records the error. The parsed object is wrapped with
        // JSONValue.fromObject so jsonToVariable can dispatch on its type.
        jsonClass.addMethod(new FGJavaFunction("parse", 1, (i, args) -> {
            String code = args[0].toString();
            JSONParser parser = (JSONParser) ((FGVJavaObject) i.getFieldValue("parser")).object;
            try {
                JSONObject jObject = parser.parseJSON(code);
                i.setFieldValue("error", new FGVString(""));
                i.setFieldValue("success", new FGVBoolean(true));
                return jsonToVariable(JSONValue.fromObject(jObject));
            } catch (Exception e) {
                i.setFieldValue("error", new FGVString(e.getClass().getSimpleName() + ": " + e.getMessage()));
                i.setFieldValue("success", new FGVBoolean(false));
                return new FGVNull();
            }
        }));

        // Works like parse but reads from the file path given by the argument; a missing or
        // unreadable file ends up in the error fields like a syntax error.
        jsonClass.addMethod(new FGJavaFunction("parseFile", 1, (i, args) -> {
            String filepath = args[0].toString();
            JSONParser parser = (JSONParser) ((FGVJavaObject) i.getFieldValue("parser")).object;
            try {
                JSONObject jObject = parser.parseJSON(new File(filepath));
                i.setFieldValue("error", new FGVString(""));
                i.setFieldValue("success", new FGVBoolean(true));
                return jsonToVariable(JSONValue.fromObject(jObject));
            } catch (Exception e) {
                i.setFieldValue("error", new FGVString(e.getClass().getSimpleName() + ": " + e.getMessage()));
                i.setFieldValue("success", new FGVBoolean(false));
                return new FGVNull();
            }
        }));
    }

    /**
     * Converts a JSON value into the matching script variable, recursing into arrays and objects
     * so that nested structures become nested FGVArray and FGVMap values. Any type not listed here
     * yields a script null.
     */
    public static FGVariable jsonToVariable(JSONValue json) {
        switch(json.getType()) {
            case INTEGER: {
                return new FGVInteger(json.getInteger());
            } case FLOAT: {
                return new FGVFloat(json.getFloat());
            } case STRING: {
                return new FGVString(json.getString());
            } case BOOLEAN: {
                return new FGVBoolean(json.getBoolean());
            } case NULL: {
                return new FGVNull();
            } case ARRAY: {
                JSONArray array = json.getArray();
                final int length = array.length();
                // The array is created at its final length up front and filled by index, so
                // element order matches the JSON array.
                FGVArray result = new FGVArray(length);
                for(int i = 0; i < length; i++) {
                    result.set(i, jsonToVariable(array.getValue(i)));
                }
                return result;
            } case OBJECT: {
                JSONObject object = json.getObject();
                FGVMap result = new FGVMap();
                // Each key becomes a map key, and its value is converted recursively.
                for(Map.Entry<String, JSONValue> items : object) {
                    result.set(items.getKey(), jsonToVariable(items.getValue()));
                }
                return result;
            } default: {
                return new FGVNull();
            }
        }
    }

    /**
     * Converts a script variable into a JSON value. write calls it on the argument map, and it
     * recurses through arrays, maps and class instances.
     */
    public static JSONValue variableToJson(FGVariable var) {
        switch(var.getType()) {
            case NUMBER: {
                // NUMBER values go through toInt, so they are written as JSON integers; only FLOAT
                // variables become JSON floats.
                return JSONValue.fromInteger(var.toInt());
            } case STRING: {
                return JSONValue.fromString(var.toString());
            } case BOOLEAN: {
                return JSONValue.fromBoolean(var.toBoolean());
            } case FLOAT: {
                return JSONValue.fromFloat(var.toFloat());
            } case ARRAY: {
                FGVArray array = (FGVArray) var;
                JSONValue[] values = new JSONValue[array.getSize()];
                for(int i = 0; i < values.length; i++) {
                    values[i] = variableToJson(array.get(i));
                }
                return JSONValue.fromArray(new JSONArray(values));
            } case MAP: {
                FGVMap map = (FGVMap) var;
                JSONObject object = new JSONObject();
                for(Map.Entry<String, FGVariable> items : map.getItems()) {
                    object.putValue(items.getKey(), variableToJson(items.getValue()));
                }
                return JSONValue.fromObject(object);
            } case VECTOR: {
                // A vector becomes a plain JSON array of floats, one per entry of its data array;
                // data {1.0, 2.5} gives a two-element array holding 1.0 and 2.5.
                FGVVector vector = (FGVVector) var;
                JSONValue[] values = new JSONValue[vector.getData().length];
                for(int i = 0; i < values.length; i++) {
                    values[i] = JSONValue.fromFloat(vector.getData()[i]);
                }
                return JSONValue.fromArray(new JSONArray(values));
            } case CLASS_INSTANCE: {
                // A class instance becomes a JSON object that holds only its PUBLIC fields, each
                // converted recursively. Private fields, such as the ones fgJSON itself declares,
                // are left out, and methods are never written.
                FGVObject classVar = (FGVObject) var;
                FGClass classType = classVar.getClassType();
                FGClassInstance instance = classVar.getInstance();
                JSONObject object = new JSONObject();
                for(String fieldName : classType.getFieldNames()) {
                    FGField field = classType.getField(fieldName);
                    if(field.visiblity == FGField.FGFieldVisibility.PUBLIC) {
                        FGVariable fieldValue = instance.getFieldValue(fieldName);
                        object.putValue(fieldName, variableToJson(fieldValue));
                    }
                }
                return JSONValue.fromObject(object);
            } case NULL: {
                return JSONValue.fromNull();
            } default: {
                return JSONValue.fromNull();
            }
        }
    }
}
