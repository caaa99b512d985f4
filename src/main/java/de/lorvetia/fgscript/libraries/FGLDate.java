/*
 * Registers two script classes with an FGScript: fgDate, which holds a point in time as
 * milliseconds since the epoch, and fgStopwatch, which measures the time between two
 * System.nanoTime readings. Each class keeps its state as a boxed Long inside an FGVJavaObject in
 * private fields, and every script method unpacks that Long with the same chain of casts. An
 * fgDate can be built from the current time, from one int, from two 32-bit halves or from calendar
 * fields. It is read back as formatted text, as halves or as differences. On fgStopwatch, start
 * and stop must both run before any time method, since each of those reads both fields.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVJavaObject;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;
import de.lorvetia.fgscript.variables.FGVString;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FGLDate implements FGLibrary {

    @Override
    public void addFunctions(FGScript script) {
        addDateClass(script);
        addStopwatchClass(script);
    }

    private void addDateClass(FGScript script) {
        FGClass dateClass = new FGClass("fgDate");
        script.addClass(dateClass);
        // Holds an FGVJavaObject wrapping a Long of epoch milliseconds; every method below casts
        // it back this way, so anything stored here must keep that shape.
        dateClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "timestamp")); // long
        
        // constructors
        dateClass.addMethod(new FGJavaFunction("_construct", 0, (instance, args) -> {
            instance.setFieldValue("timestamp", new FGVJavaObject(System.currentTimeMillis()));
            return new FGVNull();
        }));
        dateClass.addMethod(new FGJavaFunction("_construct", 1, (instance, args) -> {
            // The script int is widened to long, so this form reaches only the int range of
            // milliseconds, about 24.8 days either side of the epoch; the two-int form covers the
            // full range.
            instance.setFieldValue("timestamp", new FGVJavaObject((long) args[0].toInt()));
            return new FGVNull();
        }));
        dateClass.addMethod(new FGJavaFunction("_construct", 2, (instance, args) -> {
            // timestamp in ms formed of two ints
            long timestamp = ((long) (args[0].toInt())) << 32 | (args[1].toInt() & 0xFFFFFFFFL);
            instance.setFieldValue("timestamp", new FGVJavaObject(timestamp));
            return new FGVNull();
        }));
        dateClass.addMethod(new FGJavaFunction("_construct", 6, (instance, args) -> {
            // y, m, d, h, m, s
            int year = args[0].toInt();
            int month = args[1].toInt();
            int day = args[2].toInt();
            int hours = args[3].toInt();
            int minutes = args[4].toInt();
            int seconds = args[5].toInt();
            @SuppressWarnings("deprecation")
            Date date = new Date(year, month, day, hours, minutes, seconds);
            long timestamp = date.getTime();
            instance.setFieldValue("timestamp", new FGVJavaObject(timestamp));
            return new FGVNull();
        }));

        dateClass.addMethod(new FGJavaFunction("format", 1, (instance, args) -> {
            String format = args[0].toString();
            Date date = new Date(((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object));
            // The pattern comes straight from the script, and an invalid pattern makes the
            // SimpleDateFormat constructor throw IllegalArgumentException; output uses the default
            // time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return new FGVString(formatter.format(date));
        }));
        dateClass.addMethod(new FGJavaFunction("format", 0, (instance, args) -> {
            // Default pattern: date, 24-hour time and the numeric zone offset.
            String format = "yyyy-MM-dd HH:mm:ss Z";
            Date date = new Date(((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object));
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return new FGVString(formatter.format(date));
        }));

        dateClass.addMethod(new FGJavaFunction("millisLS", 0, (instance, args) -> {
            long timestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Narrowing to int keeps only the low 32 bits, which may come out negative; together
            // with millisMS this reverses the two-int constructor.
            int timestampLS = (int) timestamp;
            return new FGVInteger(timestampLS);
        }));
        dateClass.addMethod(new FGJavaFunction("millisMS", 0, (instance, args) -> {
            long timestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // The signed shift keeps the upper 32 bits, so a timestamp before the epoch gives a
            // negative high half.
            int timestampMS = (int) (timestamp >> 32);
            return new FGVInteger(timestampMS);
        }));
        dateClass.addMethod(new FGJavaFunction("millisStr", 0, (instance, args) -> {
            long timestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Returns the full 64-bit value as decimal text.
            return new FGVString(String.valueOf(timestamp));
        }));

        dateClass.addMethod(new FGJavaFunction("sinceMS", 1, (instance, args) -> {
            // The argument is cast to a script object and read as an fgDate; the result is this
            // minus other, so a later receiver gives a positive value.
            FGVObject other = (FGVObject) args[0];
            long otherTimestamp = ((Long) ((FGVJavaObject) other.getInstance().getFieldValue("timestamp")).object);
            long thisTimestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // The int cast keeps only the low 32 bits of the difference; gaps within about 24.8
            // days come back as they are.
            return new FGVInteger((int) (thisTimestamp - otherTimestamp));
        }));
        dateClass.addMethod(new FGJavaFunction("sinceS", 1, (instance, args) -> {
            FGVObject other = (FGVObject) args[0];
            long otherTimestamp = ((Long) ((FGVJavaObject) other.getInstance().getFieldValue("timestamp")).object);
            long thisTimestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Long division truncates toward zero, e.g. 2999 ms gives 2 and -1500 ms gives -1.
            return new FGVInteger((int) ((thisTimestamp - otherTimestamp) / 1000L));
        }));
        dateClass.addMethod(new FGJavaFunction("sinceSStr", 1, (instance, args) -> {
            FGVObject other = (FGVObject) args[0];
            long otherTimestamp = ((Long) ((FGVJavaObject) other.getInstance().getFieldValue("timestamp")).object);
            long thisTimestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Same seconds value as sinceS, but as text of the whole long with no narrowing to
            // int.
            return new FGVString(String.valueOf((thisTimestamp - otherTimestamp) / 1000L));
        }));

        dateClass.addMethod(new FGJavaFunction("addS", 1, (instance, args) -> {
            int addValue = args[0].toInt();
            long timestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Multiplying by 1000L does the product in long, so large second counts don't overflow
            // int; negative counts move the date back.
            timestamp += addValue * 1000L;
            ((FGVJavaObject) instance.getFieldValue("timestamp")).object = timestamp;
            return new FGVNull();
        }));

        dateClass.addMethod(new FGJavaFunction("_compare", 1, (instance, args) -> {
            FGVObject other = (FGVObject) args[0];
            long otherTimestamp = ((Long) ((FGVJavaObject) other.getInstance().getFieldValue("timestamp")).object);
            long thisTimestamp = ((Long) ((FGVJavaObject) instance.getFieldValue("timestamp")).object);
            // Long.compare gives the sign of this minus other: negative if this date is earlier,
            // zero if equal, positive if later.
            return new FGVInteger(Long.compare(thisTimestamp, otherTimestamp));
        }));
    }

    private void addStopwatchClass(FGScript script) {
        FGClass stopwatchClass = new FGClass("fgStopwatch");
        script.addClass(stopwatchClass);
        // Both fields hold nanoTime readings as boxed Longs; nanoTime has no fixed origin, so only
        // their difference means anything.
        stopwatchClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "start"));
        stopwatchClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "end"));

        stopwatchClass.addMethod(new FGJavaFunction("start", 0, (inst, args) -> {
            long now = System.nanoTime();
            // Only start is overwritten, so restarting without a new stop leaves end earlier than
            // start and makes every time method return a negative value.
            inst.setFieldValue("start", new FGVJavaObject(now));
            return new FGVNull();
        }));
        stopwatchClass.addMethod(new FGJavaFunction("stop", 0, (inst, args) -> {
            long now = System.nanoTime();
            inst.setFieldValue("end", new FGVJavaObject(now));
            return new FGVNull();
        }));

        stopwatchClass.addMethod(new FGJavaFunction("timeNS", 0, (inst, args) -> {
            long start = ((Long) ((FGVJavaObject) inst.getFieldValue("start")).object);
            long end = ((Long) ((FGVJavaObject) inst.getFieldValue("end")).object);
            long timeNS = end - start;
            // Returned as text holding the full long, as is timeUS; timeMS instead narrows to int.
            return new FGVString(String.valueOf(timeNS));
        }));
        stopwatchClass.addMethod(new FGJavaFunction("timeUS", 0, (inst, args) -> {
            long start = ((Long) ((FGVJavaObject) inst.getFieldValue("start")).object);
            long end = ((Long) ((FGVJavaObject) inst.getFieldValue("end")).object);
            long timeNS = end - start;
            return new FGVString(String.valueOf(timeNS / 1000L));
        }));
        stopwatchClass.addMethod(new FGJavaFunction("timeMS", 0, (inst, args) -> {
            long start = ((Long) ((FGVJavaObject) inst.getFieldValue("start")).object);
            long end = ((Long) ((FGVJavaObject) inst.getFieldValue("end")).object);
            long timeNS = end - start;
            // Truncated to whole milliseconds and narrowed to int, which holds up to about 24.8
            // days.
            return new FGVInteger((int) (timeNS / 1000000L));
        }));
        stopwatchClass.addMethod(new FGJavaFunction("timeS", 0, (inst, args) -> {
            long start = ((Long) ((FGVJavaObject) inst.getFieldValue("start")).object);
            long end = ((Long) ((FGVJavaObject) inst.getFieldValue("end")).object);
            long timeMS = (end - start) / 1000000L;
            // Milliseconds are cut to hundredths before the float division, e.g. 1234 ms gives 123
            // and then 1.23 seconds, so the third decimal is dropped, not rounded.
            return new FGVFloat(timeMS / 10l / 100.0f);
        }));
        stopwatchClass.addMethod(new FGJavaFunction("timeFormat", 0, (inst, args) -> {
            long start = ((Long) ((FGVJavaObject) inst.getFieldValue("start")).object);
            long end = ((Long) ((FGVJavaObject) inst.getFieldValue("end")).object);
            // Only whole seconds count, and hours do not wrap at 24, e.g. 3725 s gives 01:02:05
            // and 90000 s gives 25:00:00.
            long timeS = (end - start) / 1000000000L;
            int hours = (int) (timeS / 3600L);
            int minutes = (int) ((timeS % 3600L) / 60L);
            int seconds = (int) ((timeS) % 60L);
            return new FGVString(twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds));
        }));
    }

    /**
     * Pads values below 10 with one leading zero; values of 100 or more keep all their digits.
     */
    private static String twoDigits(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }
    
}
