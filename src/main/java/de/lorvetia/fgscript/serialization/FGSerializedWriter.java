/*
 * Encodes script structures into an output stream by recursion, prefixing each record with a
 * one-character tag or a count so that a reader knows what follows and how much of it. Variables,
 * operations and instructions each pass through their own serialize overload, and these overloads
 * call each other for nested parts. A script is written as constants, then globals, then the
 * functions that are not Java-backed, then classes. All integer, float and string writes share one
 * scratch buffer, so concurrent calls on a single instance would overwrite each other's bytes.
 * Every IOException is wrapped in an FGSerializationException.
 */
package de.lorvetia.fgscript.serialization;

import de.lorvetia.fgscript.FGAnnotation;
import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGFunction;
import de.lorvetia.fgscript.FGFunctionCall;
import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGOperationTarget;
import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.instructions.FGIBreak;
import de.lorvetia.fgscript.instructions.FGICondition;
import de.lorvetia.fgscript.instructions.FGIForEach;
import de.lorvetia.fgscript.instructions.FGIForLoop;
import de.lorvetia.fgscript.instructions.FGIInvoke;
import de.lorvetia.fgscript.instructions.FGILoop;
import de.lorvetia.fgscript.instructions.FGIOperation;
import de.lorvetia.fgscript.instructions.FGIPrint;
import de.lorvetia.fgscript.instructions.FGIReturn;
import de.lorvetia.fgscript.operations.FGOArrayAccess;
import de.lorvetia.fgscript.operations.FGOArrayInit;
import de.lorvetia.fgscript.operations.FGOAssign;
import de.lorvetia.fgscript.operations.FGOAssignArray;
import de.lorvetia.fgscript.operations.FGOCompute;
import de.lorvetia.fgscript.operations.FGOInvoke;
import de.lorvetia.fgscript.operations.FGOMapInit;
import de.lorvetia.fgscript.operations.FGOStatic;
import de.lorvetia.fgscript.operations.FGOVariable;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVJavaObject;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVRawData;
import de.lorvetia.fgscript.variables.FGVString;
import de.lorvetia.fgscript.variables.FGVVector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The FGSerializedWriter writes script components
 * in a serialized format to I/O streams.
 */
public class FGSerializedWriter {

	/**
	 * Scratch space that FGSerializationUtil fills before each write; only the first two or four
	 * bytes are ever sent.
	 */
	private byte[] buffer;

	/** Create a new FGSerializedWriter */
	public FGSerializedWriter() {

		this.buffer = new byte[8];
	}

	/**
	 * Writes exactly four bytes, in whatever byte order FGSerializationUtil.writeBytes uses for an
	 * int.
	 */
	private void writeInteger(int val, OutputStream output) throws IOException {

		FGSerializationUtil.writeBytes(this.buffer, 0, val);
		output.write(this.buffer, 0, 4);
	}

	private void writeFloat(float val, OutputStream output) throws IOException {

		FGSerializationUtil.writeBytes(this.buffer, 0, val);
		output.write(this.buffer, 0, 4);
	}

	/**
	 * Encodes with the platform default charset and writes a two-byte length followed by the
	 * bytes, so the limit counts bytes, not characters.
	 */
	private void writeString(String str, OutputStream output) throws IOException,
		FGSerializationException {

		byte[] bytes = str.getBytes();
		int len = bytes.length;

		// The check comes before any write, so a string that is too long adds nothing to the
		// stream; for example, 40000 bytes is over the 32767 limit and throws.
		if (len > Short.MAX_VALUE) {
			throw new FGSerializationException("string too long (max " + Short.MAX_VALUE + " bytes)");
		}

		FGSerializationUtil.writeBytes(this.buffer, 0, (short)len);
		output.write(this.buffer, 0, 2);
		output.write(bytes);
	}

