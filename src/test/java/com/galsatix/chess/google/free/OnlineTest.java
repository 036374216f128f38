/*
 * Walks the online menus end to end against the server, with Peer objects standing in for other
 * players. The cases cover login refusal and saved credentials, the error screen when the server
 * is unreachable, statistics, rankings, invitations sent and declined, in-game messages, draw
 * offers, rematch and surrender, any-opponent games with a dropped opponent, and paging through
 * free players. Each case waits on nForm states through state and until, and checks both the app's
 * strings and what the peer receives.
 */
package com.galsatix.chess.google.free;

import org.junit.Test;

import java.io.DataInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OnlineTest extends AppCase {

    @Test
    public void loginRefusedThenAcceptedAndRemembered() throws Exception {
        // An empty password is refused: state 2, which AppHost.screen prints as "refused".
        login("alice", "");
        state(2);
        assertEquals(CApp.strings[Strings.ERROR_LOGIN_USR], CApp.strings[Strings.IDS_NET_INFO_STRING]);
        press(CApp.OK);
        state(nForm.S_LOGIN);
        fill(Strings.IDS_NET_PASSWORD, "pw");
        press(CApp.OK);
        state(nForm.S_MENU);
        nForm.netAction(nForm.COM_CLOSE_NET);
        host = new AppHost().start();
        host.tap(10, 10);
        // The name is cleared by hand, so the check below shows the login screen restoring both
        // credentials from saved storage on a new start.
        CApp.strings[Strings.IDS_NET_MYNAME] = "";
        press(CApp.PLAY_ONLINE);
        assertEquals("alice", CApp.strings[Strings.IDS_NET_MYNAME]);
        assertEquals("pw", CApp.strings[Strings.IDS_NET_PASSWORD]);
        press(CApp.BACK);
        assertEquals(CApp.SCR_MENU, CApp.app.screen);
    }

    @Test
    public void anUnreachableServerShowsTheErrorScreen() throws Exception {
        // Closing the server first makes the connection fail, which leads to ERROR_NET.
        server.close();
        login("alice", "pw");
        state(NetClientConst.ERROR_NET);
        assertEquals(CApp.strings[Strings.ConnectingError], CApp.strings[Strings.IDS_NET_INFO_STRING]);
        press(CApp.BACK);
        // The first screen line is "== start menu"; substring(3) drops the "== ".
        assertEquals("start menu", AppHost.screen().split("\n")[0].substring(3));
    }

    @Test
    public void statisticsRankingsAndNoSavedGames() throws Exception {
        // bob only needs to be logged in, so the rankings hold two rows.
        new Peer("bob");
        login("alice", "pw");
        state(nForm.S_MENU);
        press(Strings.MAIN_STATS);
        state(nForm.S_USINFO);
        assertEquals("alice\nRating 1200\nGames played: 0\nWins: 0\nLosses: 0\nDraws: 0", CApp.strings[Strings.IDS_NET_STATISTIC_STRING]);
        press(CApp.BACK);
        press(Strings.MAIN_RANKINGS);
        state(nForm.S_LIST_RANKING);
        String[] rows = CApp.strings[Strings.IDS_NET_LIST_RANKINGS].split("\n");
        assertEquals(2, rows.length);
        // mark is the highlighted row, alice's own.
        assertTrue(rows[CApp.app.mark].endsWith("alice\r1200"));
        press(CApp.BACK);
        press(Strings.MAIN_SAVED_GAMES);
        state(nForm.S_NOGAMES);
        assertEquals(CApp.strings[Strings.NOGAMES], CApp.strings[Strings.IDS_NET_INFO_STRING]);
    }

    @Test
    public void anInvitationSentIsDeclined() throws Exception {
        Peer bob = new Peer("bob");
        login("alice", "pw");
        state(nForm.S_MENU);
        press(Strings.MAIN_CHOOSE_OPPONENT);
        state(nForm.S_CHOICEOPP);
        // Free-list rows are "name\rrating"; alice is not in her own list.
        assertEquals("bob\r1200", CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS]);
        tapLine(0);
        state(nForm.S_WAITINVITE);
        DataInputStream in = bob.expect(NetClientConst.INVITED_PLAYER_TO_GAME);
        // bob leaves the game named in the invitation, and the app shows that as a refusal.
        bob.net.removeFromGame(in.readLong());
        state(nForm.S_REFUSEINVITE);
        assertEquals("bob declined the invitation.", CApp.strings[Strings.IDS_NET_INFO_STRING]);
        press(CApp.BACK);
        state(nForm.S_MENU);
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        Peer bob = invitedByBob();
        press(CApp.MENU);
        press(Strings.Message);
        fill(Strings.IDS_NET_SET_MESSAGE_TEXT, "hello");
        press(CApp.SEND);
        state(nForm.S_MSGSENDED);
        DataInputStream in = bob.expect(NetClientConst.GET_GAME_MESSAGE);
        // The message body is the game id, a short, then the text as modified UTF-8.
        in.readLong();
        in.readShort();
        assertEquals("hello", in.readUTF());
        press(CApp.OK);
        state(nForm.S_GAME);
        bob.net.sendGameMsg(bob.game, "hi there");
        state(nForm.S_MESSAGE);
        assertEquals("hi there", CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT]);
        press(CApp.OK);
        state(nForm.S_GAME);
    }

    @Test
    public void drawRefusedThenAcceptedThenRematchAndSurrender() throws Exception {
        Peer bob = invitedByBob();
        // In each round bob refuses alice's offer by moving the state from GS_SGDRBL back to
        // GS_GAME, then makes his own offer with GS_SGDRWT. alice refuses only in round 0, so the
        // loop ends with round 1's offer on screen, and it is accepted.
        for (int round = 0; round < 2; round++) {
            // The app's player offers a draw and bob refuses; bob offers one, which the first round refuses.
            press(CApp.MENU);
            press(Strings.DRAW);
            state(nForm.S_WAITDRAW);
            DataInputStream in = bob.expect(NetClientConst.GAME_STATE);
            in.readLong();
            assertEquals(nForm.GS_SGDRBL, in.read());
            bob.net.changeState(bob.game, nForm.GS_SGDRBL, nForm.GS_GAME, null);
            state(nForm.S_REFUSEDRAW);
            press(CApp.OK);
            state(nForm.S_GAME);
            bob.net.changeState(bob.game, nForm.GS_GAME, nForm.GS_SGDRWT, null);
            state(nForm.S_ASKDRAW);
            if (round == 0) {
                press(CApp.REFUSE);
                state(nForm.S_GAME);
                in = bob.expect(NetClientConst.GAME_STATE);
                in.readLong();
                assertEquals(nForm.GS_GAME, in.read());
            }
        }
        press(CApp.ACCEPT);
        state(nForm.S_GAMERESULT);
        until("ratings", () -> CApp.strings[Strings.IDS_NET_INFO_STRING].contains("New"));
        // A draw between equal ratings leaves alice at 1200.
        assertEquals("Draw\nOld rating: 1200\nNew rating: 1200\nRestart?", CApp.strings[Strings.IDS_NET_INFO_STRING]);
        bob.expect(NetClientConst.CHANGE_STATE_RATING);
        press(Strings.Restart);
        state(nForm.S_WAITRESTART);
        // bob writes F_RESTART into the game data to accept the rematch, and afterwards
        // board_partner_net is false.
        bob.put(nForm.F_RESTART);
        state(nForm.S_GAME);
        assertFalse(nForm.board_partner_net);
        press(CApp.MENU);
        press(Strings.Surrender);
        press(CApp.YES);
        state(nForm.S_GAMERESULT);
        until("ratings", () -> CApp.strings[Strings.IDS_NET_INFO_STRING].contains("New"));
        // The loss moves alice from 1200 to 1184, while bob's record reports 1216.
        assertEquals("You lose!\nOld rating: 1200\nNew rating: 1184\nRestart?", CApp.strings[Strings.IDS_NET_INFO_STRING]);
        DataInputStream in = bob.expect(NetClientConst.CHANGE_STATE_RATING);
        in.skipBytes(10);
        assertEquals("bob", in.readUTF());
        in.skipBytes(2);
        assertEquals(1216, in.readLong());
    }

    @Test
    public void anyOpponentStartsAGameAndTheOpponentDrops() throws Exception {
        // bob leaves his first game with alice, which stays hers alone and out of her saved games
        Peer bob = invitedByBob();
        bob.net.removeFromGame(bob.game);
        restartAndLogIn();
        press(Strings.MAIN_ANY_OPPONENT);
        state(nForm.S_INITGAME);
        // bob creates his game only after alice is shown as waiting, so the server pairs the two.
        until("waiting", () -> CApp.strings[Strings.IDS_NET_INIT_GAME].equals(CApp.strings[Strings.Wait_Opp]));
        bob.net.CreateGame(NetClientConst.GAME_ANY_PLAYER, "");
        until("OK", () -> nForm.form.comOk);
        // The text ends in a space.
        assertEquals("bob (Rating 1200) ", CApp.strings[Strings.IDS_NET_INIT_GAME]);
        press(CApp.OK);
        state(nForm.S_GAME);
        assertFalse(nForm.board_partner_net);
        bob.expect(NetClientConst.GAME_DATA);
        // bob's connection closes mid-game, and the app shows the Idle message.
        bob.net.Close();
        state(nForm.S_MESSAGE);
        assertEquals(CApp.strings[Strings.Idle], CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT]);
        restartAndLogIn();
        press(Strings.MAIN_SAVED_GAMES);
        state(nForm.S_GAMELIST);
        assertEquals("bob\r0", CApp.strings[Strings.IDS_NET_LIST_GAMES]);
    }

    @Test
    public void freePlayersArePagedThroughTheDotLines() throws Exception {
        // One peer more than a page of USER_COUNT holds.
        Peer[] peers = new Peer[nForm.USER_COUNT + 1];
        for (int i = 0; i < peers.length; i++) {
            peers[i] = new Peer(String.format("p%02d", i));
        }
        login("alice", "pw");
        state(nForm.S_MENU);
        press(Strings.MAIN_CHOOSE_OPPONENT);
        state(nForm.S_CHOICEOPP);
        String[] rows = CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS].split("\n");
        assertEquals(nForm.USER_COUNT + 1, rows.length);
        assertEquals("p00\r1200", rows[0]);
        // A full page ends in a "..." row that leads to the next page.
        assertEquals("...", rows[nForm.USER_COUNT]);
        tapLine(nForm.USER_COUNT);
        // Page 2 begins with a "..." row back to page 1, followed by the one remaining peer.
        until("page 2", () -> CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS].equals("...\np20\r1200"));
        tapLine(0);
        until("page 1", () -> CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS].startsWith("p00"));
        tapLine(nForm.USER_COUNT);
        until("page 2", () -> CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS].startsWith("..."));
        // Row 1 on page 2 is the last peer, so he receives the invitation.
        tapLine(1);
        state(nForm.S_WAITINVITE);
        peers[nForm.USER_COUNT].expect(NetClientConst.INVITED_PLAYER_TO_GAME);
    }
}
