/*
 * Checks the game's text wrapping, bitmap-font layout and image builders by reaching into the
 * running game through the Emulator's reflective get and call helpers. The game is started once,
 * and its menu font is shared by every text test. Image tests build small indexed pictures from a
 * four-colour palette and compare the ARGB pixels read back.
 */
package ru.lanvetia.lebedka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.lanvetia.lebedka.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextWrapper, ImageFont's layout, and the PNGs that PngEncoder and BinImageLoader build. */
public class TextAndImageRulesIT {

    private static Object font;

    @BeforeClass
    public static void startTheGame() {
        // The game has to be running first, because the font is read from a field of the live menu
        // screen.
        start();
        font = get("unnamed.MenuScreen", "textPainter");
    }

    /**
     * The last flag allows a break inside a word; with it false, lines only break at spaces and
     * newlines.
     */
    private static String[] wrap(String text, int width, boolean hard) {
        return (String[]) call("unnamed.TextWrapper", "wrapText", text, font, width, hard);
    }

    private static int width(String text) {
        return (Integer) call(font, "measureWidth", text);
    }

    private static int[] pixels(Image image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return argb;
    }

    /**
     * Four RGB triples, so index 0 is black, 1 red, 2 green and 3 blue.
     */
    private static final byte[] PALETTE = {0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255};
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    @Test
    public void textIsWrappedAtSpacesAndLineBreaksWithinTheWidth() {
        String text = "Ловите прохожих рукой на верёвке";
        String[] lines = wrap(text, 60, false);
        assertEquals(text, String.join(" ", lines));
        for (String line : lines) {
            // Every wrapped line must be strictly narrower than the 60-pixel limit.
            assertTrue(line, width(line) < 60);
        }
        // Each newline forces a break, so two newlines in a row leave an empty line between them.
        assertArrayEquals(new String[] {"Да", "", "Нет"}, wrap("Да\n\nНет", 60, false));
    }

    /**
     * The timeout catches a hard wrap that never ends when a single letter is wider than the line.
     */
    @Test(timeout = 10000)
    public void aWordWiderThanTheLineStaysWholeUnlessTheWrapIsHard() {
        String word = "Ловиловиловиловиловило";
        assertEquals(word, wrap(word + " да", 40, false)[0]);
        String[] hard = wrap(word, 40, true);
        assertTrue(hard.length > 1);
        assertEquals(word, String.join("", hard));
        assertArrayEquals(new String[] {"Д", "а"}, wrap("Да", 2, true));
    }

    @Test
    public void unknownCharactersTakeTheirWidthAndBreakTheLetterGap() {
        // Entry 90 of the string table is used as the font's character list, so glyph i draws
        // character i.
        String charset = ((String[]) get("unnamed.StringTable", "strings"))[90];
        java.util.Vector<?> glyphs = (java.util.Vector<?>) get(font, "glyphs");
        int d = (Integer) get(glyphs.get(charset.indexOf('Д')), "width");
        int a = (Integer) get(glyphs.get(charset.indexOf('а')), "width");
        int q = (Integer) get(glyphs.get(charset.indexOf('?')), "width");
        int[] layout = (int[]) call(font, "layout", "Да ?€");
        // The expected layout holds glyph indices, -2 for the space, -1 for the unknown '€', then
        // the total width. The 1-pixel gap appears only between the adjacent known glyphs 'Д' and
        // 'а'.
        assertArrayEquals(new int[] {charset.indexOf('Д'), charset.indexOf('а'), -2, charset.indexOf('?'), -1,
            d + 1 + a + 4 + q + 4}, layout);
        assertEquals(layout[5], width("Да ?€"));
    }

    @Test
    public void pngEncoderImagesDecodeWithTheirColoursTransparencyAndMirror() {
        byte[][] rows = {{0, 1, 2}, {3, 3, 1}};
        Image plain = (Image) call("unnamed.PngEncoder", "createImage", PALETTE, rows, 0, 0);
        assertEquals(3, plain.getWidth());
        assertEquals(2, plain.getHeight());
        // With transparent index 0, the first pixel comes back fully transparent.
        assertArrayEquals(new int[] {0, RED, GREEN, BLUE, BLUE, RED}, masked(pixels(plain)));
        Image mirrored = (Image) call("unnamed.PngEncoder", "createImage", PALETTE, rows, -1, 1);
        // Index -1 leaves black opaque, and the last argument 1 reverses each row: {0,1,2} reads
        // back as green, red, black.
        assertArrayEquals(new int[] {GREEN, RED, 0xFF000000, RED, BLUE, BLUE}, pixels(mirrored));

        byte[][] large = new byte[300][250];
        large[299][249] = 3;
        // At 250 by 300, only the last pixel has index 3, so the final two pixels are blue and
        // opaque black.
        Image big = (Image) call("unnamed.PngEncoder", "createImage", PALETTE, large, -1, 0);
        int[] argb = pixels(big);
        assertEquals(250 * 300, argb.length);
        assertEquals(BLUE, argb[argb.length - 1]);
        assertEquals(0xFF000000, argb[argb.length - 2]);
    }

    /** Fully transparent pixels, whatever colour they keep, read as 0. */
    private static int[] masked(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            // Alpha is the top byte of an ARGB int.
            argb[i] = (argb[i] >>> 24) == 0 ? 0 : argb[i];
        }
        return argb;
    }

    @Test
    public void binImagesMakeTheirTransparentIndexClearAndCanBeGreyed() {
        byte[][] rows = {{0, 1, 2, 3}};
        Image clear = (Image) call("unnamed.BinImageLoader", "createImage", PALETTE, rows, 2, 0);
        assertArrayEquals(new int[] {0xFF000000, RED, 0, BLUE}, masked(pixels(clear)));
        Image grey = (Image) call("unnamed.BinImageLoader", "createImage", PALETTE, rows, -1, 0x20);
        // With grey level 0x20, red, green and blue all come back as the same grey, while black
        // stays black.
        assertArrayEquals(new int[] {0xFF000000, 0xFF555555, 0xFF555555, 0xFF555555}, pixels(grey));
    }

    @Test
    public void aPanelFileIsReadAndAFileOfAnotherVersionRefused() {
        Image[] strips = (Image[]) call("unnamed.BinImageLoader", "createAllImages", "/gfx/panel.bin",
                new int[] {0}, new int[] {4}, new int[] {0});
        assertEquals(128, strips[0].getWidth());
        assertEquals(20, strips[0].getHeight());
        assertEquals(0xFF8C7B5A, pixels(strips[0])[0]);

        // A PNG is not a panel file, so both loaders return null instead of an image.
        assertNull(call("unnamed.BinImageLoader", "loadPalette", "/logo.png", 0));
        assertNull(call("unnamed.BinImageLoader", "createAllImages", "/logo.png", new int[] {0}, new int[] {1}, null));
    }
}
