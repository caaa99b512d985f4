package de.lorvetia.fgscript.serialization;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvetia.fgscript.FGParser;
import de.lorvetia.fgscript.FGScript;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

class FGSerializedWriterTest {

	@Test
	void scriptStartsWithItsConstantsBigEndian() throws Exception {
		FGScript script = FGParser.parse("const C = 258\nfunction f()\n    return C\nend");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FGSerializedWriter().serialize(script, out);
		// constant count, name "C" with a 2-byte length, then tag 'N' and the value 258
		byte[] expected = {0, 0, 0, 1, 0, 1, 'C', 'N', 0, 0, 1, 2};
		// Only the prefix is compared, because the functions follow the constants.
		assertArrayEquals(expected, Arrays.copyOf(out.toByteArray(), expected.length));
	}

	@Test
	void functionAndScriptShape() throws Exception {
		FGScript script = FGParser.parse("function f(a)\n    return a\nend");
		ByteArrayOutputStream function = new ByteArrayOutputStream();
		new FGSerializedWriter().serialize(script.getFunction("f"), function);
		// name, type 1, public, one parameter "a", no annotations, then 'R' (return) without a
		// successor at line 2, returning variable 'V' with one layer "a"
		byte[] expected = {0, 1, 'f', 0, 0, 0, 1, 'P', 0, 0, 0, 1, 0, 1, 'a', 0, 0, 0, 0,
				'R', '0', 0, 0, 0, 2, 'V', 0, 0, 0, 1, 0, 1, 'a'};
		assertArrayEquals(expected, function.toByteArray());

		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		new FGSerializedWriter().serialize(script, whole);
		byte[] bytes = whole.toByteArray();
		// the library functions are left out: one function, then the class count alone
		byte[] tail = new byte[expected.length + 8];
		System.arraycopy(new byte[]{0, 0, 0, 1}, 0, tail, 0, 4);
		System.arraycopy(expected, 0, tail, 4, expected.length);
		tail[tail.length - 1] = (byte) script.getClasses().size();
		assertArrayEquals(tail, Arrays.copyOfRange(bytes, bytes.length - tail.length, bytes.length));

		// abs is a library function, and those cannot be serialized on their own.
		FGSerializationException e = assertThrows(FGSerializationException.class,
				() -> new FGSerializedWriter().serialize(script.getFunction("abs"), new ByteArrayOutputStream()));
		assertEquals("can not serialize FGJavaFunction", e.getMessage());
	}
}
