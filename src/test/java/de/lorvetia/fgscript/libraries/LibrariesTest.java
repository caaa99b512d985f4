/*
 * Runs small scripts against the built-in libraries (JSON, maths, system, strings, random,
 * vectors, files, images, dates and dialogs) and compares what they print or return with fixed
 * expectations. parse points FGConsole.printer at the printed list, so each script's print lines
 * collect there in order. Files are written to a JUnit temporary folder whose path goes into the
 * script as a string argument. The dialog test runs its script on another thread and answers the
 * Swing dialogs from the test thread through awaitDialog, find and click.
 */
package de.lorvetia.fgscript.libraries;

import static org.junit.jupiter.api.Assertions.*;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.lorvetia.fgscript.FGConsole;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGParser;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class LibrariesTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty list.
	 */
	private final List<String> printed = new ArrayList<>();

	private FGScript parse(String... lines) throws Exception {
		// printer is a static field, so this replaces whatever printer an earlier test set.
		FGConsole.printer = (variable) -> printed.add(variable.toString());
		return FGParser.parse(String.join("\n", lines));
	}

	@Test
	void json(@TempDir File dir) throws Exception {
		// In the script strings, $q stands where the JSON text needs a double quote, which is why
		// m["a"] finds the key a.
		FGScript script = parse(
				"function run(path)",
				"    j = fgJSON()",
				"    m = j.parse(\"{$qa$q: [1, -2.5e1, $qx\\$qy\\u0041$q, true, null], $qo$q: {$qn$q: {}}}\")",
				"    print j.successful()",
				"    print typeof(m[\"a\"][0]) .. typeof(m[\"a\"][1]) .. typeof(m[\"a\"][3])",
				"    print m[\"a\"][1]",
				"    print m[\"a\"][2]",
				"    print isnull(m[\"a\"][4])",
				"    print sizeof(m[\"o\"][\"n\"])",
				"    text = j.write(m)",
				"    again = j.parse(text)",
				"    print again[\"a\"][2] .. again[\"a\"][0] .. sizeof(again[\"o\"])",
				"    bad = j.parse(\"{$qa$q: 1,}\")",
				"    print j.successful()",
				"    print j.getError()",
				"    j.write({\"k\" => \"v\", \"n\" => 3}, path)",
				"    back = j.parseFile(path)",
				"    print j.successful()",
				"    return back[\"k\"] .. back[\"n\"]",
				"end");
		// The file path is passed in so that the script writes out.json inside the temporary
		// folder.
		FGVariable result = script.invoke("run", FGVariable.newString(new File(dir, "out.json").getPath()));
		assertEquals("v3", result.toString());
		// Here 1 reads as NUMBER and -2.5e1 as FLOAT -25.0, and the escapes decode to x"yA. The
		// empty object has size 0, and a write and reparse keep the array and give o one child.
		// The trailing comma makes parse fail with that message, and successful is true again
		// after parseFile.
		assertEquals(List.of("true", "NUMBERFLOATBOOLEAN", "-25.0", "x\"yA", "true", "0", "x\"yA11",
				"false", "ParseException: Expected a string key but found '}' at line 1, column 9", "true"), printed);
	}

	@Test
	void maths() throws Exception {
		FGScript script = parse(
				"function run()",
				"    print abs(-3) .. \" \" .. abs(-2.5) .. \" \" .. clamp(15, 0, 10) .. \" \" .. clamp(-0.5, 0.0, 1.0) .. \" \" .. clamp01(7)",
				"    print sqrt(16) .. \" \" .. pow(2, 3) .. \" \" .. round(2.5) .. \" \" .. floor(-1.5) .. \" \" .. ceil(1.2)",
				"    print mapf(5.0, 0.0, 10.0, 0.0, 100.0) .. \" \" .. sin(0) .. \" \" .. max(2, 7) .. \" \" .. min(2, 7)",
				"    return isnull(abs(\"x\"))",
				"end");
		// an unsupported argument type gives null
		assertTrue(script.invoke("run").toBoolean());
		// Whole-number results stay whole where they can: abs(-3) is 3, clamp(15, 0, 10) is 10,
		// round(2.5) is 3 and floor(-1.5) is -2. sqrt, pow, max and min print floats, and mapf
		// takes 5 on 0..10 to 50.0 on 0..100.
		assertEquals(List.of("3 2.5 10 0.0 1", "4.0 8.0 3 -2 2", "50.0 0.0 7.0 2.0"), printed);
	}

	@Test
	void system() throws Exception {
		FGScript script = parse(
				"class Thing",
				"    public v = 1",
				"end",
				"function run()",
				"    a = {1, 2, 2}",
				"    m = {\"k\" => 1, \"j\" => 1}",
				"    print typeof(a) .. typeof(1) .. typeof(\"s\") .. typeof(m) .. typeof(Thing())",
				"    print tostring(5) .. isnull(null) .. sizeof(a) .. sizeof(7) .. isset(a, 2) .. isset(a, 3) .. isset(m, \"k\")",
				"    b = copyof(a)",
				"    b[0] = 7",
				"    t = Thing()",
				"    u = copyof(t)",
				"    u.v = 5",
				"    print a[0] .. b[0] .. t.v .. u.v",
				"    print array_indexof(a, 2) .. array_indexof(a, 9) .. array_count(a, 2) .. map_count(m, 1) .. map_indexof(m, 3)",
				"    print map_remove(m, \"k\") .. map_remove(m, \"k\") .. sizeof(m) .. clear(m) .. sizeof(m)",
				"    print sizeof(array(4)) .. sizeof(map())",
				"    n = array(2)",
				"    n[0] = 5",
				"    x = n[1]",
				"    print array_indexof(n, x) .. array_count(n, x) .. map_count({\"k\" => 1}, x) .. map_indexof({\"k\" => 1}, x)",
				"    print function_exists(\"run\") .. function_exists(\"run\", 2) .. (sizeof(function_list()) == function_count())",
				"    print sleep(1)",
				"end",
				"function bad()",
				"    return clear({1})",
				"end");
		// copyof makes independent copies of both the array and the object, so a[0] and t.v stay 1
		// while b[0] is 7 and u.v is 5.
		script.invoke("run");
		// x is read from the unset slot n[1], and array_indexof and array_count both find that
		// value there (1 and 1), while the map holds none (0, false).
		assertEquals(List.of("ARRAYNUMBERSTRINGMAPThing", "5true31truefalsetrue", "1715", "1false22false",
				"truefalse110", "40", "110false", "truefalsetrue", "true"), printed);
		// clear accepts the map above but throws on an array literal.
		FGException e = assertThrows(FGException.class, () -> script.invoke("bad"));
		assertTrue(e.getMessage().contains("Can not clear ARRAY"), e.getMessage());
	}

	@Test
	void strings() throws Exception {
		FGScript script = parse(
				"function run(s)",
				"    print strlen(s) .. substr(s, 0, 5) .. strchar(s, 6) .. strIndexOf(s, \"o\") .. strIndexOf(s, \"o\", 5) .. strIndexOf(s, \"xy\")",
				"    print strLastIndexOf(s, \"o\") .. strLastIndexOf(s, \"o\", 6) .. strCountChar(s, \"l\") .. strCountChar(s, \"\")",
				"    print strContains(s, \"World\") .. strStartsWith(s, \"He\") .. strEndsWith(s, \"x\") .. strToUpper(s) .. strToLower(s)",
				"    print emptyString(3) .. emptyString(2, \"*\") .. emptyString(2, \"\")",
				"end");
		// "Hello World" has length 11. substr(s, 0, 5) stops before index 5, giving Hello, and the
		// search for o gives 4, or 7 when it starts from 5.
		script.invoke("run", FGVariable.newString("Hello World"));
		// strLastIndexOf from 6 searches backwards and finds 4, and an empty search string counts
		// 0. emptyString fills with _ by default, and also when it is given an empty fill.
		assertEquals(List.of("11HelloW47-1", "7430", "truetruefalseHELLO WORLDhello world", "___**__"), printed);
	}

	@Test
	void random() throws Exception {
		// Reseeding with 42 repeats the sequence, so same is true. In the loop, random(5, 8) must
		// stay within 5 to 7 and randomf must stay at 0 or above and below 1, or else the function
		// returns "out of range" instead.
		FGScript script = parse(
				"function run()",
				"    randomize(42)",
				"    a = random(1000)",
				"    b = random()",
				"    randomize(42)",
				"    same = a == random(1000) && b == random()",
				"    for i = 0 -> 200",
				"        r = random(5, 8)",
				"        f = randomf()",
				"        if r < 5 || r >= 8 || f < 0 || f >= 1: return \"out of range\"",
				"    end",
				"    return same .. typeof(randomb())",
				"end");
		assertEquals("trueBOOLEAN", script.invoke("run").toString());
	}

	@Test
	void vector() throws Exception {
		FGScript script = parse(
				"function run()",
				"    v = vector(3, 4)",
				"    print length(v) .. normalize(v) .. v[0] .. v[1]",
				"    print cross(vector(1, 0, 0), vector(0, 1, 0)) .. cross(vector(1, 0), vector(0, 1)) .. vector(1, 2, 3, 4)",
				"    v[\"1\"] = 7",
				"    v[\"x\"] = 2",
				"    print v",
				"    return cross(vector(1, 0), vector(1, 0, 0))",
				"end");
		// The script prints its first three lines before the final cross of a 2- and a 3-element
		// vector throws.
		FGException e = assertThrows(FGException.class, () -> script.invoke("run"));
		// v stays (3, 4) after normalize, which returns (0.6, 0.8). A 2D cross product gives the
		// scalar 1.0, and the keys "1" and "x" set elements 1 and 0, giving vector[2.0,7.0].
		assertEquals(List.of("5.0vector[0.6,0.8]3.04.0", "vector[0.0,0.0,1.0]1.0vector[1.0,2.0,3.0,4.0]", "vector[2.0,7.0]"), printed);
		assertTrue(e.getMessage().contains("different lengths"), e.getMessage());
	}

	@Test
	void files(@TempDir File dir) throws Exception {
		FGScript script = parse(
				"function run(dir)",
				"    p = dir .. \"/f.txt\"",
				"    print writeToFile(p, true, \"one\", {\"two\", {3}})",
				"    print readFileContents(p)",
				"    lines = readFileLines(p)",
				"    print sizeof(lines) .. lines[2]",
				"    print writeToFile(p) .. writeToFile(p, false, 1, 2) .. readFileContents(p)",
				"    print readFileContents(dir .. \"/missing.txt\") .. readFileLines(dir .. \"/missing.txt\")",
				"    f = fgFile(dir)",
				"    sub = fgFile(f, \"sub\")",
				"    print sub.exists() .. sub.mkdir() .. sub.isDirectory() .. sub.getName() .. sizeof(f.listFiles())",
				"    g = fgFile(p)",
				"    print g.listFiles()",
				"    print g.isFile() .. g.canRead() .. (g.getParentPath() == f.getPath()) .. g.delete() .. g.exists()",
				"end");
		script.invoke("run", FGVariable.newString(dir.getPath()));
		// The nested array flattens to one value per line. writeToFile without its boolean gives
		// an error message, and with false the file is replaced and reads back as "12\n".
		// listFiles counts 2 (f.txt and sub) and gives false on a plain file.
		assertEquals(List.of("true", "one\ntwo\n3\n", "33", "expected boolean at 2nd positiontrue12\n", "falsefalse",
				"falsetruetruesub2", "false", "truetruetruetruefalse"), printed);
	}

	@Test
	void image(@TempDir File dir) throws Exception {
		FGScript script = parse(
				"function run(dir)",
				"    i = fgImage(4, 2)",
				"    i.setPixel(1, 0, -65536)",
				"    i.setPixel(9, 9, -65536)",
				"    print i.getPixel(1, 0) .. \" \" .. i.getWidth() .. \"x\" .. i.getHeight() .. \" \" .. isnull(i.getPixel(9, 9))",
				"    c = copyof(i)",
				"    c.resize(8, 0)",
				"    c.rotateCW()",
				"    c.resize(0.5)",
				"    print c.getWidth() .. \"x\" .. c.getHeight() .. \" \" .. i.getWidth() .. \"x\" .. i.getHeight()",
				"    p = dir .. \"/a.png\"",
				"    print i.saveAsPNG(p)",
				"    l = fgImage(p)",
				"    print l.getError() .. \" \" .. l.getPixel(1, 0) .. \" \" .. l.getWidth()",
				"    big = fgImage(10, 10)",
				"    print i.drawOnto(big, 2, 2, 8, 4) .. big.getPixel(4, 3)",
				"    part = fgImage(big, 4, 2, 2, 2)",
				"    print part.getWidth() .. part.getPixel(0, 1)",
				"    none = fgImage(dir .. \"/none.png\")",
				"    print none.getError()",
				"    print i.saveAsJPG(dir .. \"/a.jpg\")",
				"    writeToFile(dir .. \"/t.txt\", false, \"text\")",
				"    text = fgImage(dir .. \"/t.txt\")",
				"    print text.getError()",
				"    deep = fgImage(dir .. \"/deep.png\")",
				"    deep.resize(8, 0)",
				"    deep.resize(0.5)",
				"    deep.rotateCW()",
				"    deep.rotateCCW()",
				"    print deep.getWidth() .. \"x\" .. deep.getHeight()",
				"end");
		// a PNG with 16 bits a channel decodes to a custom pixel type
		ColorModel deep = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		// The 16-bit PNG has to exist before the script runs, because the script reads deep.png.
		ImageIO.write(new BufferedImage(deep, deep.createCompatibleWritableRaster(4, 2), false, null), "png", new File(dir, "deep.png"));
		script.invoke("run", FGVariable.newString(dir.getPath()));
		// The out-of-range setPixel is ignored, and the matching getPixel gives null. The copy
		// goes 8x4, 4x8, then 2x4, while i stays 4x2. drawOnto stretches i to 8x4 at (2, 2), so
		// big (4, 3) takes source pixel (1, 0), which is red, and the 2x2 cut at (4, 2) shows it
		// at (0, 1).
		assertEquals(List.of("-65536 4x2 true", "2x4 4x2", "true", "false -65536 4", "true-65536", "2-65536",
				"Can't read input file!", "No JPG writer for this image", "Unsupported image format: " + dir.getPath() + "/t.txt", "4x2"), printed);
		// The failed JPG save leaves no file behind.
		assertFalse(new File(dir, "a.jpg").exists());
		assertTrue(new File(dir, "a.png").length() > 0);
	}

	@Test
	void date() throws Exception {
		FGScript script = parse(
				"function run()",
				"    d = fgDate(0)",
				"    d.addS(90)",
				"    e = fgDate(0, 150000)",
				"    print d.format(\"mm:ss\") .. \" \" .. d.millisStr() .. \" \" .. e.sinceS(d) .. \" \" .. e.sinceMS(d) .. \" \" .. e.millisLS()",
				"    print (e > d) .. (d == fgDate(90000))",
				"    sw = fgStopwatch()",
				"    sw.start()",
				"    sleep(30)",
				"    sw.stop()",
				"    print (sw.timeMS() >= 30) .. \" \" .. sw.timeFormat()",
				"end");
		script.invoke("run");
		// 0 plus 90 seconds is 90000 ms, shown as 01:30. e is at 150000, which is 60 s or 60000 ms
		// after d, and a stopwatch run of under a second formats as 00:00:00.
		assertEquals(List.of("01:30 90000 60 60000 150000", "truetrue", "true 00:00:00"), printed);
	}

	@Test
	void userInterfaceDialogs() throws Exception {
		// Skipped on a machine without a display, since real dialogs open.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialogs need a display");
		FGScript script = parse(
				"function run()",
				"    showMessageDialog(\"Hello\", \"Greeting\")",
				"    name = showInputDialog(\"Name?\", \"Ask\", \"preset\")",
				"    again = showInputDialog(\"Again?\", \"Again\", \"\")",
				"    return name .. \" \" .. again",
				"end");
		// Each dialog blocks the script until it is answered, so the script runs on another thread
		// while this one answers the dialogs.
		CompletableFuture<FGVariable> result = CompletableFuture.supplyAsync(() -> script.invoke("run"));
		JDialog dialog = awaitDialog("Greeting");
		assertEquals("Hello", find(dialog, JOptionPane.class).getMessage());
		// The label comes from UIManager, so the lookup matches whatever text the current look and
		// feel gives its OK button.
		click(dialog, UIManager.getString("OptionPane.okButtonText"));
		dialog = awaitDialog("Ask");
		JTextField field = find(dialog, JTextField.class);
		// Swing components are read and changed on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("preset", field.getText());
			field.setText("Anna");
		});
		click(dialog, UIManager.getString("OptionPane.okButtonText"));
		click(awaitDialog("Again"), UIManager.getString("OptionPane.cancelButtonText"));
		// a cancelled input dialog gives false
		assertEquals("Anna false", result.get(20, TimeUnit.SECONDS).toString());
	}

	/**
	 * Polls the open windows every 50 ms, up to 200 times (about 10 seconds), for a showing
	 * JDialog whose title equals the given one. It fails the test when no such dialog appears in
	 * that time.
	 */
	private static JDialog awaitDialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog titled " + title);
	}

	/**
	 * Searches nested containers depth first and returns the first component of the type, or null
	 * when there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Collects and clicks the button on the event thread. orElseThrow fails the test when no
	 * button has the text.
	 */
	private static void click(Container dialog, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JButton> buttons = new ArrayList<>();
			collectButtons(dialog, buttons);
			buttons.stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
		});
	}

	/**
	 * A button's own children are not searched.
	 */
	private static void collectButtons(Container container, List<JButton> buttons) {
		for (Component child : container.getComponents()) {
			if (child instanceof JButton) buttons.add((JButton) child);
			else if (child instanceof Container) collectButtons((Container) child, buttons);
		}
	}
}
