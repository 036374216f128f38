/*
 * Holds a bitmap font. The constructor reads a metrics table of first char, last char, height and
 * per-glyph widths, then packs the glyphs left to right into rows of a sprite sheet, recording
 * each glyph's x and y offset. The measuring and drawing methods map a char to a table slot with
 * getCharNumber, then pass the glyph's sheet rectangle and the image id to CApp.drawImage.
 * createColorImage rewrites the PNG palette held in body and recomputes chunk CRCs with the static
 * CRC32 helpers, whose lookup table tinit fills. parseString wraps text to a width using
 * stringWidth.
 */
package com.galsatix.chess.google.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;
import java.util.Vector;

public class CoolFont {

    /**
     * Offset of the PLTE chunk's data inside body, and that data's length in bytes; both stay -1
     * until createColorImage finds the chunk.
     */
    int PLTEoffset;
    int PLTEsize;
    static int FONT_DX = 1;
    /**
     * Per-slot glyph width and the glyph's left and top position in the sprite sheet, indexed by
     * the value getCharNumber returns, so there are 256 slots.
     */
    int[] widths;
    int[] offsets;
    int[] offsetsY;
    int[] colors;
    int firstChar;
    int lastChar;
    int height;
    int spacing;
    int name;
    int colorCount;
    byte[] body;
    Bitmap currentImage;
    Bitmap baseImage;
    int currentImageDark;
    int currentImageColor;
    int currentColor;
    /**
     * Image id passed to CApp.drawImage; it is set from the constructor's name argument.
     */
    int imgid;
    /**
     * Read cursor into body, shared by createColorImage's chunk scan and its palette rewrite.
     */
    int pos;

    public CoolFont(int name, int scale) {
        PLTEoffset = -1;
        PLTEsize = -1;
        currentImageColor = -1;
        // Builds the shared CRC table before any createColorImage call needs it.
        tinit();
        this.name = name;
        colorCount = 0;

        currentColor = 1;

        widths = new int[256];
        offsets = new int[256];
        offsetsY = new int[256];
        // If the table cannot be loaded, widths, firstChar and lastChar all stay zero, so every
        // char measures zero width and drawString and drawChar skip it.
        byte[] table = Tools.createByteArrayFromResource(Resource.rows[scale]);
        if (table != null) {
            // Maximum row width of the sheet; a glyph moves to a new row once it would pass this
            // limit, which is larger when the default language is Russian.
            int mw = 890;
            if (Locale.getDefault().getLanguage().equals("ru")) {
                mw = 905;
            }
            imgid = name;
            int dx = 0;
            int dy = 0;
            firstChar = table[0] & 0xFF;
            lastChar = table[1] & 0xFF;
            height = table[2] & 0xFF;
            // Example with height 20 and a limit of 890: if a glyph of width 12 would start at dx
            // 885, then 885 + 12 > 890, so it gets offset 0 and offsetY 20, and dx becomes 12.
            for (int i = firstChar; i <= lastChar; i++) {
                widths[i] = table[i + 3 - firstChar];
                if (dx + widths[i] > mw) {
                    dx = 0;
                    dy += height;
                }
                offsets[i] = dx;
                dx += widths[i];
                offsetsY[i] = dy;
            }
            spacing = FONT_DX;
        }
    }

    void setFontColor(int color) {
        currentColor = color;
    }

    /**
     * Writes value big-endian, most significant byte first, which is how PNG stores chunk lengths
     * and CRCs; readInt reads it back the same way.
     */
    public static void putInt(int value, byte[] data, int offs) {
        data[offs] = (byte) (value >> 24);
        data[offs + 1] = (byte) (value >> 16);
        data[offs + 2] = (byte) (value >> 8);
        data[offs + 3] = (byte) value;
    }

    boolean fontNoPlte;

    public static int readInt(byte[] data, int offs) {
        return ((data[offs] & 0xff) << 24) | ((data[offs + 1] & 0xff) << 16) | ((data[offs + 2] & 0xff) << 8) | (data[offs + 3] & 0xff);
    }

