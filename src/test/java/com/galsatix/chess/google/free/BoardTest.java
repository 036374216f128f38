/*
 * Covers the chess rules and board input. Two cases play through the server against bob; one
 * finishes with a mate, the other resumes a stored game after a restart. The others build
 * positions directly with board() and read the legal moves from gen() through moves(), which turns
 * each packed move back into text such as "a7a8Q". One case plays an offline promotion with taps
 * on a fresh nForm.
 */
package com.galsatix.chess.google.free;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardTest extends AppCase {

    @Test
    public void aGameToMateAgainstTheOtherPlayer() throws Exception {
        // alice plays black, so bob opens; played counts the half-moves applied.
        Peer bob = invitedByBob();
        CApp a = CApp.app;
        bob.put(move("f2f3"));
        until("f3", () -> a.played == 1);
        assertEquals(CApp.strings[CApp.MY_MOVE], a.status);
        tapSquare("e7");
        tapSquare("e5");
        assertEquals(move("e7e5"), bob.move());
        bob.put(move("g2g4"));
        until("g4", () -> a.played == 3);
        // d8 to d5 is blocked by the pawn on d7, so these taps are ignored and played stays at 3.
        // The mate then comes from f3, e5, g4 and Qh4.
        tapSquare("d8");
        tapSquare("d5");
        assertEquals(3, a.played);
        tapSquare("d8");
        tapSquare("h4");
        assertEquals(move("d8h4"), bob.move());
        assertEquals(CApp.strings[Strings.CHMAT], a.status);
        state(nForm.S_GAMERESULT);
        until("ratings", () -> CApp.strings[Strings.IDS_NET_INFO_STRING].contains("New"));
        // A win moves alice from 1200 to 1216.
        assertEquals("You win!\nOld rating: 1200\nNew rating: 1216\nRestart?", CApp.strings[Strings.IDS_NET_INFO_STRING]);
    }

    @Test
    public void aGameTakenUpAgainFromItsStoredMoves() throws Exception {
        Peer bob = invitedByBob();
        bob.put(move("f2f3"));
        until("f3", () -> CApp.app.played == 1);
        tapSquare("e7");
        tapSquare("e5");
        bob.move();
        // The game stays on the server, so after the restart it is listed first, and its row
        // begins with bob's name.
        restartAndLogIn();
        press(Strings.MAIN_SAVED_GAMES);
        state(nForm.S_GAMELIST);
        assertTrue(CApp.strings[Strings.IDS_NET_LIST_GAMES].startsWith("bob\r"));
        tapLine(0);
        // OK is pressed only once the game has loaded into S_INITGAME and the form allows it.
        until("OK", () -> nForm.state == nForm.S_INITGAME && nForm.form.comOk);
        press(CApp.OK);
        state(nForm.S_GAME);
        CApp a = CApp.app;
        // Piece codes as board() builds them: a white piece is its index in "KQRBNP" + 1, a black
        // piece that index + 7. Side 0 means white moves next, which is bob after alice's e5.
        assertEquals(1 + CApp.P, a.sq[sq("f3")]);
        assertEquals(7 + CApp.P, a.sq[sq("e5")]);
        assertEquals(0, a.side);
        bob.put(move("g2g4"));
        until("g4", () -> a.sq[sq("g4")] == 1 + CApp.P);
    }

    /** Sets up a position such as "Ke1 ke8": upper case white, lower case black. */
    CApp board(String pieces, int side) {
        CApp a = CApp.app;
        a.initBoard();
        a.sq = new int[64];
        for (String p : pieces.split(" ")) {
            char c = p.charAt(0);
            a.sq[sq(p.substring(1))] = "KQRBNP".indexOf(Character.toUpperCase(c)) + (Character.isUpperCase(c) ? 1 : 7);
        }
        a.side = side;
        return a;
    }

    static Set<String> moves(CApp a) {
        Set<String> s = new HashSet<>();
        // gen() returns how many moves it wrote into a.moves. Bits 12 and up hold a promotion, 1
        // to 4 for Q, R, B, N.
        for (int i = a.gen() - 1; i >= 0; i--) {
            int m = a.moves[i];
            // Example: a7a8 promoting to a knight is 48 | 56 << 6 | 4 << 12, printed as "a7a8N".
            s.add(name(m & 63) + name(m >> 6 & 63) + (m >> 12 == 0 ? "" : "QRBN".charAt((m >> 12) - 1)));
        }
        return s;
    }

    static String name(int sq) {
        // Inverse of sq: 12 gives "e2".
        return "" + (char) ('a' + sq % 8) + (char) ('1' + sq / 8);
    }

    @Test
    public void onlyLegalMovesAreGenerated() {
        CApp a = CApp.app;
        a.initBoard();
        Set<String> m = moves(a);
        assertEquals(20, m.size());
        assertTrue(m.contains("e2e4") && m.contains("g1f3"));
        assertFalse(m.contains("e2e5") || m.contains("f1c4") || m.contains("a1a3"));
        // The rook on e2 is pinned by re7, so it can only take on e7. The king may not step onto
        // d1 or d2, which rd8 covers.
        m = moves(board("Ke1 Re2 re7 rd8 ka8", 0));
        assertTrue(m.contains("e2e7"));
        assertFalse(m.contains("e2d2") || m.contains("e1d1") || m.contains("e1d2"));
    }

    @Test
    public void castlingAndItsConditions() {
        CApp a = board("Ke1 Ra1 Rh1 ke8", 0);
        assertTrue(moves(a).containsAll(Set.of("e1g1", "e1c1")));
        // Castling also moves the h1 rook to f1 and clears both white castling bits, castle & 3.
        a.make(move("e1g1"));
        assertEquals(1 + CApp.R, a.sq[sq("f1")]);
        assertEquals(1 + CApp.K, a.sq[sq("g1")]);
        assertEquals(0, a.castle & 3);
        // Nb1 blocks the queen side and rf8 covers f1. In the next position re5 gives check, and
        // castling out of check is not generated.
        Set<String> m = moves(board("Ke1 Ra1 Rh1 Nb1 rf8 ke8", 0));
        assertFalse(m.contains("e1g1") || m.contains("e1c1"));
        m = moves(board("Ke1 Ra1 Rh1 re5 kh8", 0));
        assertFalse(m.contains("e1g1") || m.contains("e1c1"));
        a = board("Ke1 Ra1 Rh1 ke8", 0);
        // The h1 rook leaves and comes back: the king-side right is lost and the queen-side right
        // stays.
        a.make(move("h1h2"));
        a.make(move("e8d8"));
        a.make(move("h2h1"));
        a.make(move("d8e8"));
        assertTrue(moves(a).contains("e1c1"));
        assertFalse(moves(a).contains("e1g1"));
    }

    @Test
    public void enPassantAndPromotion() {
        // Black to move; the double step lands beside the e5 pawn, so e5d6 takes en passant and
        // empties d5.
        CApp a = board("Ke1 Pe5 pd7 ke8", 1);
        a.make(move("d7d5"));
        assertTrue(moves(a).contains("e5d6"));
        a.make(move("e5d6"));
        assertEquals(0, a.sq[sq("d5")]);
        assertEquals(1 + CApp.P, a.sq[sq("d6")]);
        a = board("Ke1 Pa7 kh8", 0);
        // A pawn reaching the last rank has four moves, one per promotion piece, and none without
        // a promotion.
        assertTrue(moves(a).containsAll(Set.of("a7a8Q", "a7a8R", "a7a8B", "a7a8N")));
        assertFalse(moves(a).contains("a7a8"));
    }

    @Test
    public void promotionIsChosenOnTheBoard() throws Exception {
        // A fresh nForm set to S_GAME with no net partner lets the taps play locally, without the
        // server.
        nForm.form = new nForm();
        nForm.state = nForm.S_GAME;
        nForm.board_partner_net = false;
        board("Ke1 Pa7 kh8", 0);
        host.frame();
        tapSquare("a7");
        tapSquare("a8");
        assertEquals(Strings.Quin, CApp.app.btn[0]);
        press(Strings.Knight);
        assertEquals(1 + CApp.N, CApp.app.sq[sq("a8")]);
        // The move is recorded in GameData with the knight's code in bits 12 and up.
        assertEquals(move("a7a8") | CApp.N << 12, nForm.form.GameData[0]);
    }

    @Test
    public void mateAndStalemateLeaveNoMove() {
        // Neither position leaves black a move: with Qg7 guarded by Kf6 the king is attacked,
        // which is mate; with Qg6 and Kf7 it is not, which is stalemate.
        CApp a = board("kh8 Qg7 Kf6", 1);
        assertEquals(0, a.gen());
        assertTrue(a.attacked(a.king(1), 0));
        a = board("kh8 Qg6 Kf7", 1);
        assertEquals(0, a.gen());
        assertFalse(a.attacked(a.king(1), 0));
    }
}
