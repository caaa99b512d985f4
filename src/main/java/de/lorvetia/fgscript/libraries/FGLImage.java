/*
 * Registers a script class "fgImage" whose instances wrap a Java BufferedImage in the private
 * "data" field, next to "width" and "height" integers and an "error" field. The three constructors
 * load a file, create a blank ARGB image, or cut a region out of another fgImage; failures go into
 * "error" instead of being thrown, so a script checks getError after constructing. Resize, rotate
 * and clone build a new BufferedImage and replace data, width and height together. Pixel access,
 * saving, display and drawOnto read "data" directly. Two static helpers pick a pixel type that can
 * be created anew and deep-copy an image for _clone.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGClassInstance;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVJavaObject;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVObject;
import de.lorvetia.fgscript.variables.FGVString;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class FGLImage implements FGLibrary {

    @Override
    public void addFunctions(FGScript script) {
    }

    @Override
    public void addClasses(FGScript script) {
        FGClass imageClass = new FGClass("fgImage");
        script.addClass(imageClass);

        // create fields
        imageClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "error"));

        // Width and height repeat the image's own size; every method here that replaces "data"
        // also sets both, and the getters read these fields instead of the image.
        imageClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "width"));
        imageClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "height"));
        // Holds an FGVJavaObject whose object is a BufferedImage; the methods below cast it
        // without checks, so they assume a constructor has stored an image.
        imageClass.addField(new FGField(FGField.FGFieldVisibility.PRIVATE, "data"));

        // Loads an image file named by the string form of the one argument; on success "error"
        // becomes false, on failure it holds the message and no size or data is stored.
        imageClass.addMethod(new FGJavaFunction("_construct", 1, (instance, args) -> {
            String path = args[0].toString();
            try {
                // ImageIO.read returns null when no installed reader understands the file.
                BufferedImage img = ImageIO.read(new File(path));
                if (img == null) throw new IOException("Unsupported image format: " + path);
                instance.setFieldValue("width", new FGVInteger(img.getWidth()));
                instance.setFieldValue("height", new FGVInteger(img.getHeight()));
                instance.setFieldValue("data", new FGVJavaObject(img));
                instance.setFieldValue("error", new FGVBoolean(false));
            } catch (IOException e) {
                // The instance is still created, so a script sees the failure only when getError
                // returns this string instead of false.
                instance.setFieldValue("error", new FGVString(e.getMessage()));
            }
            return new FGVNull();
        }));

        // Creates a blank image of the given size whose pixels all start as 0, which in ARGB is
        // fully transparent black.
        imageClass.addMethod(new FGJavaFunction("_construct", 2, (FGClassInstance instance, FGVariable[] args) -> {
            try {
                int width = args[0].toInt();
                int height = args[1].toInt();
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                instance.setFieldValue("width", new FGVInteger(width));
                instance.setFieldValue("height", new FGVInteger(height));
                instance.setFieldValue("data", new FGVJavaObject(img));
            } catch (NumberFormatException e) {
                instance.setFieldValue("error", new FGVString("NumberFormatException: " + e.getMessage()));
            }

            return new FGVNull();
        }));

        // Arguments are a source fgImage followed by x, y, width and height of the region.
        imageClass.addMethod(new FGJavaFunction("_construct", 5, (FGClassInstance instance, FGVariable[] args) -> {
            // take a sub-region of another image, with an offset, width and height
            try {
                // Any argument that is not an fgImage holding an image raises ClassCastException,
                // which the catch below stores in "error".
                BufferedImage src = (BufferedImage) ((FGVJavaObject) ((FGVObject) args[0]).getInstance().getFieldValue("data")).object;

                int x = args[1].toInt();
                int y = args[2].toInt();
                int width = args[3].toInt();
                int height = args[4].toInt();

                // getSubimage shares the source's pixel data, so setPixel on either image shows in
                // the other until one of them is resized or rotated. A region past the source's
                // edge, such as x = 50 with width 60 on a 100-wide image, throws
                // RasterFormatException.
                BufferedImage img = src.getSubimage(x, y, width, height);
                instance.setFieldValue("width", new FGVInteger(width));
                instance.setFieldValue("height", new FGVInteger(height));
                instance.setFieldValue("data", new FGVJavaObject(img));
            } catch (Exception e) {
                // Stored as the simple class name and message, e.g. "RasterFormatException: ...".
                instance.setFieldValue("error", new FGVString(e.getClass().getSimpleName() + ": " + e.getMessage()));
            }

            return new FGVNull();
        }));

        imageClass.addMethod(new FGJavaFunction("getError", 0, (instance, args) -> {
            // Yields the stored value: false after a successful file load, or the message string
            // after a failure.
            return instance.getFieldValue("error").clone();
        }));

        // Copies another fgImage into this one; the pixels go through imageCopy, so edits on the
        // copy leave the original untouched.
        imageClass.addMethod(new FGJavaFunction("_clone", 1, (instance, args) -> {
            FGClassInstance other = ((FGVObject) args[0]).getInstance();

            instance.setFieldValue("width", other.getFieldValue("width").clone());
            instance.setFieldValue("height", other.getFieldValue("height").clone());

            BufferedImage img = (BufferedImage) ((FGVJavaObject) other.getFieldValue("data")).object;
            instance.setFieldValue("data", new FGVJavaObject(imageCopy(img)));

            return new FGVNull();
        }));

        imageClass.addMethod(new FGJavaFunction("getWidth", 0, (instance, args) -> {
            // A new FGVInteger is built from the field, so the script never receives the field's
            // own object.
            return new FGVInteger(instance.getFieldValue("width").toInt());
        }));

        imageClass.addMethod(new FGJavaFunction("getHeight", 0, (instance, args) -> {
            return new FGVInteger(instance.getFieldValue("height").toInt());
        }));

        // A zero for one side derives it from the current aspect ratio; zero for both leaves the
        // image unchanged.
        imageClass.addMethod(new FGJavaFunction("resize", 2, (instance, args) -> {
            int newwidth = args[0].toInt();
            int newheight = args[1].toInt();

            if (newwidth == 0 && newheight == 0) return new FGVNull();

            if (newwidth == 0) {
                // calculate width using aspect ratio
                float aspect = instance.getFieldValue("width").toFloat() / instance.getFieldValue("height").toFloat();
                // For a 200x100 image, aspect is 2.0 and resize(0, 50) gives width 100; the cast
                // truncates, so 150x100 with height 33 gives 49.5, stored as 49.
                newwidth = (int) (newheight * aspect);
            } else if (newheight == 0) {
                // vice versa
                float aspect = instance.getFieldValue("width").toFloat() / instance.getFieldValue("height").toFloat();
                // For a 200x100 image, resize(50, 0) gives height 50 / 2.0 = 25.
                newheight = (int) (newwidth / aspect);
            }

            BufferedImage oldimg = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

            // imageType keeps the old pixel type where it can be created, otherwise ARGB.
            BufferedImage newimg = new BufferedImage(newwidth, newheight, imageType(oldimg));
            Graphics g = newimg.getGraphics();
            // Passing the target size makes drawImage scale the whole source to fill the new
            // image; no rendering hints are set, so the default interpolation applies.
            g.drawImage(oldimg, 0, 0, newwidth, newheight, null);
            g.dispose();

            instance.setFieldValue("width", new FGVInteger(newwidth));
            instance.setFieldValue("height", new FGVInteger(newheight));
            instance.setFieldValue("data", new FGVJavaObject(newimg));

            return new FGVNull();
        }));

        imageClass.addMethod(new FGJavaFunction("resize", 1, (instance, args) -> {
            float factor = args[0].toFloat();

            // Both sides are scaled by the factor and truncated: 0.5 on a 101x51 image gives
            // 50x25.
            int newwidth = (int) (factor * instance.getFieldValue("width").toInt());
            int newheight = (int) (factor * instance.getFieldValue("height").toInt());

            BufferedImage oldimg = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;
            BufferedImage newimg = new BufferedImage(newwidth, newheight, imageType(oldimg));
            Graphics g = newimg.getGraphics();
            g.drawImage(oldimg, 0, 0, newwidth, newheight, null);
            g.dispose();

            instance.setFieldValue("width", new FGVInteger(newwidth));
            instance.setFieldValue("height", new FGVInteger(newheight));
            instance.setFieldValue("data", new FGVJavaObject(newimg));

            return new FGVNull();
        }));

        imageClass.addMethod(new FGJavaFunction("rotateCW", 0, (instance, args) -> {
            BufferedImage oldimg = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

            // The result swaps width and height, as a quarter turn does.
            BufferedImage newimg = new BufferedImage(oldimg.getHeight(), oldimg.getWidth(), imageType(oldimg));

            AffineTransform at = new AffineTransform();
            // The three steps apply to each point in reverse order: move the old centre to the
            // origin, turn a quarter, move to the new centre. With y pointing down, a positive
            // angle turns clockwise. For a 4x2 image the corner (0,0) lands at (2,0), the
            // top-right of the 2x4 result, and (4,2) lands at (0,4).
            at.translate(newimg.getWidth()/2, newimg.getHeight()/2);
            at.rotate(Math.PI/2D);
            at.translate(-oldimg.getWidth()/2, -oldimg.getHeight()/2);
            Graphics2D g = (Graphics2D) newimg.getGraphics();
            g.drawImage(oldimg, at, null);
            g.dispose();

            // Taken from the old image, so width and height trade places.
            instance.setFieldValue("width", new FGVInteger(oldimg.getHeight()));
            instance.setFieldValue("height", new FGVInteger(oldimg.getWidth()));
            instance.setFieldValue("data", new FGVJavaObject(newimg));

            return new FGVNull();
        }));

        imageClass.addMethod(new FGJavaFunction("rotateCCW", 0, (instance, args) -> {
            BufferedImage oldimg = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

            BufferedImage newimg = new BufferedImage(oldimg.getHeight(), oldimg.getWidth(), imageType(oldimg));

            AffineTransform at = new AffineTransform();
            // Same centring as rotateCW with the angle negated: for a 4x2 image the corner (0,0)
            // lands at (0,4), the bottom-left of the result.
            at.translate(newimg.getWidth()/2, newimg.getHeight()/2);
            at.rotate(-Math.PI/2D);
            at.translate(-oldimg.getWidth()/2, -oldimg.getHeight()/2);
            Graphics2D g = (Graphics2D) newimg.getGraphics();
            g.drawImage(oldimg, at, null);
            g.dispose();

            instance.setFieldValue("width", new FGVInteger(oldimg.getHeight()));
            instance.setFieldValue("height", new FGVInteger(oldimg.getWidth()));
            instance.setFieldValue("data", new FGVJavaObject(newimg));

            return new FGVNull();
        }));

        // Returns true on success, or as a string the IOException message or a note that no
        // writer fits.
        imageClass.addMethod(new FGJavaFunction("saveAsPNG", 1, (instance, args) -> {
            String path = args[0].toString();
            try {
                BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;
                if (!ImageIO.write(img, "PNG", new File(path))) return new FGVString("No PNG writer for this image");
            } catch (IOException e) {
                return new FGVString(e.getMessage());
            }
            return new FGVBoolean(true);
        }));

        imageClass.addMethod(new FGJavaFunction("saveAsJPG", 1, (instance, args) -> {
            String path = args[0].toString();
            try {
                BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;
                // JPEG writers do not accept images with an alpha channel, such as the ARGB ones
                // made by the two-argument constructor.
                if (!ImageIO.write(img, "JPG", new File(path))) return new FGVString("No JPG writer for this image");
            } catch (IOException e) {
                return new FGVString(e.getMessage());
            }
            return new FGVBoolean(true);
        }));

        imageClass.addMethod(new FGJavaFunction("saveAsBMP", 1, (instance, args) -> {
            String path = args[0].toString();
            try {
                BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;
                // The same false result covers image types the BMP writer can not encode.
                if (!ImageIO.write(img, "BMP", new File(path))) return new FGVString("No BMP writer for this image");
            } catch (IOException e) {
                return new FGVString(e.getMessage());
            }
            return new FGVBoolean(true);
        }));

        imageClass.addMethod(new FGJavaFunction("show", 0, (instance, args) -> {
            // shows the image in a popup
            BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;
            // The dialog is modal, so the script waits until it is closed; the empty message and
            // title leave only the image, and the null parent centres it on the screen.
            JOptionPane.showMessageDialog(null, "", "", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(img));

            return new FGVNull();
        }));

        // The third argument is a packed ARGB int in sRGB, e.g. 0xFFFF0000 for opaque red; setRGB
        // converts it to the image's own pixel type.
        imageClass.addMethod(new FGJavaFunction("setPixel", 3, (instance, args) -> {
            BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

            int w = img.getWidth();
            int h = img.getHeight();

            int x = args[0].toInt();
            int y = args[1].toInt();

            // Coordinates outside the image are ignored without any signal to the script.
            if (x >= 0 && x < w && y >= 0 && y < h) {
                img.setRGB(x, y, args[2].toInt());
            }

            return new FGVNull();
        }));

        // Returns the packed ARGB int, which is negative for opaque pixels (opaque red reads as
        // -65536), or null outside the image.
        imageClass.addMethod(new FGJavaFunction("getPixel", 2, (instance, args) -> {
            BufferedImage img = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

            int w = img.getWidth();
            int h = img.getHeight();

            int x = args[0].toInt();
            int y = args[1].toInt();

            if (x >= 0 && x < w && y >= 0 && y < h) {
                return new FGVInteger(img.getRGB(x, y));
            }
            return new FGVNull();
        }));

        // Draws this image, scaled into the rectangle x, y, w, h, onto the target fgImage passed
        // first; the target changes in place and its width and height stay the same. Returns true,
        // or a string with the full exception class name and message.
        imageClass.addMethod(new FGJavaFunction("drawOnto", 5, (instance, args) -> {
            try {
                FGClassInstance other = ((FGVObject) args[0]).getInstance();

                BufferedImage targetImg = (BufferedImage) ((FGVJavaObject) other.getFieldValue("data")).object;
                Graphics target = targetImg.getGraphics();
                ((Graphics2D) target).setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                BufferedImage thisImg = (BufferedImage) ((FGVJavaObject) instance.getFieldValue("data")).object;

                int x = args[1].toInt();
                int y = args[2].toInt();
                int w = args[3].toInt();
                int h = args[4].toInt();

                target.drawImage(thisImg, x, y, w, h, null);
                target.dispose();
            } catch (Exception e) {
                return new FGVString(e.getClass().getName() + ": " + e.getMessage());
            }
            return new FGVBoolean(true);
        }));

    }

    // A decoded image may have a custom pixel type, which can not be created anew.
    private static int imageType(BufferedImage img) {
        // Passing TYPE_CUSTOM to the BufferedImage size constructor throws
        // IllegalArgumentException, so such images become ARGB, which also keeps any alpha.
        return img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();
    }

    // creates a deep copy of the image with its own raster
    private static BufferedImage imageCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) allocates a new raster and copies every pixel into it, so the copy no
        // longer shares data with a sub-image source.
        WritableRaster raster = bi.copyData(null);
        // The raster was made from bi itself, so it matches the reused color model, as this
        // constructor requires.
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }

}