    /**
     * Walks the PNG chunks after the 8-byte signature; each chunk is a 4-byte length, a 4-byte
     * type, the data and a 4-byte CRC. The scan stops at tRNS, so PLTE is recorded only if it
     * comes before tRNS.
     */
    Bitmap createColorImage(int dark, int light) {
        try {
            int len = -1;
            int trnsOffs = -1;
            pos = 8;
            while (pos < body.length) {
                len = readInt(body, pos);
                pos += 4;
                String id = new String(body, pos, 4);
                pos += 4;
                if (id.compareTo("PLTE") == 0) {
                    PLTEoffset = pos;
                    PLTEsize = len;
                }
                if (id.compareTo("tRNS") == 0) {
                    trnsOffs = pos;
                    break;
                }
                pos += len + 4;
            }

            // Recolouring needs both chunks; otherwise body is decoded unchanged and fontNoPlte
            // records that.
            if (trnsOffs > 0 && PLTEoffset > 0) {
                pos = PLTEoffset;
                // Sets every palette entry to the dark colour's red, green and blue bytes, three
                // bytes per entry.
                for (int j = 0; j < PLTEsize / 3; j++) {
                    body[pos++] = (byte) (dark >> 16);
                    body[pos++] = (byte) (dark >> 8);
                    body[pos++] = (byte) (dark);
                }
                // Each CRC covers the 4-byte chunk type plus the data, so it starts 4 bytes before
                // the data offset, and it is stored right after the data; without this step the
                // stored CRC would not match the changed palette.
                CRC32update(body, PLTEoffset - 4, PLTEsize + 4);
                putInt(CRC32get(), body, PLTEoffset + PLTEsize);
                // len still holds the tRNS chunk's length, because the scan broke out right after
                // reading it.
                CRC32update(body, trnsOffs - 4, len + 4);
                putInt(CRC32get(), body, trnsOffs + len);
            } else {
                fontNoPlte = true;
            }
            return BitmapFactory.decodeByteArray(body, 0, body.length);
        } catch (Throwable t) {
            return null;
        }
    }

    public int getHeight() {
        return height;
    }

    public int getHeight(float scale) {
        return (int) (height * scale);
    }

    /**
     * Chars outside the loaded range, or with no slot, measure 0.
     */
    public int charWidth(char item) {
        int ch = getCharNumber(item);
        if (ch < 0 || ch < firstChar || ch > lastChar) {
            return 0;
        }
        return widths[ch];
    }

    public int charSWidth(char item) {
        return charWidth(item);
    }

    public int charWidth(char item, float scale) {
        return (int) (charWidth(item) * scale);
    }