	/**
	 * Serialize a FGVariable to an output stream.
	 */
	public void serialize(FGVariable variable, OutputStream output) throws FGSerializationException {

		// Each case writes a one-character tag, then a payload whose layout depends on the tag; a
		// type without a case here writes nothing at all.
		try {
			final FGVariable.FGVariableType type = variable.getType();
			switch (type) {
			case NUMBER:
				output.write('N');
				this.writeInteger(((FGVInteger)variable).value, output);
				break;
			case STRING:
				{
					output.write('S');
					String str = ((FGVString)variable).value;
					this.writeString(str, output);
				}
				break;
			case BOOLEAN:
				output.write('B');
				// The boolean is stored as the ASCII character '1' or '0', not as a number.
				output.write(((FGVBoolean)variable).value ? '1' : '0');
				break;
			case FLOAT:
				output.write('F');
				this.writeFloat(((FGVFloat)variable).value, output);
				break;
			case ARRAY:
				{
					// A four-byte element count is followed by each element with its own tag, so
					// nested arrays and maps produce nested records.
					output.write('A');
					FGVArray array = (FGVArray)variable;
					this.writeInteger(array.getSize(), output);
					for (int i = 0; i < array.getSize(); i++) {
						FGVariable element = array.get(i);
						this.serialize(element, output);
					}
				}
				break;
			case MAP:
				{
					// The pairs are written in the order getItems returns them, each as a
					// length-prefixed key followed by a tagged value.
					output.write('M');
					FGVMap map = (FGVMap)variable;
					this.writeInteger(map.getSize(), output);

					for (Map.Entry<String, FGVariable> entry : map.getItems()) {
						String key = entry.getKey();
						this.writeString(key, output);

						this.serialize(entry.getValue(), output);
					}
				}
				break;
			case VECTOR:
				{
					output.write('V');
					FGVVector vector = (FGVVector)variable;
					float[] vdata = vector.getData();
					// At most 32767 dimensions are accepted even though the count is written as
					// four bytes; a three-dimensional vector takes 1 + 4 + 3×4 = 17 bytes.
					if (vdata.length > Short.MAX_VALUE) {
						throw new FGSerializationException("vector too big (max " + Short.MAX_VALUE + " dimensions)");
					}

					this.writeInteger(vdata.length, output);
					for (float value : vdata) {
						this.writeFloat(value, output);
					}
				}
				break;
			case NULL:
				output.write('X');
				break;
			case RAW:
				{
					output.write('R');
					FGVRawData raw = (FGVRawData)variable;
					this.writeInteger(raw.data.length, output);
					output.write(raw.data);
				}
				break;
			case JAVA_OBJECT:
				{
					// The object is serialized into memory first so that its byte length is known
					// before the length prefix is written.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);

					FGVJavaObject javaObject = (FGVJavaObject)variable;

					oos.writeObject(javaObject.object);
					// Closing flushes the object stream, so toByteArray returns the complete data;
					// a NotSerializableException is an IOException and is wrapped below before any
					// 'J' tag is written.
					oos.close();

					byte[] data = baos.toByteArray();

					output.write('J');
					this.writeInteger(data.length, output);
					output.write(data);
				}
				break;
			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * Serialize an operation to an output stream.
	 */
	public void serialize(FGOperation operation, OutputStream output) throws FGSerializationException {

		// An instanceof chain picks the tag. Some letters are also variable tags, so a reader must
		// know whether it expects an operation or a variable. An operation matching no branch
		// writes nothing.
		try {
			if (operation instanceof FGOArrayAccess) {
				FGOArrayAccess fgoaa = (FGOArrayAccess)operation;

				// The target and the parent are optional, each preceded by a '0' or '1' presence
				// flag; the parent is written as a full nested 'T' record.
				output.write('T');

				FGOperationTarget target = fgoaa.getTarget();
				output.write(target == null ? '0' : '1');
				if (target != null) {
					this.serialize(target, output);
				}

				FGOArrayAccess parent = fgoaa.getParent();
				output.write(parent == null ? '0' : '1');
				if (parent != null) {
					this.serialize(parent, output);
				}

				// The index has no presence flag and is always written.
				FGOperation index = fgoaa.getIndex();
				this.serialize(index, output);

			} else if (operation instanceof FGOArrayInit) {
				output.write('Z');

				FGOperation[] values = ((FGOArrayInit)operation).getValues();

				this.writeInteger(values.length, output);
				for (FGOperation value : values) {
					this.serialize(value, output);
				}

			} else if (operation instanceof FGOAssign) {
				FGOAssign assign = (FGOAssign)operation;

				FGOperationTarget target = assign.getTarget();
				FGOperation value = assign.getOperation();

				// The target is written as its name layers, then the value operation with its own
				// tag.
				output.write('A');
				this.serialize(target, output);
				this.serialize(value, output);

			} else if (operation instanceof FGOAssignArray) {
				FGOAssignArray assign = (FGOAssignArray)operation;

				output.write('B');

				FGOArrayAccess access = assign.getArrayAccess();
				this.serialize(access, output);

				FGOperation index = assign.getIndex();
				this.serialize(index, output);

				FGOperation value = assign.getValue();
				this.serialize(value, output);

			} else if (operation instanceof FGOCompute) {
				FGOCompute compute = (FGOCompute)operation;

				output.write('C');

				FGOperator op = compute.getOperator();
				// OutputStream.write(int) sends only the low eight bits of serialIdentifier.
				output.write(op.getType().serialIdentifier);

				FGOperation left = compute.getLeft();
				this.serialize(left, output);

				FGOperation right = compute.getRight();
				this.serialize(right, output);

			} else if (operation instanceof FGOInvoke) {
				output.write('I');

				FGOInvoke invoke = (FGOInvoke)operation;

				this.serialize(invoke.getCall(), output);

			} else if (operation instanceof FGOMapInit) {
				FGOMapInit fgomi = (FGOMapInit)operation;

				output.write('M');

				// Keys and values form two separate counted lists, not interleaved pairs, so a
				// reader reads all keys before any value.
				FGOperation[] keys = fgomi.getKeys();
				this.writeInteger(keys.length, output);
				for (FGOperation op : keys) {
					this.serialize(op, output);
				}

				FGOperation[] values = fgomi.getValues();
				this.writeInteger(values.length, output);
				for (FGOperation op : values) {
					this.serialize(op, output);
				}

			} else if (operation instanceof FGOStatic) {
				output.write('S');

				FGOStatic fgos = (FGOStatic)operation;

				this.serialize(fgos.getValue(), output);

			} else if (operation instanceof FGOVariable) {
				output.write('V');

				FGOVariable fgov = (FGOVariable)operation;

				this.serialize(fgov.getTargetVariable(), output);

			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * A call is the target's name layers, a four-byte argument count and the tagged argument
	 * operations, in that order.
	 */
	private void serialize(FGFunctionCall call, OutputStream output) throws FGSerializationException {

		try {
			FGOperationTarget target = call.getTargetFunction();
			this.serialize(target, output);

			FGOperation[] args = call.getArgs();
			this.writeInteger(args.length, output);
			for (FGOperation op : args) {
				this.serialize(op, output);
			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * Writes a four-byte layer count and then each layer as a length-prefixed string; a two-layer
	 * target writes 2 followed by two strings.
	 */
	private void serialize(FGOperationTarget target, OutputStream output) throws FGSerializationException {

		try {
			int len = target.getLayerCount();
			this.writeInteger(len, output);

			for (int i = 0; i < len; i++) {
				final String layer = target.getLayer(i);
				this.writeString(layer, output);
			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * Serialize an instruction to an output stream.
	 */
	public void serialize(FGInstruction instruction, OutputStream output) throws FGSerializationException {

		try {
			// The tag comes from the instruction itself rather than from the instanceof chain
			// below.
			output.write(instruction.getSerializationIdentifier());

			// The entire following chain is written here, before this instruction's own line
			// number and fields, so the reader must follow the same nesting and the recursion
			// depth grows with chain length.
			FGInstruction next = instruction.getNextInstruction();
			if (next == null) {
				output.write('0');
			} else {
				output.write('1');
				this.serialize(next, output);
			}

			int lineNr = instruction.getLineNumber();
			// Line numbers are capped at 32767 although the value takes four bytes.
			if (lineNr > Short.MAX_VALUE) {
				throw new FGSerializationException("line number too high (max " + Short.MAX_VALUE + ")");
			}

			this.writeInteger(lineNr, output);

			// A break consists only of its tag, next flag and line number.
			if (instruction instanceof FGIBreak) {
				// nothing inside
			} else if (instruction instanceof FGICondition) {
				FGICondition condition = (FGICondition)instruction;

				// The order is condition, then the if branch, then the else branch; the reader
				// must keep this order.
				this.serialize(condition.getCondition(), output);
				this.serialize(condition.getIf(), output);
				this.serialize(condition.getElse(), output);

			} else if (instruction instanceof FGIForEach) {
				FGIForEach fgife = (FGIForEach)instruction;

				this.serialize(fgife.getBody(), output);
				this.serialize(fgife.getDataSource(), output);
				this.writeString(fgife.getLocalVariable(), output);

			} else if (instruction instanceof FGIForLoop) {
				FGIForLoop fgifl = (FGIForLoop)instruction;

				this.serialize(fgifl.getBody(), output);
				this.serialize(fgifl.getFrom(), output);
				this.serialize(fgifl.getTo(), output);
				this.writeString(fgifl.getLocalVariable(), output);
				// The flag for an inclusive end value is written as the character '1' or '0'.
				output.write(fgifl.isIncludeDest() ? '1' : '0');

			} else if (instruction instanceof FGIInvoke) {
				FGIInvoke invoke = (FGIInvoke)instruction;

				this.serialize(invoke.getCall(), output);

			} else if (instruction instanceof FGILoop) {
				FGILoop loop = (FGILoop)instruction;

				this.serialize(loop.getBody(), output);
				this.serialize(loop.getCondition(), output);

			} else if (instruction instanceof FGIOperation) {
				FGIOperation fgio = (FGIOperation)instruction;

				this.serialize(fgio.getOperation(), output);

			} else if (instruction instanceof FGIPrint) {
				FGIPrint fgip = (FGIPrint)instruction;

				this.serialize(fgip.getOperation(), output);

			} else if (instruction instanceof FGIReturn) {
				FGIReturn fgir = (FGIReturn)instruction;

				this.serialize(fgir.getOperation(), output);

			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * Serialize a FGFunction to an output stream.
	 */
	public void serialize(FGFunction function, OutputStream output) throws FGSerializationException {

		// Java-backed functions are rejected before any byte is written; serialize(FGScript)
		// filters them out, so a whole script never reaches this throw.
		if (function instanceof FGJavaFunction) {
			throw new FGSerializationException("can not serialize FGJavaFunction");
		}

		try {
			// The header is name, four-byte type, visibility ('P' for public, 'R' for any other),
			// parameter count and names, annotations, and then the instruction chain.
			this.writeString(function.getFunctionName(), output);
			this.writeInteger(function.getType(), output);
			output.write(function.getVisibility() == FGField.FGFieldVisibility.PUBLIC ? 'P' : 'R');

			this.writeInteger(function.getParameterCount(), output);
			// The array is sized from the parameter count and filled in place by
			// getParameterNames.
			String[] names = new String[function.getParameterCount()];
			function.getParameterNames(names);
			for (String name : names) {
				this.writeString(name, output);
			}

			// The count comes from getAnnotationCount while the records come from the iterator, so
			// the two must agree or a reader falls out of step.
			this.writeInteger(function.getAnnotationCount(), output);
			for (Iterator<FGAnnotation> it = function.getAnnotations(); it.hasNext(); ) {
				FGAnnotation annotation = it.next();

				this.serialize(annotation, output);
			}

			FGInstruction instruction = function.getInstruction();
			this.serialize(instruction, output);
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * An annotation is its name, then a four-byte attribute count, then key and tagged value pairs
	 * in HashMap iteration order.
	 */
	private void serialize(FGAnnotation annotation, OutputStream output) throws FGSerializationException {

		try {
			this.writeString(annotation.name, output);

			HashMap<String, FGVariable> attribs = annotation.getAttributes();
			this.writeInteger(attribs.size(), output);
			for (Map.Entry<String, FGVariable> attrib : attribs.entrySet()) {
				this.writeString(attrib.getKey(), output);

				this.serialize(attrib.getValue(), output);
			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	/**
	 * Serialize an FGScript to an output stream.
	 */
	public void serialize(FGScript script, OutputStream output) throws FGSerializationException {

		// Each of the four sections starts with a four-byte count that matches the number of
		// records that follow it.
		try {
			this.writeInteger(script.getConstantCount(), output);
			for (Iterator<String> it = script.getConstNames(); it.hasNext(); ) {
				String name = it.next();
				this.writeString(name, output);

				FGVariable value = script.getConstant(name);
				this.serialize(value, output);
			}

			this.writeInteger(script.getGlobalCount(), output);
			for (Iterator<String> it = script.getGlobalNames(); it.hasNext(); ) {
				String name = it.next();
				this.writeString(name, output);

				FGVariable value = script.getGlobal(name);
				this.serialize(value, output);
			}

			// Functions are collected first so that the written count already excludes Java-backed
			// functions.
			ArrayList<FGFunction> functions = new ArrayList<>();
			for (FGFunction function : script) {
				if (!(function instanceof FGJavaFunction)) {
					functions.add(function);
				}
			}

			this.writeInteger(functions.size(), output);
			for (FGFunction function : functions) {
				this.serialize(function, output);
			}

			// The class count is written, followed by one call to the class overload for each
			// class.
			Collection<FGClass> classes = script.getClasses();
			this.writeInteger(classes.size(), output);
			for (FGClass cl : classes) {
				this.serialize(cl, output);
			}
		} catch (IOException e) {
			throw new FGSerializationException("unexpected I/O exception", e);
		}
	}

	private void serialize(FGClass fgclass, OutputStream output) {
		// TODO where to save classes?
	}
}
