/*
 * Base for the Robolectric tests that play the app through taps and typing, as a user would.
 * Before each test it closes any network connection left in the static nForm state, starts a
 * ChessServer and starts a fresh AppHost. press, fill, tapLine and tapSquare look up the label,
 * field, row or square in CApp.app's layout arrays and tap the computed point; each tap draws a
 * frame. until polls a condition between frames and fails after ten seconds with a dump of the
 * screen. Peer is a second player on its own NetClient, and it reads the server's messages from a
 * queue.
 */
package com.galsatix.chess.google.free;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ChessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives the app as a user does, through the launcher's taps and typing, against the server
 * stand-in; Peer is the other player, a bare NetClient.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Replaced by restartAndLogIn and by some tests to simulate the app starting again; the server
     * keeps running.
     */
    AppHost host;
    ChessServer server;

    @Before
    public void setUp() throws Exception {
        // nForm's connection is static and outlives a test, so it is closed both before and after
        // each one.
        nForm.netAction(nForm.COM_CLOSE_NET);
        server = new ChessServer(1020).start();
        host = new AppHost().start();
    }

    @After
    public void tearDown() throws Exception {
        nForm.netAction(nForm.COM_CLOSE_NET);
        server.close();
    }

    void until(String what, BooleanSupplier done) throws Exception {
        // Deadline of ten seconds on the monotonic clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("waited for " + what + " on\n" + AppHost.screen());
            }
            // The sleep lets network replies arrive, and host.frame() runs the main looper and
            // draws, which is where the app reacts to them.
            Thread.sleep(20);
            host.frame();
        }
        // One more frame after the condition holds, so the buttons and fields of the new state are
        // laid out before the caller presses anything.
        host.frame();
    }

    void state(int s) throws Exception {
        until("state " + s, () -> CApp.app.state == s);
    }

    /**
     * Only the first button with this label is tapped: at the screen's centre horizontally and 18
     * pixels below the button's top, the same point AppHost.screen prints.
     */
    void press(int label) throws Exception {
        CApp a = CApp.app;
        for (int i = 0; i < a.nb; i++) {
            if (a.btn[i] == label) {
                host.tap(MainActivity.awidth / 2, a.btnY[i] + 18);
                return;
            }
        }
        fail("no button " + CApp.strings[label] + " on\n" + AppHost.screen());
    }

    void fill(int field, String text) throws Exception {
        CApp a = CApp.app;
        for (int i = 0; i < a.nfield; i++) {
            if (a.field[i] == field) {
                // Tapping the field at x 40 opens its text dialog; host.type fills the latest
                // dialog and confirms it.
                host.tap(40, a.fieldY[i] + 15);
                host.type(text);
                return;
            }
        }
        fail("no field " + field + " on\n" + AppHost.screen());
    }

    void tapLine(int line) {
        // Taps the middle of a list row: firstLine + line * lineH + lineH / 2. With firstLine F
        // and lineH H, row 2 is tapped at F + 2.5H.
        host.tap(40, CApp.app.firstLine + line * CApp.app.lineH + CApp.app.lineH / 2);
    }

    /** Taps a square given as "e2". */
    void tapSquare(String name) {
        // square(r, c) gives the board index drawn at screen row r, column c, so every cell is
        // scanned and the tap lands on the cell that shows this square, whichever way the board is
        // drawn.
        CApp a = CApp.app;
        int s = sq(name);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (a.square(r, c) == s) {
                    host.tap(a.bx + c * a.cell + a.cell / 2, a.by + r * a.cell + a.cell / 2);
                }
            }
        }
    }

    static int sq(String name) {
        // Board index from file and rank: "e2" gives (2 - 1) * 8 + 4 = 12.
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    /** A move as the board sends it: "e2e4". */
    static int move(String m) {
        // Packs the from-square into bits 0 to 5 and the to-square into bits 6 to 11: "e2e4" gives
        // 12 | 28 << 6 = 1804.
        return sq(m.substring(0, 2)) | sq(m.substring(2, 4)) << 6;
    }

    void login(String name, String pass) throws Exception {
        // The corner tap comes before any button is looked up, as in the StartTest cases that then
        // press start-menu buttons.
        host.tap(10, 10);
        press(CApp.PLAY_ONLINE);
        fill(Strings.IDS_NET_MYNAME, name);
        fill(Strings.IDS_NET_PASSWORD, pass);
        press(CApp.OK);
    }

    /** The app starts again, off the net, and alice logs in. */
    void restartAndLogIn() throws Exception {
        // Closing the connection first lets the new AppHost start off the net, as a fresh launch
        // would.
        nForm.netAction(nForm.COM_CLOSE_NET);
        host = new AppHost().start();
        login("alice", "pw");
        state(nForm.S_MENU);
    }

    /** bob invites alice, who declines once, then accepts: she plays black. */
    Peer invitedByBob() throws Exception {
        // bob connects, logs in and marks himself available before alice logs in.
        Peer bob = new Peer("bob");
        login("alice", "pw");
        state(nForm.S_MENU);
        // bob invites only once alice is in his free list; an earlier invitation could reach her
        // before she is available.
        bob.seesFree("alice");
        bob.net.CreateGame(NetClientConst.GAME_WITH_INVITE, "alice");
        state(nForm.S_ASKINVITE);
        assertEquals("bob (Rating 1200) invites you to play.", CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT]);
        // Declining makes the server send DEL_FROM_GAME to bob, so the second invitation starts
        // clean.
        press(Strings.Decline);
        bob.expect(NetClientConst.DEL_FROM_GAME);
        bob.net.CreateGame(NetClientConst.GAME_WITH_INVITE, "alice");
        // The CREATE_GAME + 3 reply begins with the game id, which bob keeps for setData and later
        // calls.
        bob.game = bob.expect(NetClientConst.CREATE_GAME + 3).readLong();
        state(nForm.S_ASKINVITE);
        press(CApp.OK);
        state(nForm.S_GAME);
        assertTrue(nForm.board_partner_net);
        // Drains the game data and state the app sends on joining, so later expect calls do not
        // match them.
        bob.expect(NetClientConst.GAME_DATA);
        bob.expect(NetClientConst.GAME_STATE);
        // bob's first put writes at byte 4, after the first int of the game data.
        bob.offset = 1;
        return bob;
    }

    /**
     * Every message from the NetClient is queued as bytes; expect drops messages of other types
     * while it searches, so a skipped message cannot be expected later.
     */
    static class Peer implements NetClientInterface {
        final LinkedBlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
        final NetClient net;
        long game;
        int offset;

        Peer(String name) throws Exception {
            net = new NetClient("", this);
            // The START message has to arrive before Login is sent.
            expect(NetClientConst.START);
            net.Login(nForm.GAME_STR, name, "pw");
            expect(NetClientConst.LOGIN_USER);
            // Being available is what puts this peer in free-player lists and lets it be invited.
            net.setAvailable(1);
        }

        public void onMessage(Object msg) {
            messages.add((byte[]) msg);
        }

        /** Waits for a message of this type, past any others, and reads on after its type. */
        DataInputStream expect(int type) throws Exception {
            while (true) {
                byte[] b = messages.poll(10, TimeUnit.SECONDS);
                if (b == null) {
                    fail("the peer got no message " + type);
                }
                if ((b[0] & 0xFF) == type) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                    // Drops the type byte, so the caller reads the body.
                    in.read();
                    return in;
                }
            }
        }

        /** Asks for the free players until name is one of them. */
        void seesFree(String name) throws Exception {
            do {
                // Asks for the first USER_COUNT free players and retries until the reply, read as
                // ISO-8859-1 with one character per byte, contains name.
                net.getFreeUsers(0, nForm.USER_COUNT);
            } while (!new String(expect(NetClientConst.LIST_AVAILABLE_PLAYERS).readAllBytes(), "ISO-8859-1").contains(name));
        }

        /** Waits for the next data and gives its last int, an opponent's move. */
        int move() throws Exception {
            DataInputStream in = expect(NetClientConst.GAME_DATA);
            in.readLong();
            // After the game id, the sum of the two shorts divided by four gives the next int slot
            // for put. For example, 4 and 4 give 2, so the next put writes at byte 8.
            offset = (in.readShort() + in.readShort()) / 4;
            return in.readInt();
        }

        /** Writes the next int of the game's data, as nForm.playerMove does, and takes its echo. */
        void put(int value) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new DataOutputStream(b).writeInt(value);
            // Writes the 4 bytes at offset * 4, advances offset, then waits for the server's echo.
            net.setData(game, offset++ * 4, b.toByteArray(), 0, 4, 0);
            expect(NetClientConst.GAME_DATA);
        }
    }
}