    /**
     * Each char adds its scaled, truncated width plus spacing, including after the last char. With
     * widths 5 and 6 and spacing 1, "ab" measures 13; an empty string measures 0.
     */
    public int stringWidth(String str, float scale) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += charWidth(str.charAt(i), scale) + spacing;
        }
        return len;
    }

    public int stringWidth(String str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += charWidth(str.charAt(i)) + spacing;
        }
        return len;
    }

    /**
     * Values 192 to 254 end up in the same slot, because they are moved up by 1040 and then back
     * down. Code points from 1040 upward move to 192 and up, so 1040 becomes 192 and 1103 becomes
     * 255, while 1105 goes to 129. Anything that still lands at 256 or more, such as 300 or 1104,
     * gives -1.
     */
    int getCharNumber(int item) {

        if (item >= 192 && item < 255) {
            item -= 192;
            item += 1040;
        }
        if (item == 1105) {
            item = 129;
        }
        if (item >= 1040) {
            item -= 1040;
            item += 128 + 64;
        }
        if (item >= widths.length) {
            return -1;
        } else {
            return item;
        }
    }

    public void drawString(String str, int x, int y, int align) {
        drawString(str, x, y, align, -1);
    }

    // align flags: 0x10 horizontal center, 2 right, 0x20 vertical center, 8 bottom
    public void drawString(String str, int x, int y, int align, int color) {
        if ((align & 0x10) != 0) {
            x -= stringWidth(str) / 2;
        } else if ((align & 2) != 0) {
            x -= stringWidth(str);
        }
        if ((align & 0x20) != 0) {
            y -= height / 2;
        } else if ((align & 8) != 0) {
            y -= height;
        }
        // Unmapped and zero-width chars are skipped without advancing x.
        for (int i = 0; i < str.length(); i++) {
            int ch = getCharNumber(str.charAt(i));
            if (ch < 0) {
                continue;
            }
            int wchar = widths[ch];
            if (wchar == 0) {
                continue;
            }
            int off = offsets[ch];
            int offY = offsetsY[ch];
            CApp.drawImage(imgid, x, y, off, offY, wchar, height);
            x += wchar + spacing;
        }
    }

    public void drawStringScale(String str, int x, int y, int align, float scale) {
        if ((align & 0x10) != 0) {
            x -= stringWidth(str, scale) / 2;
        } else if ((align & 2) != 0) {
            x -= stringWidth(str, scale);
        }
        if ((align & 0x20) != 0) {
            y -= this.height * scale / 2;
        } else if ((align & 8) != 0) {
            y -= this.height * scale;
        }
        // currentColor starts as 1 and is passed to CApp.setFontColor unless it has been set to
        // -1.
        if (currentColor != -1) {
            CApp.setFontColor(currentColor);
        }
        int localX = 0;
        for (int i = 0; i < str.length(); i++) {
            int ch = getCharNumber(str.charAt(i));
            if (ch < 0) {
                continue;
            }
            int wchar = widths[ch];
            if (wchar == 0) {
                continue;
            }
            int off = offsets[ch];
            int offY = offsetsY[ch];
            // The source rectangle is one pixel narrower than the glyph's width and is scaled to
            // the destination size.
            CApp.drawImage(imgid, x + localX, y, (int) (scale * (wchar - 1)), (int) (scale * this.height), off, offY,
                    wchar - 1, this.height);
            // The compound assignment truncates each step to int: a width of 10 at scale 1.5 with
            // spacing 1 adds 16.
            localX += wchar * scale + spacing;
        }
    }

    public void drawChar(char item, int x, int y, int align, int color) {
        int ch = getCharNumber(item);
        if (ch < 0) {
            return;
        }
        int wchar = widths[ch];
        if (wchar == 0) {
            return;
        }
        if ((align & 0x10) != 0) {
            x -= wchar / 2;
        } else if ((align & 2) != 0) {
            x -= wchar;
        }
        if ((align & 0x20) != 0) {
            y -= height / 2;
        } else if ((align & 8) != 0) {
            y -= height;
        }
        int off = offsets[ch];
        int offY = offsetsY[ch];
        CApp.drawImage(imgid, x, y, off, offY, wchar, height);
    }

    public void drawCharScale(char item, int x, int y, int align, float scale) {
        int ch = getCharNumber(item);
        if (ch < 0) {
            return;
        }
        int wchar = widths[ch];
        // Unlike drawChar, this method still draws a zero-width glyph.
        if ((align & 0x10) != 0) {
            x -= wchar * scale / 2;
        } else if ((align & 2) != 0) {
            x -= wchar * scale;
        }
        if ((align & 0x20) != 0) {
            y -= this.height * scale / 2;
        } else if ((align & 8) != 0) {
            y -= this.height * scale;
        }
        int off = offsets[ch];
        int offY = offsetsY[ch];
        CApp.drawImage(imgid, x, y, (int) (wchar * scale), (int) (this.height * scale), off, offY, wchar, this.height);
    }

    /**
     * The CRC state is static, so every instance shares one register and one table.
     */
    private static int crc32Register;
    private static final int[] crc32Table = new int[256];
    /**
     * Bit positions of the polynomial; tinit sets bit 31 minus each position, giving the reflected
     * form that works with right shifts.
     */
    private static final byte[] crc32PolyBits = new byte[]{0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26};

    /**
     * Splits the text at each newline, then grows a candidate from off up to the next space. When
     * the candidate gets wider than width, the text up to the previous space is emitted and that
     * space is dropped; if no space fits yet, the span is cut at the midpoint between off and the
     * next break. Each paragraph's remainder is emitted last, so an empty string gives an empty
     * Vector and a trailing newline adds no extra line.
     */
    public Vector parseString(String str, int width, float scale) {
        Vector res = new Vector();
        int off = 0;
        while (off < str.length()) {
            int border = str.indexOf('\n', off);
            if (border < 0) {
                border = str.length();
            }
            int doff = off;
            while (doff < border) {
                int ndoff = str.indexOf(' ', doff + 1);
                if (ndoff < 0) {
                    ndoff = str.length();
                }
                if (border < ndoff) {
                    ndoff = border;
                }
                if (stringWidth(str.substring(off, ndoff), scale) > width) {
                    if (doff > off) {
                        res.addElement(str.substring(off, doff));
                        doff++;
                        off = doff;
                        continue;
                    } else {
                        // Example: with off at 0 and a 20-char word ending at ndoff 20, chars 0 to
                        // 9 are emitted and the scan continues from 10.
                        doff = (ndoff + off) / 2;
                        res.addElement(str.substring(off, doff));
                        off = doff;
                    }
                }
                doff = ndoff;
            }
            res.addElement(str.substring(off, border));
            off = border + 1;
        }
        return res;
    }

    public static void CRC32init() {
        crc32Register = 0xFFFFFFFF;
    }

    /**
     * The register holds the complemented CRC, so the final value is inverted.
     */
    public static int CRC32get() {
        return ~crc32Register;
    }

    public static void CRC32update(byte value) {
        crc32Register = crc32Table[(crc32Register ^ value) & 0xFF] ^ ((crc32Register >> 8) & 0x00FFFFFF);
    }

    /**
     * Resets the register first, so each call yields the CRC of just that span.
     */
    public static void CRC32update(byte[] data, int offs, int len) {
        CRC32init();
        for (int i = 0; i < len; i++) {
            CRC32update(data[i + offs]);
        }
    }

    static void tinit() {
        // Treats a zero register as not yet set up; the CRC32init call here makes it nonzero
        // before the table is filled.
        if (crc32Register == 0) {
            CRC32init();
            int poly = 0;
            for (int i = 0; i < crc32PolyBits.length; i++) {
                poly |= (1 << (31 - crc32PolyBits[i]));
            }
            for (int i = 0; i < 0x100; i++) {
                int value = i;
                // Eight shift-and-xor rounds per byte value produce the table entry that
                // CRC32update uses.
                for (int count = 8; count > 0; count--) {
                    boolean lowBit = (value & 1) != 0;
                    value = (value >> 1) & 0x7FFFFFFF;
                    if (lowBit) {
                        value ^= poly;
                    }
                }
                crc32Table[i] = value;
            }
        }
    }
}
