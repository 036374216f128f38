/*
 * Runs the chess client's interface on an OpenGL ES surface: each draw() call reads nForm's state,
 * rebuilds the page layout through page(), and renders a title, text bodies, input fields, a list
 * and a stack of bottom buttons whose commands are Runnables. Taps arrive through nativePointer()
 * and back(), which hit-test against the positions the last draw recorded, and act only while
 * nForm's state still equals the state that was drawn. The same object keeps a chess board with
 * legal-move generation; it replays the moves nForm stores in GameData and sends the local
 * player's moves back through nForm. draw, nativePointer, back and the edit dialog's OK handler
 * all lock this object, so layout, board and strings never change in the middle of a frame.
 * Strings, fonts and textures are static and shared by all these methods, and the textures are
 * rebuilt whenever the GL context changes.
 */
package com.galsatix.chess.google.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game: the drawing layer (textures, fonts, sprites), the start screens, the screens of every
 * nForm state with their commands, and the chess board of an online game.
 */
public class CApp {
    static CApp app;
    /**
     * Indexed by string id; every entry starts as "" and is then filled from the strings resource,
     * and the entries of text fields are overwritten by edit().
     */
    static String[] strings = new String[200];
    static GL10 gl;
    static MGTexture[] textures;
    static CoolFont menuFont, smallFont, curFont;
    /**
     * Recoloured font textures, keyed by font image id in the high 32 bits and colour in the low
     * 32 bits; emptied when the GL context changes, because its textures belong to the old
     * context.
     */
    static HashMap<Long, MGTexture> colored = new HashMap<Long, MGTexture>();
    /**
     * Wrapped lines of strings[id], cached by drawText; linesOf[id] holds the exact String object
     * that was wrapped, so a newly assigned string is detected by reference.
     */
    static Vector[] lines = new Vector[200];
    static String[] linesOf = new String[200];

    // string ids of the labels that Strings.java does not name
    static final int OK = 170, BACK = 171, CANCEL = 172, MENU = 173, SEND = 174, ACCEPT = 175,
            REFUSE = 176, YES = 177, NO = 178, SOUND_ON = 179, SOUND_OFF = 180, MY_MOVE = 181,
            HIS_MOVE = 182, PLAY_ONLINE = 183;
    // sprites: the twelve pieces (1 + kind + 6 * side, less one), then the interface
    static final int SPR_BUTTON = 12, SPR_PRESSED = 13, SPR_FIELD = 14, SPR_MARK = 15, SPR_SELECT = 16,
            SPR_TARGET = 17, SPR_CHECK = 18;
    /**
     * Indexes into snd, which has one player per entry of Resource.sounds.
     */
    static final int SND_MOVE = 0, SND_CHECK = 1, SND_END = 3, SND_CLICK = 4, SND_BACK = 5;
    /**
     * screen only matters while nForm is in S_INIT; the other states pick their page from nForm
     * alone.
     */
    static final int SCR_INTRO = 0, SCR_MENU = 1, SCR_HELP = 2, SCR_OPTIONS = 3, SCR_LOGIN = 4;
    /**
     * Counted in draw() calls, not in time, so the intro lasts ninety frames at whatever rate the
     * surface renders.
     */
    static final int INTRO_FRAMES = 90, END_FRAMES = 60;
    static final int WHITE = 0xFFFFFF, YELLOW = 0xFFD040, GRAY = 0xB0B0B0;

    /**
     * The intro is skipped either when INTRO_FRAMES frames have passed or when the first tap is
     * released.
     */
    int screen = SCR_INTRO;
    int frames;
    boolean sound = true;
    /**
     * One sound player per sound resource; the sound flag below gates every playback in playSnd.
     */
    Snd[] snd = new Snd[Resource.sounds.length];

    // the page of the last frame: what shows and what a tap does
    int state;
    String title;
    /**
     * list and mark are string and row indexes, with -1 meaning none; pressed is the button under
     * a finger that is still down, drawn with the pressed sprite.
     */
    int nbody, nfield, nb, list = -1, mark, pressed = -1, firstLine, lineH;
    /**
     * Sized for the most page() ever adds: three bodies, two fields and six buttons.
     */
    int[] body = new int[3];
    int[] field = new int[2], fieldLabel = new int[2], fieldY = new int[2];
    int[] btn = new int[6], btnY = new int[6];
    Runnable[] cmd = new Runnable[6];
    Runnable back;
    boolean confirm;

    // the board: square = rank * 8 + file, piece = 1 + kind + 6 * side, 0 empty
    static final int K = 0, Q = 1, R = 2, B = 3, N = 4, P = 5;
    /**
     * Pairs of (rank step, file step): the first four pairs are straight lines for rooks, the last
     * four diagonals for bishops, and all eight give the king's neighbours.
     */
    static final int[] DIR = {1, 0, -1, 0, 0, 1, 0, -1, 1, 1, 1, -1, -1, 1, -1, -1};
    /**
     * The eight knight jumps as (rank step, file step) pairs.
     */
    static final int[] JUMP = {1, 2, 2, 1, -1, 2, -2, 1, 1, -2, 2, -1, -1, -2, -2, -1};
    /**
     * Rook home squares in castle-bit order: bit 0 white short, bit 1 white long, bit 2 black
     * short, bit 3 black long.
     */
    static final int[] CORNER = {7, 0, 63, 56};
    int[] sq = new int[64];
    int[] moves = new int[256];
    /**
     * side is the side to move (0 white, moving up the ranks); castle holds the four rights above;
     * ep is the square a pawn skipped on the last double step, or -1; played counts the GameData
     * moves applied; over counts frames down after mate or stalemate.
     */
    int side, castle, ep, played, sel = -1, promo = -1, over, cell, bx, by;
    /**
     * Set by initBoard; until then syncBoard is not run.
     */
    boolean boardOn;
    String status;

