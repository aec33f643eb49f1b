import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Placeholder art for controls that have no text of their own (an image button, an icon that takes taps): one
 * solid rounded box per drawable that carries one short word, taken from the drawable's name (or given in the
 * list), in a colour that tells the control's state (pressed/on/selected, plain, inactive) and keeps the word
 * readable. Reads build/control_art.txt ("name [Word] [WxH] [state=0|1|2]" a line, # comments; the state is
 * otherwise read from the name) and writes
 * src/main/res/drawable/name.png; a name ending in _switch is a state list: name.xml picks name_off.png, or name_on.png
 * when pressed, selected, checked or activated. Run from the repository root: java build/ControlArt.java
 */
public class ControlArt {

    /** Name parts and the word they give, tried in this order. */
    static final String[][] WORDS = {
        {"shutter", "Shot"}, {"capture", "Shot"}, {"cancel", "Cancel"}, {"close", "Close"}, {"apply", "OK"},
        {"confirm", "OK"}, {"done", "OK"}, {"ok", "OK"}, {"check", "OK"}, {"save", "Save"}, {"share", "Share"},
        {"back", "Back"}, {"home", "Home"}, {"flash", "Flash"}, {"timer", "Timer"}, {"switch", "Switch"},
        {"filter", "Filter"}, {"layout", "Layout"}, {"delete", "Delete"}, {"remove", "Delete"}, {"trash", "Delete"},
        {"setting", "Set"}, {"rotate", "Rotate"}, {"flip", "Flip"}, {"crop", "Crop"}, {"text", "Text"},
        {"sticker", "Sticker"}, {"undo", "Undo"}, {"redo", "Redo"}, {"reset", "Reset"}, {"next", "Next"},
        {"prev", "Prev"}, {"play", "Play"}, {"pause", "Pause"}, {"camera", "Camera"}, {"album", "Album"},
        {"gallery", "Album"}, {"add", "Add"}, {"plus", "Add"}, {"copy", "Copy"}, {"edit", "Edit"},
        {"menu", "Menu"}, {"more", "More"}, {"info", "Info"}, {"help", "Help"}, {"compare", "Before"},
    };

    /** Name parts that tell a state, not what the control does. */
    static final List<String> PRESSED = List.of("on", "touch", "touched", "press", "pressed", "select", "selected",
            "sel", "active", "over", "highlight", "focus", "tap");
    static final List<String> INACTIVE = List.of("inactive", "disable", "disabled", "dim", "dis");
    static final List<String> PLAIN = List.of("off", "default", "normal", "nor", "n", "p", "s", "icon", "ic", "btn",
            "but", "button", "img", "bt", "ui", "top", "bottom", "bar");

    static final String SELECTOR = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
            + "    <item android:state_pressed=\"true\" android:drawable=\"@drawable/%s_on\" />\n"
            + "    <item android:state_selected=\"true\" android:drawable=\"@drawable/%s_on\" />\n"
            + "    <item android:state_checked=\"true\" android:drawable=\"@drawable/%s_on\" />\n"
            + "    <item android:state_activated=\"true\" android:drawable=\"@drawable/%s_on\" />\n"
            + "    <item android:drawable=\"@drawable/%s_off\" />\n"
            + "</selector>\n";

    public static void main(String[] args) throws Exception {
        File list = new File("build/control_art.txt");
        File out = new File("src/main/res/drawable");
        int count = 0;
        for (String raw : Files.readAllLines(list.toPath())) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\s+");
            String name = parts[0];
            String word = null;
            int width = 0;
            int height = 24;
            int state = state(name);
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].matches("state=[012]")) {
                    state = parts[i].charAt(6) - '0';
                } else if (parts[i].matches("\\d+x\\d+")) {
                    width = Integer.parseInt(parts[i].split("x")[0]);
                    height = Integer.parseInt(parts[i].split("x")[1]);
                } else {
                    word = word == null ? parts[i].replace('_', ' ') : word + " " + parts[i].replace('_', ' ');
                }
            }
            if (word == null) {
                word = wordOf(name);
            }
            if (name.endsWith("_switch")) {
                // A *_switch drawable is a state list: the plain look, and the pressed / selected one.
                ImageIO.write(draw(word, 0, width, height), "png", new File(out, name + "_off.png"));
                ImageIO.write(draw(word, 1, width, height), "png", new File(out, name + "_on.png"));
                new File(out, name + ".png").delete();
                Files.writeString(new File(out, name + ".xml").toPath(), String.format(SELECTOR, name, name, name, name, name));
            } else {
                ImageIO.write(draw(word, state, width, height), "png", new File(out, name + ".png"));
            }
            count++;
        }
        System.out.println(count + " placeholders written to " + out);
    }

    static String wordOf(String name) {
        String[] tokens = name.toLowerCase().split("_");
        for (String[] pair : WORDS) {
            for (String token : tokens) {
                if (token.replaceAll("\\d+$", "").equals(pair[0]) || token.startsWith(pair[0]) && pair[0].length() > 3) {
                    return pair[1];
                }
            }
        }
        // Else the last part that names the thing, not its state or kind.
        for (int i = tokens.length - 1; i >= 0; i--) {
            String token = tokens[i].replaceAll("\\d+", "");
            if (token.length() > 1 && !PRESSED.contains(token) && !INACTIVE.contains(token) && !PLAIN.contains(token)) {
                return Character.toUpperCase(token.charAt(0)) + token.substring(1);
            }
        }
        return "Tap";
    }

    /** 0 plain, 1 pressed / on / selected, 2 inactive. */
    static int state(String name) {
        for (String token : name.toLowerCase().split("_")) {
            String t = token.replaceAll("\\d+$", "");
            if (PRESSED.contains(t)) {
                return 1;
            }
            if (INACTIVE.contains(t)) {
                return 2;
            }
        }
        return 0;
    }

    static BufferedImage draw(String word, int state, int width, int height) {
        Color[] grounds = {new Color(0x37474F), new Color(0x1E88E5), new Color(0xCFD8DC)};
        Color[] inks = {Color.WHITE, Color.WHITE, new Color(0x455A64)};
        Font font = new Font("DejaVu Sans Condensed", Font.BOLD, Math.max(9, Math.min(14, height / 2)));
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        int w = width > 0 ? width : Math.max(32, metrics.stringWidth(word) + 10);
        BufferedImage image = new BufferedImage(w, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(grounds[state]);
        g.fillRoundRect(0, 0, w, height, 8, 8);
        g.setColor(inks[state]);
        g.setFont(font);
        g.drawString(word, (w - metrics.stringWidth(word)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        return image;
    }
}
