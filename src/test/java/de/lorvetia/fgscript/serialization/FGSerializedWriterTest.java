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
		assertArrayEquals(expected, Arrays.copyOf(out.toByteArray(), expected.length));
	}
}
