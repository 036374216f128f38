/*
 * Checks the app's start-up path and its static resources. The cases cover the intro giving way to
 * the start menu after INTRO_FRAMES frames, the sound option persisting through restarts via
 * SaveRecord, Exit and Back ending the activity, font width tables and text wrapping, palette
 * recolouring of fonts, and the consistency of the string and sprite tables. Restarts create a new
 * AppHost on the same files.
 */
package com.galsatix.chess.google.free;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {

    @Test
    public void startDrawsTheIntroThenTheStartMenu() throws Exception {
        // After start() has drawn its first frame, the intro is still showing.
        assertEquals(CApp.SCR_INTRO, CApp.app.screen);
        for (int i = 0; i < CApp.INTRO_FRAMES; i++) {
            host.frame();
        }
        assertEquals(CApp.SCR_MENU, CApp.app.screen);
        // The four buttons are centred at x 160 and spaced 44 pixels apart.
        assertEquals("== start menu\n[Play online] tap 160 312\n[Instructions] tap 160 356\n[Options] tap 160 400\n[Exit] tap 160 444",
                AppHost.screen());
        press(Strings.Instructions);
        assertEquals(3, CApp.app.nbody);
        assertTrue(CApp.strings[Strings.IDS_HELP_NET].startsWith("Online"));
        press(CApp.BACK);
        assertEquals(CApp.SCR_MENU, CApp.app.screen);
    }

    @Test
    public void soundOffStaysOffAfterARestart() throws Exception {
        host.tap(10, 10);
        press(Strings.Options);
        press(CApp.SOUND_ON);
        assertFalse(CApp.app.sound);
        // Clearing SaveRecord.bufer makes the next start depend on what was written, not on that
        // static field.
        host.activity.finish();
        SaveRecord.bufer = null;
        host = new AppHost().start();
        assertFalse(CApp.app.sound);
        host.tap(10, 10);
        press(Strings.Options);
        press(CApp.SOUND_OFF);
        // This restart keeps the files and whatever SaveRecord holds in memory.
        host = new AppHost().start();
        assertTrue(CApp.app.sound);
        // Without its save file the app starts with the sound on, whatever an earlier start read.
        host.tap(10, 10);
        press(Strings.Options);
        press(CApp.SOUND_ON);
        // With the save file removed, the sound comes back on.
        host.activity.deleteFile(SaveRecord.FILENAME);
        host = new AppHost().start();
        assertTrue(CApp.app.sound);
    }

    @Test
    public void exitAndBackOnTheStartMenuEndTheActivity() throws Exception {
        host.tap(10, 10);
        press(Strings.Exit_Game);
        assertTrue(MainActivity.exited);
        assertTrue(host.activity.isFinishing());
        host = new AppHost().start();
        host.tap(10, 10);
        // Back on the start menu ends the activity, once a frame has run.
        host.activity.onBackPressed();
        host.frame();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void fontsReadTheirWidthTablesAndWrapText() {
        CoolFont f = CApp.smallFont;
        assertEquals(' ', f.firstChar);
        assertEquals('~', f.lastChar);
        // A two-character width is both glyph widths plus 2.
        assertEquals(f.widths['W'] + f.widths['i'] + 2, f.stringWidth("Wi"));
        for (int c = f.firstChar; c <= f.lastChar; c++) {
            // Each glyph's strip must lie inside the first 890 columns, and its row inside the
            // font texture's height.
            assertTrue(f.widths[c] > 0 && f.offsets[c] + f.widths[c] <= 890);
            assertTrue(f.offsetsY[c] + f.height <= CApp.textures[Resource.fontImg].height);
        }
        // The wrap width fits "one two" exactly, so "three" moves to a new line, and "\n" forces
        // the break before "four".
        Vector lines = f.parseString("one two three\nfour", f.stringWidth("one two"), 1f);
        assertEquals("[one two, three, four]", lines.toString());
        assertEquals(0, CApp.menuFont.offsetsY[' ']);
        assertTrue(CApp.menuFont.height > f.height);
    }

    @Test
    public void fontColourComesFromTheRecolouredPalette() {
        // Scans right along the middle row from 'M' to the first fully opaque pixel; its RGB must
        // be the requested colour.
        Bitmap b = CApp.menuFont.createColorImage(0x20C040, 0x20C040);
        assertFalse(CApp.menuFont.fontNoPlte);
        int x = CApp.menuFont.offsets['M'], y = CApp.menuFont.height / 2;
        while (Color.alpha(b.getPixel(x, y)) < 255) {
            x++;
        }
        assertEquals(0x20C040, b.getPixel(x, y) & 0xFFFFFF);
    }

    @Test
    public void stringAndSpriteTablesHoldWhatTheCodeReads() throws Exception {
        for (Field f : Strings.class.getDeclaredFields()) {
            if (f.getType() == int.class) {
                // Every int constant in Strings below 142 must name a non-empty string.
                assertFalse(f.getName(), CApp.strings[f.getInt(null)].isEmpty() && f.getInt(null) < 142);
            }
        }
        assertTrue(CApp.strings[Resource.IDS_ABOUT_TEXT].contains("\n"));
        assertEquals("Games played: ", CApp.strings[Strings.Play_Games]);
        assertEquals("", CApp.strings[Strings.IDS_NET_SET_MESSAGE_TEXT]);
        // Sprites.data holds one record per sprite up to SPR_CHECK. Entry 0 picks the texture, and
        // entries 5 and 6, added to the sprite's width and height, must stay within that texture.
        assertEquals(CApp.SPR_CHECK + 1, Sprites.data.length / Sprites.RECORD_SIZE);
        for (int i = 0; i <= CApp.SPR_CHECK; i++) {
            MGTexture t = CApp.textures[Sprites.SPRITES_IMAGES[Sprites.data[i * 7]]];
            assertNotNull(t);
            assertTrue(Sprites.data[i * 7 + 5] + Sprites.getWidth(i) <= t.width);
            assertTrue(Sprites.data[i * 7 + 6] + Sprites.getHeight(i) <= t.height);
        }
    }
}