    /**
     * Loads strings, fonts, sprites, sounds and the saved sound setting; textures wait for the
     * first draw, which has the GL context.
     */
    CApp() {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "";
        }
        try {
            // Each row is "id text"; a literal backslash-n in the text becomes a line break. A bad
            // row throws and ends the loop, leaving the rows before it loaded and the rest as "".
            String[] rows = new String(Tools.createByteArrayFromResource(Resource.RES_STRINGS), "UTF-8").split("\n");
            for (String row : rows) {
                int sp = row.indexOf(' ');
                strings[Integer.parseInt(row.substring(0, sp))] = row.substring(sp + 1).replace("\\n", "\n");
            }
        } catch (Exception e) {
            System.out.println("strings " + e);
        }
        smallFont = font(new CoolFont(Resource.fontImg, Resource.fontRaw));
        menuFont = font(new CoolFont(Resource.menufonImg, 1));
        Sprites.load();
        for (int i = 0; i < snd.length; i++) {
            snd[i] = new Snd(i);
        }
        // The options screen saves a one-byte record, and its first byte turns sound on when
        // nonzero.
        if (SaveRecord.load() && SaveRecord.bufer.length > 0) {
            sound = SaveRecord.bufer[0] != 0;
        }
    }

    /**
     * Gives the font its raw image bytes, which createColorImage recolours in setFontColor.
     */
    static CoolFont font(CoolFont f) {
        f.body = Tools.createByteArrayFromResource(Resource.images[f.imgid]);
        return f;
    }

    void playSnd(int i) {
        if (sound) {
            snd[i].playSnd(i);
        }
    }

    // ---- drawing layer ----

    static void drawImage(int img, int x, int y, int sx, int sy, int w, int h) {
        // Draws the source rectangle unscaled, destination size equal to source size.
        drawImage(img, x, y, w, h, sx, sy, w, h);
    }

    static void drawImage(int img, float x, float y, float dw, float dh, int sx, int sy, int sw, int sh) {
        if (textures[img] != null) {
            textures[img].drawInRect(gl, x, y, dw, dh, sx, sy, sw, sh);
        }
    }

    static void drawImage(int img, float x, float y, float dw, float dh, int sx, int sy, int sw, int sh,
                          float angle, float px, float py) {
        if (textures[img] != null) {
            textures[img].drawInRect(gl, x, y, dw, dh, sx, sy, sw, sh, angle, px, py);
        }
    }

    /**
     * Builds one quad as a four-vertex triangle strip (bottom-left, bottom-right, top-left,
     * top-right) and draws it with the given GL texture name; the texture coordinates are taken as
     * they come, so they must already be in the texture's 0..1 space.
     */
    static void drawTextureRect(float x, float y, float w, float h, float sx, float sy, float sw, float sh, int texture) {
        FloatBuffer[] verts = new FloatBuffer[1];
        FloatBuffer[] coords = new FloatBuffer[1];
        MGTexture.setBufer(new float[]{x, y, 0, x + w, y, 0, x, y + h, 0, x + w, y + h, 0}, verts);
        MGTexture.setBufer(new float[]{sx, sy, sx + sw, sy, sx, sy + sh, sx + sw, sy + sh}, coords);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verts[0]);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords[0]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Text takes its colour from the font's palette: each colour of each font gets its texture
     * once, made from the recoloured PNG bytes.
     */
    static void setFontColor(int color) {
        // The mask keeps a colour with the top bit set from sign-extending into the id half; for
        // example image 3 with 0xFFD040 gives key 0x300FFD040.
        long key = ((long) curFont.imgid << 32) | (color & 0xFFFFFFFFL);
        MGTexture t = colored.get(key);
        if (t == null) {
            t = MGTexture.create(curFont.createColorImage(color, color), gl);
            colored.put(key, t);
        }
        // Replaces the font's shared texture slot, so whatever is drawn from that image afterwards
        // takes the colour set last.
        textures[curFont.imgid] = t;
    }

    static void text(CoolFont f, String s, int x, int y, int align, int color) {
        curFont = f;
        setFontColor(color);
        f.drawString(s, x, y, align);
    }

    static void clearText(int id) {
        lines[id] = null;
    }

    /**
     * Draws strings[id] wrapped to width w, and returns the y below it.
     */
    static int drawText(int id, int x, int y, int w, int color) {
        // Wrapping is redone only when the string object changes or clearText dropped the cache;
        // the width is not checked, so the first width used for an id stays in force until then.
        if (lines[id] == null || linesOf[id] != strings[id]) {
            linesOf[id] = strings[id];
            lines[id] = smallFont.parseString(strings[id], w, 1f);
        }
        for (Object line : lines[id]) {
            text(smallFont, (String) line, x, y, 0, color);
            // Two pixels of leading between wrapped lines.
            y += smallFont.getHeight() + 2;
        }
        return y;
    }

    void draw(GL10 g) {
        synchronized (this) {
            // A new GL context invalidates every texture, so all images are reloaded and the
            // coloured cache emptied.
            if (g != gl || textures == null) {
                gl = g;
                colored.clear();
                textures = new MGTexture[Resource.images.length];
                for (int i = 0; i < textures.length; i++) {
                    textures[i] = MGTexture.create(Tools.getBitmap(Resource.images[i]), gl);
                }
            }
            gl.glClearColor(0.08f, 0.1f, 0.16f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glColor4f(1f, 1f, 1f, 1f);
            int w = MainActivity.awidth, h = MainActivity.aheight;
            // This snapshot of nForm's state is what nativePointer compares against to drop taps
            // made on an outdated page.
            state = nForm.getState();
            if (boardOn) {
                syncBoard();
            }
            // The layout is rebuilt from scratch each frame, before anything is drawn, so the
            // hit-test arrays always match what is on screen.
            page();
            if (state == nForm.S_INIT && screen == SCR_INTRO) {
                drawImage(Resource.IntroImg, 0, 0, w, h, 0, 0, textures[Resource.IntroImg].width, textures[Resource.IntroImg].height);
                // The intro returns before page content is drawn; page() added nothing for it
                // anyway.
                if (++frames >= INTRO_FRAMES) {
                    screen = SCR_MENU;
                }
                return;
            }
            int y = 10;
            if (state == nForm.S_INIT && screen == SCR_MENU) {
                MGTexture logo = textures[Resource.titleImg];
                drawImage(Resource.titleImg, (w - logo.width) / 2, 20, 0, 0, logo.width, logo.height);
            }
            if (title != null) {
                text(menuFont, title, w / 2, y, 0x10, YELLOW);
                y += menuFont.getHeight() + 12;
            }
            if (state == nForm.S_GAME) {
                drawBoard(w, h);
            }
            for (int i = 0; i < nbody; i++) {
                // Bodies stack downward, with six pixels between them.
                y = drawText(body[i], 10, y, w - 20, WHITE) + 6;
            }
            for (int i = 0; i < nfield; i++) {
                text(smallFont, strings[fieldLabel[i]], 20, y, 0, GRAY);
                y += smallFont.getHeight() + 2;
                // Remembered so that a tap between fieldY and fieldY + 30 opens that field's
                // editor.
                fieldY[i] = y;
                Sprites.drawInto(SPR_FIELD, 20, y, w - 40, 30);
                String s = strings[field[i]];
                // The password field shows one star per character.
                text(menuFont, field[i] == Strings.IDS_NET_PASSWORD ? s.replaceAll(".", "*") : s, 26, y + 4, 0, WHITE);
                y += 40;
            }
            if (list >= 0) {
                // The list starts here; listTap turns a tap's offset from this y into a row index.
                firstLine = y;
                String[] rows = strings[list].split("\n");
                // a page of up to twenty players fits above the buttons
                lineH = Math.min(smallFont.getHeight() + 10, (h - nb * 44 - y) / rows.length);
                int dy = (lineH - smallFont.getHeight()) / 2;
                for (int i = 0; i < rows.length; i++, y += lineH) {
                    if (i == mark) {
                        Sprites.drawInto(SPR_MARK, 4, y, w - 8, lineH);
                    }
                    // A row may hold a second column after a carriage return, drawn right-aligned
                    // at the right edge.
                    String[] cols = rows[i].split("\r");
                    text(smallFont, cols[0], 10, y + dy, 0, WHITE);
                    if (cols.length > 1) {
                        text(smallFont, cols[1], w - 10, y + dy, 2, WHITE);
                    }
                }
            }
            for (int i = 0; i < nb; i++) {
                // Buttons stack up from the bottom, 44 pixels apart and 36 tall; with three
                // buttons and h = 800 they sit at 668, 712 and 756.
                btnY[i] = h - (nb - i) * 44;
                Sprites.drawInto(i == pressed ? SPR_PRESSED : SPR_BUTTON, 20, btnY[i], w - 40, 36);
                text(menuFont, strings[btn[i]], w / 2, btnY[i] + 18, 0x30, WHITE);
            }
        }
    }

    // ---- screens ----

    void button(int label, Runnable r) {
        // No bounds check: page() relies on adding at most six buttons per state.
        btn[nb] = label;
        cmd[nb++] = r;
    }

    void body(int id) {
        body[nbody++] = id;
    }

    void field(int id, int label) {
        fieldLabel[nfield] = label;
        field[nfield++] = id;
    }

    /**
     * Closes the network side and goes back to the start menu.
     */
    void toStart() {
        nForm.netAction(nForm.COM_CLOSE_NET);
        screen = SCR_MENU;
    }

    void page() {
        // Every frame starts with an empty page; states that return early keep back null, so the
        // back key does nothing there.
        nb = nbody = nfield = 0;
        list = mark = -1;
        title = null;
        back = null;
        final nForm f = nForm.form;
        switch (state) {
            case nForm.S_INIT:
                if (screen == SCR_INTRO) {
                    return;
                }
                if (screen == SCR_MENU) {
                    // Loading the record first fills the login fields before they are shown.
                    button(PLAY_ONLINE, new Runnable() { public void run() { nForm.loadRecord(); screen = SCR_LOGIN; } });
                    button(Strings.Instructions, new Runnable() { public void run() { screen = SCR_HELP; } });
                    button(Strings.Options, new Runnable() { public void run() { screen = SCR_OPTIONS; } });
                    button(Strings.Exit_Game, new Runnable() { public void run() { MainActivity.exitFlag = true; } });
                    // On the start menu the back key runs Exit Game.
                    back = cmd[3];
                    return;
                }
                if (screen == SCR_HELP) {
                    title = strings[Strings.Instructions];
                    body(Strings.IDS_HELP_RULES_TEXT);
                    body(Strings.IDS_HELP_NET);
                    body(Resource.IDS_ABOUT_TEXT);
                } else if (screen == SCR_OPTIONS) {
                    title = strings[Strings.Options];
                    // The label is chosen per frame, so it flips as soon as the flag does; the
                    // one-byte record is what the constructor reads back.
                    button(sound ? SOUND_ON : SOUND_OFF, new Runnable() {
                        public void run() {
                            sound = !sound;
                            SaveRecord.bufer = new byte[]{(byte) (sound ? 1 : 0)};
                            SaveRecord.save();
                        }
                    });
                } else if (screen == SCR_LOGIN) {
                    login();
                    return;
                }
                // Help and options share this BACK button and fall through to the shared back
                // assignment.
                button(BACK, new Runnable() { public void run() { screen = SCR_MENU; } });
                break;
            case nForm.S_LOGIN:
                login();
                return;
            case NetClientConst.ERROR:
            case NetClientConst.ERROR_NET:
                body(Strings.IDS_NET_INFO_STRING);
                button(OK, new Runnable() { public void run() { nForm.netAction(2); } });
                button(BACK, new Runnable() { public void run() { toStart(); } });
                break;
            case nForm.S_MENU:
                button(Strings.MAIN_ANY_OPPONENT, new Runnable() { public void run() { nForm.netAction(1, 0); } });
                button(Strings.MAIN_CHOOSE_OPPONENT, new Runnable() { public void run() { nForm.netAction(25); } });
                button(Strings.MAIN_SAVED_GAMES, new Runnable() { public void run() { nForm.netAction(13); } });
                button(Strings.MAIN_RANKINGS, new Runnable() { public void run() { nForm.netAction(14); } });
                button(Strings.MAIN_STATS, new Runnable() { public void run() { nForm.netAction(10); } });
                button(BACK, new Runnable() { public void run() { toStart(); } });
                break;
            case nForm.S_WAIT:
                body(Strings.Connecting);
                return;
            case nForm.S_USINFO:
                body(Strings.IDS_NET_STATISTIC_STRING);
                toMenu();
                break;
            case nForm.S_LIST_RANKING:
                list = Strings.IDS_NET_LIST_RANKINGS;
                mark = nForm.c_ind;
                toMenu();
                break;
            case nForm.S_GAMELIST:
                list = Strings.IDS_NET_LIST_GAMES;
                toMenu();
                break;
            case nForm.S_CHOICEOPP:
                list = Strings.IDS_NET_LIST_GET_PLAYERS;
                toMenu();
                break;
            case nForm.S_NOGAMES:
            case nForm.S_PREFUSE:
                body(Strings.IDS_NET_INFO_STRING);
                toMenu();
                break;
            case nForm.S_REFUSEINVITE:
                // Compared by reference: the invite text is shown only when nForm.body is the very
                // string object stored under that id.
                body(strings[Strings.IDS_NET_STRING_INVITE_TEXT] == nForm.body ? Strings.IDS_NET_STRING_INVITE_TEXT : Strings.IDS_NET_INFO_STRING);
                toMenu();
                break;
            case nForm.S_WAITINVITE:
                title = f.title;
                body(Strings.IDS_NET_INFO_STRING);
                button(CANCEL, new Runnable() { public void run() { nForm.netAction(27, 0); } });
                break;
            case nForm.S_ASKINVITE:
                title = f.title;
                body(Strings.IDS_NET_STRING_INVITE_TEXT);
                if (f.comOk) {
                    button(OK, new Runnable() { public void run() { nForm.netAction(27); } });
                }
                button(Strings.Decline, new Runnable() { public void run() { nForm.netAction(26); } });
                break;
            case nForm.S_INITGAME:
                body(Strings.IDS_NET_INIT_GAME);
                if (f.comOk) {
                    button(OK, new Runnable() { public void run() { nForm.netAction(6); } });
                }
                button(CANCEL, new Runnable() { public void run() { nForm.netAction(27, 0); } });
                break;
            case nForm.S_GAME:
                // A pending promotion replaces the menu with one button per piece from queen to
                // knight, each finishing the stored from/to move with its kind in bits 12 and up;
                // the labels are consecutive string ids counting down from Quin.
                if (promo >= 0) {
                    for (int k = Q; k <= N; k++) {
                        final int m = promo | k << 12;
                        button(Strings.Quin - k + 1, new Runnable() { public void run() { move(m); } });
                    }
                    button(CANCEL, new Runnable() { public void run() { promo = -1; } });
                } else {
                    button(MENU, new Runnable() { public void run() { nForm.netAction(8); } });
                }
                // The board page has no back command.
                return;
            case nForm.S_GAME_MENU:
                if (confirm) {
                    body(Strings.Psurrend);
                    // Surrender needs a second tap on YES; NO only clears the confirm flag and the
                    // game menu shows again.
                    button(YES, new Runnable() { public void run() { confirm = false; nForm.netAction(8, 1); } });
                    button(NO, new Runnable() { public void run() { confirm = false; } });
                    break;
                }
                button(Strings.DRAW, new Runnable() { public void run() { nForm.netAction(8, 0); } });
                button(Strings.Surrender, new Runnable() { public void run() { confirm = true; } });
                button(Strings.Message, new Runnable() { public void run() { nForm.netAction(8, 2); } });
                button(BACK, new Runnable() { public void run() { nForm.netAction(7); } });
                break;
            case nForm.S_MSGBOX:
                field(Strings.IDS_NET_SET_MESSAGE_TEXT, Strings.Message);
                button(SEND, new Runnable() { public void run() { nForm.netAction(16, 1); } });
                button(CANCEL, new Runnable() { public void run() { nForm.netAction(17, 0); } });
                break;
            case nForm.S_MSGSENDED:
            case nForm.S_REFUSEDRAW:
                // The sent-message note has no title; a refused draw shows nForm's title.
                title = state == nForm.S_MSGSENDED ? null : f.title;
                body(Strings.IDS_NET_INFO_STRING);
                button(OK, new Runnable() { public void run() { nForm.netAction(7); } });
                break;
            case nForm.S_MESSAGE:
                title = f.title;
                body(Strings.IDS_NET_GET_MESSAGE_TEXT);
                button(OK, new Runnable() { public void run() { nForm.netAction(17, 0); } });
                break;
            case nForm.S_WAITDRAW:
            case nForm.S_WAITRESTART:
                title = f.title;
                body(Strings.IDS_NET_INFO_STRING);
                return;
            case nForm.S_ASKDRAW:
                title = f.title;
                body(Strings.IDS_NET_INFO_STRING);
                button(ACCEPT, new Runnable() { public void run() { nForm.netAction(19, 1); } });
                button(REFUSE, new Runnable() { public void run() { nForm.netAction(19, 0); } });
                break;
            case nForm.S_GAMERESULT:
                title = f.title;
                body(Strings.IDS_NET_INFO_STRING);
                if (f.comOk) {
                    button(Strings.Restart, new Runnable() { public void run() { nForm.netAction(21, nForm.GAME_REZULT_RESTART); } });
                }
                button(BACK, new Runnable() { public void run() { nForm.netAction(21, nForm.GAME_REZULT_BACK); } });
                break;
            default:
                return;
        }
        // Every case that breaks here has added at least one button, so the back key runs the last
        // one.
        back = cmd[nb - 1];
    }

    void login() {
        title = strings[Strings.LOGIN];
        field(Strings.IDS_NET_MYNAME, Strings.USERLOGIN);
        field(Strings.IDS_NET_PASSWORD, Strings.PASSWORD);
        button(OK, new Runnable() {
            public void run() {
                // An existing connection is closed before the login request starts a new one.
                if (nForm.form != null) {
                    nForm.closeNet();
                }
                nForm.netAction(4);
            }
        });
        button(BACK, new Runnable() { public void run() { toStart(); } });
        // The back key on the login page runs BACK (the second button), not OK.
        back = cmd[1];
    }

    void toMenu() {
        button(BACK, new Runnable() { public void run() { nForm.netAction(1); } });
    }

    void back() {
        synchronized (this) {
            if (back != null) {
                playSnd(SND_BACK);
                back.run();
            }
        }
    }

    /**
     * action is a MotionEvent action (0 down, 1 up) with the point, or nForm.BOARD_NEW_GAME.
     */
    void nativePointer(int action, int x, int y) {
        synchronized (this) {
            // Not a touch: nForm asks for a fresh board, and the flag is cleared so the request is
            // handled once.
            if (action == nForm.BOARD_NEW_GAME) {
                nForm.need_init_game = false;
                initBoard();
                return;
            }
            // Comparing with the drawn state drops taps on a page that was replaced but not yet
            // drawn; clearing pressed keeps a stale highlight from showing.
            if (nForm.state != state) {
                // the screen has changed since it was drawn: the tap was meant for another
                pressed = -1;
                return;
            }
            int hit = -1;
            // Only y is tested, since each button spans nearly the whole width; the button rows
            // never overlap.
            for (int i = 0; i < nb; i++) {
                if (y >= btnY[i] && y < btnY[i] + 36) {
                    hit = i;
                }
            }
            // A press only highlights; the command runs on release, once.
            if (action == 0) {
                pressed = hit;
                return;
            }
            if (action != 1) {
                return;
            }
            pressed = -1;
            // Any release during the intro skips straight to the start menu.
            if (state == nForm.S_INIT && screen == SCR_INTRO) {
                screen = SCR_MENU;
                return;
            }
            if (hit >= 0) {
                // A button acting as the back command gives the back sound.
                playSnd(cmd[hit] == back ? SND_BACK : SND_CLICK);
                cmd[hit].run();
                return;
            }
            // Fields, list and board are tested after the buttons, so a release on a button never
            // reaches them.
            for (int i = 0; i < nfield; i++) {
                if (y >= fieldY[i] && y < fieldY[i] + 30) {
                    playSnd(SND_CLICK);
                    edit(field[i], strings[fieldLabel[i]]);
                }
            }
            // Integer division maps the offset to a row, for example offset 70 with 32-pixel rows
            // gives row 2.
            if (list >= 0 && y >= firstLine) {
                listTap((y - firstLine) / lineH, strings[list].split("\n"));
            }
            if (state == nForm.S_GAME) {
                boardTap(x, y);
            }
        }
    }

    void listTap(int i, String[] rows) {
        // Rows past the end and any tap on the rankings list are ignored.
        if (i >= rows.length || list == Strings.IDS_NET_LIST_RANKINGS) {
            return;
        }
        playSnd(SND_CLICK);
        if (list == Strings.IDS_NET_LIST_GAMES) {
            nForm.netAction(13, i);
            return;
        }
        // st_spisok is the player page; on pages after the first, row 0 is a "..." leading back,
        // so the players start at row 1.
        boolean before = nForm.form.st_spisok > 0;
        if (rows[i].equals("...")) {
            // "..." at the top of a later page goes one page back; any other "..." goes one page
            // forward, and the list is then requested again.
            nForm.form.st_spisok += (i == 0 && before) ? -1 : 1;
            nForm.form.setWindow(nForm.S_CHOICEOPP);
        } else {
            // The offset from the leading "..." row is removed so the index counts players only.
            nForm.netAction(25, before ? i - 1 : i);
        }
    }

    /**
     * A text field opens a text input; OK puts what was typed into the field's string.
     */
    void edit(final int id, String label) {
        final EditText e = new EditText(MainActivity.activity);
        // The standard edit id lets the platform keep the typed text when the dialog is rebuilt.
        e.setId(android.R.id.edit);
        e.setText(strings[id]);
        if (id == Strings.IDS_NET_PASSWORD) {
            e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        new AlertDialog.Builder(MainActivity.activity).setTitle(label).setView(e)
                .setPositiveButton(strings[OK], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Drawing reads strings[id] under the same lock; dropping the cached lines
                        // makes drawText wrap the new text.
                        synchronized (CApp.this) {
                            clearText(id);
                            strings[id] = e.getText().toString();
                        }
                    }
                })
                .setNegativeButton(strings[CANCEL], null).show();
    }

    // ---- the board ----

    static int kind(int p) {
        // Valid only for pieces 1..12: an empty square gives kind -1 and colour 0, so callers test
        // for zero before calling color.
        return (p - 1) % 6;
    }

    static int color(int p) {
        return (p - 1) / 6;
    }

    /**
     * True when rank r and file f are both within 0..7.
     */
    static boolean on(int r, int f) {
        return r >= 0 && r < 8 && f >= 0 && f < 8;
    }

    void initBoard() {
        // Back-rank order from file a to h; white pieces are 1 + kind on rank 0, black are 7 +
        // kind on rank 7.
        int[] rank = {R, N, B, Q, K, B, N, R};
        for (int i = 0; i < 64; i++) {
            sq[i] = 0;
        }
        for (int f = 0; f < 8; f++) {
            sq[f] = 1 + rank[f];
            sq[8 + f] = 1 + P;
            sq[48 + f] = 7 + P;
            sq[56 + f] = 7 + rank[f];
        }
        side = over = played = 0;
        // All four castling rights; white moves first and nothing is selected or pending.
        castle = 15;
        ep = sel = promo = -1;
        nForm.board_g_state = 0;
        boardOn = true;
    }

    /**
     * Plays the moves that nForm has put into GameData past those the board has played.
     */
    void syncBoard() {
        nForm f = nForm.form;
        // Applies stored moves one at a time from GameData[1] while the board is behind
        // nForm.offset, stopping at a restart marker or once the game has ended.
        while (f != null && over == 0 && played + 1 < f.offset && f.GameData[played + 1] != nForm.F_RESTART) {
            play(f.GameData[played + 1]);
        }
        // over counts down one per frame while the board shows; on reaching 1 the end is reported
        // once, giving END_FRAMES frames to see the final position.
        if (over > 1 && state == nForm.S_GAME && --over == 1) {
            nForm.netAction(21, nForm.BOARD_GAME_OVER);
        }
    }

    int king(int s) {
        for (int i = 0; i < 64; i++) {
            // Returns the first square holding that side's king, or -1 when there is none.
            if (sq[i] == 1 + K + 6 * s) {
                return i;
            }
        }
        return -1;
    }

    boolean attacked(int s, int by) {
        // A white pawn attacks from the rank below the target and a black one from the rank above,
        // so pr is the rank such a pawn would stand on.
        int r = s >> 3, f = s & 7, pr = by == 0 ? r - 1 : r + 1;
        for (int df = -1; df <= 1; df += 2) {
            if (on(pr, f + df) && sq[pr * 8 + f + df] == 1 + P + 6 * by) {
                return true;
            }
        }
        // One pass over eight pairs checks knight jumps, king neighbours and sliding lines
        // together.
        for (int i = 0; i < 16; i += 2) {
            if (on(r + JUMP[i], f + JUMP[i + 1]) && sq[(r + JUMP[i]) * 8 + f + JUMP[i + 1]] == 1 + N + 6 * by) {
                return true;
            }
            if (on(r + DIR[i], f + DIR[i + 1]) && sq[(r + DIR[i]) * 8 + f + DIR[i + 1]] == 1 + K + 6 * by) {
                return true;
            }
            for (int rr = r + DIR[i], ff = f + DIR[i + 1]; on(rr, ff); rr += DIR[i], ff += DIR[i + 1]) {
                int p = sq[rr * 8 + ff];
                if (p != 0) {
                    // The first piece met along a line blocks it; it attacks only if it belongs to
                    // by and is a queen, or a rook on the first four straight lines or a bishop on
                    // the four diagonals.
                    if (color(p) == by && (kind(p) == Q || kind(p) == (i < 8 ? R : B))) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Fills moves with the legal moves of the side to move and returns their count. A move is
     * from | to << 6 | promotion kind << 12.
     */
    int gen() {
        // Pseudo-legal moves are produced here and add keeps only those that leave the mover's
        // king unattacked, so n counts legal moves only.
        int n = 0;
        for (int s = 0; s < 64; s++) {
            int p = sq[s];
            if (p == 0 || color(p) != side) {
                continue;
            }
            int k = kind(p), r = s >> 3, f = s & 7;
            if (k == P) {
                // White pawns advance up the ranks, black pawns down; a double step needs both
                // squares empty and starts from rank 1 or 6.
                int r1 = side == 0 ? r + 1 : r - 1;
                if (sq[r1 * 8 + f] == 0) {
                    n = add(n, s, r1 * 8 + f);
                    int r2 = side == 0 ? 3 : 4;
                    if (r == (side == 0 ? 1 : 6) && sq[r2 * 8 + f] == 0) {
                        n = add(n, s, r2 * 8 + f);
                    }
                }
                for (int df = -1; df <= 1; df += 2) {
                    int t = r1 * 8 + f + df;
                    // A capture goes onto an enemy piece or onto the en-passant square; the
                    // emptiness test comes first because color(0) reports white.
                    if (on(r1, f + df) && (t == ep || sq[t] != 0 && color(sq[t]) != side)) {
                        n = add(n, s, t);
                    }
                }
            } else if (k == N || k == K) {
                int[] d = k == N ? JUMP : DIR;
                for (int i = 0; i < 16; i += 2) {
                    int t = (r + d[i]) * 8 + f + d[i + 1];
                    if (on(r + d[i], f + d[i + 1]) && (sq[t] == 0 || color(sq[t]) != side)) {
                        n = add(n, s, t);
                    }
                }
                // home is 0 for white and 56 for black, so home + 4 is the king's start square;
                // castling needs the king there and not in check.
                int home = side * 56;
                if (k == K && s == home + 4 && !attacked(s, side ^ 1)) {
                    // Short castling needs its right, two empty squares and an unattacked crossing
                    // square; the landing square is checked by add like any king move.
                    if ((castle & 1 << 2 * side) != 0 && sq[home + 5] == 0 && sq[home + 6] == 0
                            && !attacked(home + 5, side ^ 1)) {
                        n = add(n, s, home + 6);
                    }
                    // Long castling needs three empty squares, but only the crossing square home +
                    // 3 is tested for attack here, with home + 2 left to add.
                    if ((castle & 2 << 2 * side) != 0 && sq[home + 3] == 0 && sq[home + 2] == 0
                            && sq[home + 1] == 0 && !attacked(home + 3, side ^ 1)) {
                        n = add(n, s, home + 2);
                    }
                }
            } else {
                // Bishops use the last four directions, rooks the first four and queens all eight.
                for (int i = k == B ? 8 : 0; i < (k == R ? 8 : 16); i += 2) {
                    for (int rr = r + DIR[i], ff = f + DIR[i + 1]; on(rr, ff); rr += DIR[i], ff += DIR[i + 1]) {
                        int t = rr * 8 + ff;
                        if (sq[t] == 0 || color(sq[t]) != side) {
                            n = add(n, s, t);
                        }
                        if (sq[t] != 0) {
                            break;
                        }
                    }
                }
            }
        }
        return n;
    }

    /**
     * Adds the move if it leaves the own king safe; a pawn reaching the last rank gives one move
     * for each piece it can become.
     */
    int add(int n, int from, int to) {
        // A pawn reaching rank 0 or 7 yields four moves with kinds Q through N; any other move
        // loops once with kind 0.
        boolean last = kind(sq[from]) == P && (to >> 3 == 0 || to >> 3 == 7);
        for (int k = last ? Q : 0; k <= (last ? N : 0); k++) {
            int m = from | to << 6 | k << 12;
            // The move is tried on the live board and undone from copies; played is not touched,
            // so a trial never counts as a played move.
            int[] keep = sq.clone();
            int s = side, c = castle, e = ep;
            make(m);
            // Uses the mover's saved side, since make has already switched side to the opponent.
            if (!attacked(king(s), s ^ 1)) {
                moves[n++] = m;
            }
            sq = keep;
            side = s;
            castle = c;
            ep = e;
        }
        return n;
    }

    void make(int m) {
        // Bits 0..5 are the from square, 6..11 the to square and 12 up the promotion kind.
        int from = m & 63, to = m >> 6 & 63, k = kind(sq[from]);
        if (k == P && to == ep) {
            // En passant removes the pawn beside the target: for white the square one rank below,
            // for example to 43 clears 35.
            sq[side == 0 ? to - 8 : to + 8] = 0;
        }
        // After a double step the skipped square becomes capturable, for example 12 to 28 sets ep
        // to 20; any other move clears it.
        ep = k == P && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        if (k == K && Math.abs(to - from) == 2) {
            // A two-square king move carries the rook over: from 4 to 6 moves the rook on 7 to 5,
            // from 4 to 2 moves the rook on 0 to 3.
            int rook = to > from ? from + 3 : from - 4;
            sq[(from + to) / 2] = sq[rook];
            sq[rook] = 0;
        }
        // A promotion places 1 + kind + 6 * side, for example a black queen is 1 + 1 + 6 = 8.
        sq[to] = (m >> 12) != 0 ? 1 + (m >> 12) + 6 * side : sq[from];
        sq[from] = 0;
        // A right is lost when its rook square is left or captured, or when its king leaves square
        // 4 or 60 (c / 2 * 56 + 4).
        for (int c = 0; c < 4; c++) {
            if (from == CORNER[c] || to == CORNER[c] || from == c / 2 * 56 + 4) {
                castle &= ~(1 << c);
            }
        }
        // make leaves the board with the other side to move; add and play rely on that.
        side ^= 1;
    }

    /**
     * Plays a move of either player; mate or stalemate ends the game through nForm.
     */
    void play(int m) {
        make(m);
        played++;
        sel = promo = -1;
        // side is now the player about to move, so this asks whether the move gave check.
        boolean check = attacked(king(side), side ^ 1);
        if (gen() > 0) {
            playSnd(check ? SND_CHECK : SND_MOVE);
        } else if (state != nForm.S_GAMERESULT) {
            playSnd(SND_END);
            over = END_FRAMES;
            // No legal reply: with check the side to move is mated, sent as -BOARD_GAME_WIN when
            // white is mated and BOARD_GAME_WIN when black is; without check it is a draw. The
            // result screen state blocks reporting twice.
            nForm.netAction(21, check ? (side == 0 ? -nForm.BOARD_GAME_WIN : nForm.BOARD_GAME_WIN) : nForm.BOARD_GAME_DRAW);
        }
    }

    void move(int m) {
        // The move is handed to nForm first and then applied here.
        nForm.form.playerMove(m);
        play(m);
    }

    int square(int r, int c) {
        // Maps screen row and column to a square: normally rank 7 is on top, and when
        // board_partner_net is set rank 0 is on top with the files mirrored, so row 0 column 0 is
        // square 56 or 7.
        return nForm.board_partner_net ? r * 8 + 7 - c : (7 - r) * 8 + c;
    }

    void boardTap(int x, int y) {
        // A tap during the end countdown skips the rest of it and reports the end right away.
        if (over > 1) {
            over = 1;
            nForm.netAction(21, nForm.BOARD_GAME_OVER);
            return;
        }
        // Division truncates toward zero, so taps just left of or above the board would land on
        // row or column 0; the explicit x < bx and y < by tests exclude them.
        int c = (x - bx) / cell, r = (y - by) / cell;
        if (x < bx || y < by || !on(r, c) || promo >= 0 || over != 0
                || nForm.board_g_state == nForm.g_prsurrend || side != (nForm.board_partner_net ? 1 : 0)) {
            return;
        }
        int s = square(r, c), found = 0, m = 0;
        if (sel >= 0) {
            // Masking with 4095 drops the promotion kind, so a pawn's last-rank move matches four
            // times.
            for (int i = gen() - 1; i >= 0; i--) {
                if ((moves[i] & 4095) == (sel | s << 6)) {
                    found++;
                    m = moves[i];
                }
            }
        }
        // Several matches mean a promotion, which waits for a piece button; one match is played at
        // once; no match selects an own piece or clears the selection.
        if (found > 1) {
            promo = m & 4095;
        } else if (found == 1) {
            move(m);
        } else {
            sel = sq[s] != 0 && color(sq[s]) == side ? s : -1;
        }
    }

    void drawBoard(int w, int h) {
        // The board is square and fits the width less 8 and the height less 150; for example 480
        // by 800 gives 59-pixel cells starting at x = 4.
        cell = Math.min(w - 8, h - 150) / 8;
        bx = (w - 8 * cell) / 2;
        by = 34;
        text(smallFont, strings[Strings.IDS_NET_NAME_UP], 10, 10, 0, WHITE);
        drawImage(Resource.polew, bx, by, 8 * cell, 8 * cell, 0, 0, textures[Resource.polew].width, textures[Resource.polew].height);
        // Moves are generated every frame, both to mark the selected piece's targets and to tell
        // mate from check.
        int n = gen(), k = king(side);
        boolean check = k >= 0 && attacked(k, side ^ 1);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int s = square(r, c), x = bx + c * cell, y = by + r * cell;
                if (s == sel) {
                    Sprites.drawInto(SPR_SELECT, x, y, cell, cell);
                }
                if (s == k && check) {
                    Sprites.drawInto(SPR_CHECK, x, y, cell, cell);
                }
                if (sq[s] != 0) {
                    Sprites.drawInto(sq[s] - 1, x, y, cell, cell);
                }
                // Each legal move from the selected square to this square marks it as a target.
                for (int i = 0; i < n && sel >= 0; i++) {
                    if ((moves[i] & 4095) == (sel | s << 6)) {
                        Sprites.drawInto(SPR_TARGET, x, y, cell, cell);
                    }
                }
            }
        }
        int y = by + 8 * cell + 6;
        text(smallFont, strings[Strings.IDS_NET_NAME_DOWN], 10, y, 0, WHITE);
        // The status names whose turn it is, from the local side's view, and is replaced by the
        // mate or check text whenever the side to move is in check.
        status = strings[side == (nForm.board_partner_net ? 1 : 0) ? MY_MOVE : HIS_MOVE];
        if (check) {
            status = strings[n == 0 ? Strings.CHMAT : Strings.CHSHAX];
        }
        text(menuFont, status, w - 10, y, 2, check ? YELLOW : WHITE);
    }
}
