/*
 * Runs the network side of an online chess client as a screen state machine held in one static
 * instance, form. The UI sends numbered commands to the two netAction methods, which change the
 * static state, set flags and issue NetClient requests. Server replies reach onMessage as byte
 * arrays whose first byte picks a case; each case reads its fields in a fixed order, fills the
 * game fields and CApp.strings, and moves screens through setWindow, which remembers the previous
 * screen in p_state. Game progress is a row of 4-byte words in GameData, where word 0 is the
 * colour word and later words are moves, mirrored on the server at byte position offset*4.
 * netAction(4) must run first to create form and its NetClient; the START reply then logs in, and
 * getState is polled and runs stepInGame on every call.
 */
package com.galsatix.chess.google.free;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Passed as this to the NetClient constructor in nstart; onMessage is the overridden callback that
 * parses each byte-array reply.
 */
class nForm implements NetClientInterface {

    /**
     * Current screen id, one of the S_ values or NetClientConst.ERROR or ERROR_NET; static, so
     * getState can return it without an instance.
     */
    static int state;
    /**
     * Set on the START reply; setWindow uses it with p_state to choose the login-error text over
     * the connection-error text.
     */
    boolean started;
    NetClient nClient;
    /**
     * p_state is the screen to go back to, and netAction(3) restores it; target names the list
     * reply being awaited, and onMessage drops list, ranking and user-info replies whose target
     * does not match.
     */
    int p_state, target, numPlayers = 0;
    /**
     * Zero means no current game; replies carrying a different game id are ignored by the
     * game-data, state, message and rating cases.
     */
    long gameID = 0L;
    /**
     * Read from CApp.strings on START, then trimmed and written to the login file on CONNECT.
     */
    String myName, phonePass;
    String title, ptitle;
    /**
     * Name of the player this side invited or was invited by; used in the waiting, busy and
     * declined texts.
     */
    private String oppInvite;
    /**
     * Text built by setStr; setWindow and the reply handlers copy it into CApp.strings slots.
     */
    static String body;
    /**
     * can_init lets join and full-data replies fill names, ratings and gameID; can_start turns
     * true once data at word 0 has arrived or actInitGame ran; op_ingame records that the opponent
     * is still in the game.
     */
    boolean can_init, can_start, op_ingame;
    /**
     * While can_invate is true, incoming invitations are shown; otherwise onMessage declines them
     * with removeFromGame. sg_invite marks that this side accepted an invitation.
     */
    private boolean can_invate, sg_invite;
    /**
     * st_spisok is the page index of the free-player list, taken from each reply and used by
     * setWindow(S_CHOICEOPP) to ask for that page again.
     */
    int g_type, st_spisok;

    /**
     * Parallel arrays filled by the GAME_LIST reply, one row per listed opponent, so netAction(13,
     * i) can join row i.
     */
    String[] opponents;
    long[] gameListID;
    /**
     * True when the opponent sat in slot 1 of that game, so this player takes slot 0 on joining.
     */
    boolean[] gameListCol;

    static boolean net_work;
    /**
     * Screen ids. The netAction commands use the same numbers as literals: 10 is S_USINFO, 13
     * S_GAMELIST, 14 S_LIST_RANKING, 25 S_CHOICEOPP, 27 S_ASKINVITE.
     */
    static final int S_INIT = 0,
            S_MENU = 1,
            S_WAIT = 3,
            S_LOGIN = 4,
            S_CRUSR = 5,
            S_INITGAME = 6,
            S_GAME = 7,
            S_GAME_MENU = 8,
            S_PREFUSE = 9,
            S_USINFO = 10,
            S_LOGINMENU = 11,
            S_NOGAMES = 12,
            S_GAMELIST = 13,
            S_LIST_RANKING = 14,
            S_FRIEND_FORM = 15,
            S_MSGBOX = 16,
            S_MESSAGE = 17,
            S_WAITDRAW = 18,
            S_ASKDRAW = 19,
            S_REFUSEDRAW = 20,
            S_GAMERESULT = 21,
            S_WAITRESTART = 22,
            S_SELDIF = 23,
            S_RECORD = 24,
            S_CHOICEOPP = 25,
            S_WAITINVITE = 26,
            S_ASKINVITE = 27,
            S_MSGSENDED = 28,
            S_REFUSEINVITE = 29,
            S_GAME_INIT = 30;

    /**
     * Starts on the init screen; no connection is opened until nstart.
     */
    nForm() {
        net_work = true;
        state = S_INIT;
    }

    /**
     * Single-code UI commands. Only case 3 checks form for null and case 4 creates it, so case 4
     * must run before the other codes.
     */
    static void netAction(int n) {
        if (n == 0) {
            state = S_INIT;
        } else {

            switch (n) {
                // Back to the main menu: invitations are shown again and the server is told this
                // player is available.
                case 1:
                    form.can_init = false;
                    form.target = 0;
                    form.can_invate = true;
                    form.p_state = S_MENU;
                    state = S_MENU;
                    form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                    break;
                case 2:
                    // Returns to the login screen only when the previous screen was login.
                    if (form.p_state == S_LOGIN) {
                        state = S_LOGIN;
                    }
                    break;
                case 3:
                    // Goes back to the remembered previous screen and stops waiting for any list
                    // reply.
                    if (form != null) {
                        state = form.p_state;
                        form.target = 0;
                    }
                    break;
                case 4:
                    // A fresh instance replaces form; nstart opens the client, and the START reply
                    // then sends Login with the stored name and password.
                    form = new nForm();
                    state = form.p_state = S_LOGIN;
                    form.nstart();
                    break;

                case 6:
                    // Enters the game once the init screen shows both players.
                    form.actInitGame();
                    break;
                case 7:
                    state = form.p_state = S_GAME;
                    break;
                case 8:
                    state = form.p_state = S_GAME_MENU;
                    break;
                // Shows the wait screen and asks for stats; target S_USINFO lets the USER_INFO
                // reply through, and p_state S_MENU makes back lead to the menu.
                case 10:
                    state = S_WAIT;
                    form.target = S_USINFO;
                    form.p_state = S_MENU;
                    form.nClient.getUserStats();
                    break;
                // Resets paging, the colour word and the game state before asking for the game
                // list; the GAME_LIST reply is accepted because target is S_GAMELIST.
                case 13:
                    state = S_WAIT;
                    form.target = S_GAMELIST;
                    form.st_spisok = 0;
                    form.numPlayers = 0;
                    form.sg_invite = false;
                    form.offset = 0;
                    form.p_state = S_GAMELIST;
                    form.GameState = GS_GAME;
                    form.GameData[0] = 0;
                    form.nClient.getGameList();
                    break;
                // Asks for R_SIZE ranking rows; the LIST_RANKING reply clears target after use.
                case 14:
                    state = S_WAIT;
                    form.target = S_LIST_RANKING;
                    form.nClient.getRanking(R_SIZE);
                    break;
                case COM_CLOSE_NET:
                    state = S_INIT;
                    nForm.closeNet();
                    break;
                // Asks for the first page of free players, at most USER_COUNT names.
                case 25:
                    state = S_WAIT;
                    form.target = S_CHOICEOPP;
                    form.st_spisok = 0;
                    form.numPlayers = 0;
                    form.sg_invite = false;
                    form.GameData[0] = 0;
                    form.offset = 0;
                    form.p_state = S_MENU;
                    form.nClient.getFreeUsers(0, USER_COUNT);
                    break;
                // Leaves the current invitation game, then reopens the opponent list through
                // netAction(25).
                case 26:
                    form.can_invate = true;
                    // With nothing written yet (offset 0) the game is left with removeFromGame;
                    // otherwise an empty sendGameDate is sent, the same pattern used in
                    // netAction(n, 27) and PLAYER_ADD_TO_GAME.
                    if (form.offset == 0) {
                        form.nClient.removeFromGame(form.gameID);
                    } else {
                        form.nClient.sendGameDate(form.gameID, new byte[0]);
                    }
                    form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                    netAction(25);
                    break;
                // Accepts an invitation: shows a wait text, sets sg_invite and can_init so the
                // following join and data replies fill the game, then asks for the full game data.
                // stepInGame later writes the colour word once both players are present.
                case 27:
                    CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] = CApp.strings[Strings.PL_Wait];
                    CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                    form.setCom(false);
                    form.can_start = false;
                    form.sg_invite = true;
                    form.can_init = true;
                    form.nClient.getFullData(form.gameID);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Two-code UI commands: n is the screen the choice came from and n1 the chosen button or list
     * row.
     */
    static void netAction(int n, int n1) {
        // Sends the typed message only for button 1 and only when it is not blank after trimming.
        if (n == 16) {
            if (n1 == 1) {
                String str;

                str = CApp.strings[Strings.IDS_NET_SET_MESSAGE_TEXT];
                if (str.trim().length() > 0) {
                    form.nClient.sendGameMsg(form.gameID, str);
                    form.setWindow(S_MSGSENDED);
                }
            }
        } else if (n == 13) {
            form.offset = -1;
            form.length = 0;
            form.gameID = form.gameListID[n1];

            // Seat choice: if the opponent sat in slot 1, this player takes slot 0. Example:
            // gameListCol true gives n 0, so NamePlayers[0] is myName and NamePlayers[1] the
            // opponent.
            n = (form.gameListCol[n1]) ? 0 : 1;
            form.NamePlayers[n] = form.myName;
            form.NamePlayers[n ^ 1] = form.opponents[n1];
            form.can_start = false;
            form.can_invate = false;
            form.can_init = true;
            form.setCom(false);
            form.g_type = NetClientConst.GAME_ANY_PLAYER;
            form.nClient.getFullData(form.gameListID[n1]);
            form.setWindow(S_INITGAME);
        } else if (n == 8) {
            if (n1 == 0) {
                if (form.GameState == GS_GAME) {
                    // The offer value depends on board_partner_net; the GAME_STATE case on the
                    // other client treats the opposite pairing as an offer to answer.
                    n = (board_partner_net) ? GS_SGDRBL : GS_SGDRWT;
                    form.nClient.changeState(form.gameID, form.GameState, n, null);
                    form.setWindow(S_WAITDRAW);
                }
            }
            if (n1 == 1) {
                if (form.GameState == GS_GAME) {
                    n = (board_partner_net) ? GS_SRBL : GS_SRWT;
                    byte[] winners = new byte[2];
                    // winners is indexed by seat, and the opponent seat gets 1. Example: myNum 0
                    // gives winners {0, 1}.
                    winners[1 - form.myNum] = 1;
                    form.nClient.changeState(form.gameID, form.GameState, n, winners);
                    form.GameState = (byte) n;
                    form.setWindow(S_GAMERESULT);
                }
            }
            if (n1 == 2) {
                state = S_MSGBOX;
            }
        } else if (n == 1) {
            if (n1 == 0) {
                form.GameState = GS_GAME;
                form.newRating = UN_INIT;
                form.offset = 0;
                form.length = 0;
                form.gameID = 0;
                form.numPlayers = 0;
                form.can_start = false;
                form.p_state = S_MENU;
                form.setWindow(S_INITGAME);
                form.g_type = NetClientConst.GAME_ANY_PLAYER;
                form.nClient.CreateGame(NetClientConst.GAME_ANY_PLAYER, "");
            }
        } else if (n == 17) {
            form.setWindow(form.p_state);
        } else if (n == 19) {
            if (n1 == 1) {
                form.nClient.changeState(form.gameID, form.GameState, GS_DRAW, new byte[]{1, 1});
                form.GameState = GS_DRAW;
                form.setWindow(S_GAMERESULT);

            }
            if (n1 == 0) {
                form.nClient.changeState(form.gameID, form.GameState, GS_GAME, null);
                form.GameState = GS_GAME;
                state = S_GAME;

            }
        } else if (n == 21) {
            // Restart handshake: seat 0 appends the F_RESTART word; seat 1 restarts at once if
            // that word is already the last one, otherwise it waits and the GAME_DATA case
            // restarts when the word arrives.
            if (n1 == GAME_REZULT_RESTART) {
                form.setWindow(S_WAITRESTART);
                if (form.myNum == 0) {
                    try {
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bo);
                        dos.writeInt(F_RESTART);
                        // Each word fills 4 bytes, so word offset 5 is written at byte 20.
                        form.nClient.setData(form.gameID, form.offset * 4, bo.toByteArray(), 0, 4, (byte) ((!board_partner_net) ? 1 : 0));
                        form.offset++;

                    } catch (Exception e) {
                    }
                } else {
                    if (form.offset > 0 && form.GameData[form.offset - 1] == F_RESTART) {
                        form.restartGame();
                    }
                }

            } else if (n1 == GAME_REZULT_BACK) {
                form.setWindow(S_MENU);
                form.nClient.removeFromGame(form.gameID);
                form.can_invate = true;
                form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                form.gameID = 0;


            } else if ((Math.abs(n1) == BOARD_GAME_WIN) || (n1 == BOARD_GAME_DRAW)) {
                byte[] winners = new byte[2];
                form.GameState = GS_DRAW;
                if (Math.abs(n1) == BOARD_GAME_WIN) {

                    if (n1 == BOARD_GAME_WIN) {
                        form.GameState = GS_WTWIN;
                    } else {
                        form.GameState = GS_BLWIN;
                    }

                    // Picks the winning seat. Example: board_partner_net false and n1 1 compare
                    // false with true, so winners[myNum] is 1; with board_partner_net true the
                    // opponent seat gets 1.
                    winners[(board_partner_net == (n1 == BOARD_GAME_WIN)) ? 1 - form.myNum : form.myNum] = 1;
                } else {
                    winners[0] = 1;
                    winners[1] = 1;
                }

                // Reports the move from GS_GAME to the result state; ratings come back later in
                // CHANGE_STATE_RATING.
                form.nClient.changeState(form.gameID, GS_GAME, form.GameState, winners);


            }
            if (n1 == BOARD_GAME_OVER) {
                form.setWindow(S_GAMERESULT);
            }
        } else if (n == 25) {
            form.GameState = GS_GAME;
            form.newRating = UN_INIT;
            form.offset = 0;
            form.length = 0;
            form.gameID = 0;
            form.can_start = false;
            form.can_invate = false;
            form.oppInvite = form.opponents[n1];
            String str = nForm.app_get_s(Strings.PL_Wait) + "\n" + nForm.app_get_s(Strings.Conn_with) + form.oppInvite + "...";
            CApp.clearText(Strings.IDS_NET_INFO_STRING);
            CApp.strings[Strings.IDS_NET_INFO_STRING] = str;
            form.setWindow(S_WAITINVITE);
            form.nClient.CreateGame(NetClientConst.GAME_WITH_INVITE, form.oppInvite);
        } else if (n == 27) {
            if (form.offset == 0) {
                form.nClient.removeFromGame(form.gameID);
            } else {
                form.nClient.sendGameDate(form.gameID, new byte[0]);
            }
            form.gameID = 0;
            form.can_invate = true;
            form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
            form.setWindow(S_MENU);

        }
    }

    /**
     * Polled by the UI; each call gives stepInGame a chance to write the opening word before the
     * screen id is returned.
     */
    static int getState() {
        if (form != null) {
            form.stepInGame();
        }
        return state;
    }

    /**
     * Closes the client and drops the reference so a later login builds a new one; exceptions from
     * Close are ignored.
     */
    static void closeNet() {
        try {
            if (form.nClient != null) {
                form.nClient.Close();
                form.nClient = null;
            }
        } catch (Exception e) {
        }
    }
    static int[] c_poz = new int[30];
    /**
     * One int per 4-byte word of the server's game data: word 0 is the colour word, later words
     * are moves or the F_RESTART marker. Starts at 512 words and is grown by GAME_DATA.
     */
    int[] GameData = new int[MAX_STECK * 8];
    /**
     * Index of the next word to write; byte position on the server is offset * 4.
     */
    int offset = 0;
    int length = 0;
    /**
     * Seat 0 or 1, found by comparing myName with NamePlayers[1] regardless of case.
     */
    int myNum;
    String[] NamePlayers = new String[2];
    long[] playerRatings = new long[2];
    /**
     * Holds UN_INIT until the CHANGE_STATE_RATING reply, or P_INIT when a finished game is loaded
     * by actInitGame; setWindow(S_GAMERESULT) reads it.
     */
    long newRating;
    boolean comOk = true;
    /**
     * Set to g_prsurrend when a surrender rating arrives while the game screen is open.
     */
    static int board_g_state;
    /**
     * Set by initNewGame and used to choose draw-offer, surrender and restart values and to decide
     * win or loss.
     */
    static boolean board_partner_net;
    byte GameState;
    static boolean need_init_game;
    /**
     * The single instance that every static method works on.
     */
    static nForm form;
    /**
     * Row of this player's own login in the ranking text, or -1 when it is not listed.
     */
    static int c_ind;
    /**
     * Moves sent since the game began or restarted.
     */
    int nhods = 0;
    static final String url_key = "URL";
    static int R_SIZE = 12;
    /**
     * USER_COUNT is the player-list page size; UN_INIT and P_INIT are markers for newRating;
     * g_prsurrend equals S_WAITDRAW, so the GAME_STATE checks against it match the wait-for-draw
     * screen.
     */
    static final int USER_COUNT = 20,
            BLACK_SUREND = 8,
            WHITE_SUREND = 4,
            SUGGEST_DRAW = 1,
            ACCEPT_DRAW = 3,
            F_RESTART = 0xFFFFFFF,
            BOARD_GAME_DRAW = 0,
            BOARD_GAME_WIN = 1,
            BOARD_GAME_OVER = 255,
            BOARD_NEW_GAME = 120,
            GAME_REZULT_RESTART = 512,
            GAME_REZULT_BACK = 1024,
            UN_INIT = 0xFF000001,
            COM_CLOSE_NET = 200,
            C_LEFT = 0,
            C_RIGHT = 1,
            g_prsurrend = 18,
            MAX_STECK = 64,
            P_INIT = 0xFFFFFF;
    /**
     * Game state bytes sent with changeState: GS_GAME is play in progress, GS_SGDRBL and GS_SGDRWT
     * the two draw offers, GS_DRAW a draw, GS_BLWIN and GS_WTWIN the two wins, GS_SRBL and GS_SRWT
     * the two surrenders.
     */
    static final byte GS_GAME = 0,
            GS_SGDRBL = 1,
            GS_SGDRWT = 2,
            GS_DRAW = 3,
            GS_BLWIN = 8,
            GS_SRBL = 9,
            GS_SRWT = 17,
            GS_WTWIN = 16;
    /**
     * Game name sent with Login.
     */
    static final String GAME_STR = "Chess";

    /**
     * Returns null instead of throwing, for example for an index outside CApp.strings.
     */
    static String app_get_s(int idx){
        try{
            return CApp.strings[idx];
        }catch (Exception e) {
            return null;
        }
    }
    /**
     * n is this player's seat. Example: colour word 0 and seat 1 give 1 == 1, so board_partner_net
     * is true; seat 0 gives false. The opponent's name goes to the upper label and this player's
     * to the lower one.
     */
    void initNewGame(int n) {
        board_partner_net = n == (GameData[0] ^ 1);
        CApp.strings[Strings.IDS_NET_NAME_UP] = NamePlayers[n ^ 1];
        CApp.strings[Strings.IDS_NET_NAME_DOWN] = NamePlayers[n];
        need_init_game = true;
        CApp.app.nativePointer(BOARD_NEW_GAME, 0, 0);
    }

    void setCom(boolean b) {
        comOk = b;
    }

    static final String RECORD = "login";

    /**
     * Reads name then password, the order saveRecord writes them; on any failure it returns false
     * and leaves the strings as they were.
     */
    static boolean loadRecord() {
        try {
            FileInputStream fis = MainActivity.activity.openFileInput(RECORD);
            DataInputStream stream = new DataInputStream(fis);
            CApp.strings[Strings.IDS_NET_MYNAME] = stream.readUTF();
            CApp.strings[Strings.IDS_NET_PASSWORD] = stream.readUTF();
            fis.close();
            return true;
        } catch (Exception e) {
            System.out.println("Load error" + e);
            return false;
        }
    }

    /**
     * Builds the whole record in memory first, then writes it to the private file, replacing the
     * previous one.
     */
    boolean saveRecord() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream ostream = new DataOutputStream(stream);
            ostream.writeUTF(myName);
            ostream.writeUTF(phonePass);
            FileOutputStream fos = MainActivity.activity.openFileOutput(RECORD, Activity.MODE_PRIVATE);
            fos.write(stream.toByteArray());
            fos.close();
            return true;
        } catch (Exception e) {
            System.out.println("save error" + e);
            return false;
        }
    }

    /**
     * Synchronized, so replies are parsed one at a time; any read past the end of the data throws
     * and is dropped by the outer catch, ending that reply's handling.
     */
    @Override
    public synchronized void onMessage(Object o) {
        String text = "";
        int i;
        int n;
        int n2;
        long l;
        long l1;
        long l2;
        long l3;
        byte by;
        short s;
        try {
            if (!(o instanceof byte[])) {
                return;
            }
            DataInputStream dINS = new DataInputStream(new ByteArrayInputStream((byte[]) o));
            int type = dINS.read();

            switch (type) {
                // Free-player page: a short page index, then groups each starting with a long id,
                // where -1 ends the list and 0 means a single player instead of a short count.
                // Each player gives a name, a byte, a count byte and that many longs, the first of
                // them the rating.
                case NetClientConst.LIST_AVAILABLE_PLAYERS:
                    if (target == S_CHOICEOPP) {
                        int count = 0;
                        st_spisok = dINS.readShort();
                        if (st_spisok > 0) {
                            // A leading ellipsis line when earlier pages exist.
                            text = "...";
                        }
                        opponents = new String[USER_COUNT];
                        while ((l1 = dINS.readLong()) != -1) {
                            n = 1;
                            if (l1 != 0) {
                                n = dINS.readShort();
                            }
                            while (n-- > 0) {
                                String name = dINS.readUTF();
                                if (name.length() <= 0) {
                                    continue;
                                }
                                opponents[count] = name;
                                if (text.length() > 0) {
                                    text = text + "\n";
                                }
                                // Each row is name, a carriage return and then the rating.
                                text = text + name + '\r';
                                dINS.read();
                                n2 = dINS.read();
                                l3 = dINS.readLong();
                                // Reads the longs after the first. Example: a count of 3 reads 2
                                // more.
                                while (--n2 > 0) {
                                    dINS.readLong();
                                }
                                text = text + l3;
                                ++count;
                            }
                        }
                        // An empty page 0 shows the no-opponents text; an empty later page asks
                        // for the page before it.
                        if (count == 0) {
                            if (st_spisok <= 0) {
                                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                                CApp.strings[Strings.IDS_NET_INFO_STRING] = CApp.strings[Strings.Opp_Empty];
                                setCom(false);
                                state = S_NOGAMES;
                            } else {
                                nClient.getFreeUsers(st_spisok - 1, USER_COUNT);
                            }
                            break;
                        }
                        // A full page may have more players after it, so a trailing ellipsis line
                        // is added.
                        if (count == USER_COUNT) {
                            text = text + "\n...";
                        }
                        setCom(true);
                        CApp.clearText(Strings.IDS_NET_LIST_GET_PLAYERS);
                        CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS] = text;
                        state = S_CHOICEOPP;
                    }
                    break;
                // Connection is up: logs in with the name and password currently in CApp.strings.
                case NetClientConst.START:
                    started = true;
                    myName = app_get_s(Strings.IDS_NET_MYNAME);
                    phonePass = app_get_s(Strings.IDS_NET_PASSWORD);
                    nClient.Login(GAME_STR, myName, phonePass);
                    break;
                case NetClientConst.ERROR_NET:
                    setWindow(NetClientConst.ERROR_NET);
                    break;
                // Login accepted: the trimmed credentials are saved so loadRecord can refill them
                // next time.
                case NetClientConst.CONNECT:
                    myName = myName.trim();
                    phonePass = phonePass.trim();
                    saveRecord();
                    setWindow(S_MENU);
                    break;
                case NetClientConst.ERROR:
                    setWindow(NetClientConst.ERROR);
                    break;
                // Game list: a short count, then per game a long id, a short player count, the
                // names and one byte; this player's own name and empty names are left out.
                case NetClientConst.GAME_LIST:
                    if (target == S_GAMELIST) {
                        n = dINS.readShort();
                        if (n > 0) {
                            gameListID = new long[n];
                            gameListCol = new boolean[n];
                            opponents = new String[n];
                            n2 = 0;
                            for (i = 0; i < n; ++i) {
                                long id = dINS.readLong();
                                int players = dINS.readShort();
                                boolean listed = false;
                                for (int j = 0; j < players; ++j) {
                                    String name = dINS.readUTF();
                                    if (name.toUpperCase().equals(myName.toUpperCase()) || name.length() <= 0) {
                                        continue;
                                    }
                                    if (text.length() > 0) {
                                        text = text + "\n";
                                    }
                                    text = text + name;
                                    opponents[n2] = name;
                                    gameListID[n2] = id;
                                    gameListCol[n2] = (j != 0);
                                    ++n2;
                                    listed = true;
                                }
                                by = dINS.readByte();
                                if (!listed) continue;
                                // Appends a flag to the row. Example: byte 0 with gameListCol true
                                // gives \r0, byte 0 with gameListCol false gives \r1.
                                text = text + ((by == 0 == gameListCol[n2 - 1]) ? "\r0" : "\r1");
                            }
                            if (text.length() > 0) {
                                CApp.strings[Strings.IDS_NET_LIST_GAMES] = text;
                                CApp.clearText(Strings.IDS_NET_LIST_GAMES);
                                setCom(true);
                                state = S_GAMELIST;
                                GameState = GS_GAME;
                            }
                        }
                        // With no rows listed, the no-games text is shown.
                        if (text.length() == 0) {
                            CApp.strings[Strings.IDS_NET_INFO_STRING] = CApp.strings[Strings.NOGAMES];
                            CApp.clearText(Strings.IDS_NET_INFO_STRING);
                            setCom(false);
                            state = S_NOGAMES;
                        }
                    }
                    break;
                // Ranking: a count byte, this player's position byte and an unsigned short base
                // rank, then a name and a rating per row.
                case NetClientConst.LIST_RANKING:
                    if (target == S_LIST_RANKING) {
                        n = dINS.read();
                        n2 = dINS.read();
                        int base = dINS.readShort();
                        // Treats the short as unsigned. Example: -1 becomes 65535.
                        if (base < 0) {
                            base += 65536;
                        }
                        // When the position lies inside the list, an extra row marked with
                        // asterisks is inserted there and reads no entry. Example: count 12,
                        // position 10, base 500 numbers rows 0 to 9 as 1 to 10, row 10 is the
                        // asterisks, rows 11 and 12 are 501 and 502.
                        if (n2 < n) {
                            n++;
                        }
                        String list = "";
                        int myIndex = -1;
                        for (i = 0; i < n; ++i) {
                            if (i == n2) {
                                list = list + "***";
                            } else {
                                String prefix = (i < n2 ? list + (i + 1) : list + (base + i - n2)) + ". ";
                                String login = dINS.readUTF();
                                if (myName.toUpperCase().equals(login.toUpperCase())) {
                                    myIndex = i;
                                }
                                list = prefix + login + "\r" + dINS.readLong();
                            }
                            if (i < n - 1) {
                                list = list + "\n";
                            }
                        }
                        c_ind = myIndex;
                        CApp.clearText(Strings.IDS_NET_LIST_RANKINGS);
                        CApp.strings[Strings.IDS_NET_LIST_RANKINGS] = list;
                        state = S_LIST_RANKING;
                        target = 0;
                    }
                    break;
                // A player joined: game id, seat byte and name; while can_init is set, two bytes
                // and the rating follow and are stored for that seat.
                case NetClientConst.PLAYER_ADD_TO_GAME: {
                    l = dINS.readLong();
                    by = dINS.readByte();
                    String name = dINS.readUTF();
                    if (can_init) {
                        dINS.readByte();
                        dINS.readByte();
                        playerRatings[by] = dINS.readLong();
                        NamePlayers[by] = name;
                        gameID = l;
                        // A second, different name joining while only one player is known makes
                        // the count two.
                        if (l == gameID && !name.toUpperCase().equals(myName.toUpperCase())
                                && numPlayers == 1 && name.length() > 0) {
                            numPlayers = 2;
                            op_ingame = true;
                        }
                        // The init screen is refreshed unless an invitation or the game itself is
                        // on screen.
                        if (can_init && state != S_WAITINVITE && state != S_ASKINVITE && state != S_GAME) {
                            setWindow(S_INITGAME);
                        }
                        break;
                    }
                    // Outside setup, a join under this player's own name is undone with the same
                    // offset rule used when leaving a game.
                    if (name.toUpperCase().equals(myName.toUpperCase())) {
                        if (offset == 0) {
                            nClient.removeFromGame(l);
                        } else {
                            nClient.sendGameDate(l, new byte[0]);
                        }
                    }

                    break;
                }
                // Full player data for a game: id, a short slot count, then per slot a name and,
                // for non-empty names, two bytes and a count of longs whose first is the rating.
                case 4:
                    l = dINS.readLong();
                    s = dINS.readShort();
                    if (can_init) {
                        for (int j = 0; j < s; ++j) {
                            try {
                                NamePlayers[j] = dINS.readUTF();
                                if (NamePlayers[j].length() > 0) {
                                    dINS.readByte();
                                    n2 = dINS.readByte();
                                    playerRatings[j] = dINS.readLong();
                                    for (int k = 1; k < n2; ++k) {
                                        dINS.readLong();
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                        this.gameID = l;
                        numPlayers = s;

                        String second = NamePlayers[1];

                        // An empty name in either slot means only one player is present.
                        if (second == null || second.length() == 0 || NamePlayers[0].length() == 0) {
                            numPlayers = 1;
                        }
                        if (numPlayers == 2) {
                            myNum = myName.toUpperCase().equals(NamePlayers[1].toUpperCase()) ? 1 : 0;
                            op_ingame = true;
                        }
                        // Before play can start, the init screen is refreshed unless an invitation
                        // or the game is showing.
                        if (!can_start && state != S_WAITINVITE && state != S_ASKINVITE && state != S_GAME) {
                            setWindow(S_INITGAME);
                        }
                    }
                    break;
                // Takes the game id from the reply and waits for data again by clearing can_start.
                case 5: {
                    if (can_init) {
                        this.gameID = dINS.readLong();
                        dINS.readLong();

                        this.can_start = false;
                    }
                    break;
                }
                // The opponent of the current game went idle, shown as a message.
                case NetClientConst.DISCONNECT_PLAYER:
                    l = dINS.readLong();
                    dINS.readUTF();
                    if (l == gameID) {
                        setStr(app_get_s(Strings.Idle));
                        setWindow(S_MESSAGE);
                    }
                    // falls through to the game data handling
                case NetClientConst.GAME_DATA: {
                    l = dINS.readLong();
                    short dataOffset = dINS.readShort();
                    short dataLength = dINS.readShort();
                    if (l == gameID && dataOffset >= 0 && dataLength >= 0) {
                        int needed = (dataOffset + dataLength) / 4;
                        if (GameData == null) {
                            GameData = new int[needed];
                        } else if (GameData.length < needed) {
                            int[] grown = new int[needed];
                            System.arraycopy(GameData, 0, grown, 0, GameData.length);
                            GameData = grown;
                        }
                        for (i = 0; i < dataLength / 4; ++i) {
                            GameData[dataOffset / 4 + i] = dINS.readInt();
                        }
                        // offset moves to the end of this chunk, so the next local write continues
                        // after the received words.
                        n = (dataLength + dataOffset) / 4;
                        offset = n;
                        n2 = state;
                        // On ordinary screens, the first chunk at byte 0 marks the game as
                        // startable and refreshes the init screen.
                        if (n2 != S_WAITRESTART && n2 != S_WAITINVITE && n2 != S_ASKINVITE) {
                            if (!can_start && dataOffset == 0) {
                                can_start = true;
                                if (n2 != S_WAITINVITE && n2 != S_ASKINVITE && n2 != S_GAME) {
                                    setWindow(S_INITGAME);
                                }
                            }
                        } else {
                            can_start = true;
                            // Seat 1 waiting for a restart restarts once the last word is the
                            // F_RESTART marker.
                            if (n2 == S_WAITRESTART && myNum == 1 && n > 0 && GameData[n - 1] == F_RESTART) {
                                restartGame();
                            } else if (n == 1 && GameData[0] < 2 && n2 == S_WAITRESTART
                                    || n > 0 && dataOffset == 0 && (n2 == S_WAITINVITE || n2 == S_ASKINVITE && sg_invite)) {
                                nClient.changeState(gameID, GameState, GS_GAME, null);
                                GameState = GS_GAME;
                                newRating = UN_INIT;
                                i = myName.toUpperCase().equals(NamePlayers[1].toUpperCase()) ? 1 : 0;
                                myNum = i;
                                nhods = 0;
                                initNewGame(i);
                                state = S_GAME;
                            }
                        }
                    }
                    break;
                }
                // User stats: name, two bytes, then rating, games played, won and lost. Draws are
                // played minus lost minus won; example 10 played, 4 won, 3 lost gives 3.
                case NetClientConst.USER_INFO:
                    if (target == S_USINFO) {
                        String name = dINS.readUTF();
                        dINS.readByte();
                        dINS.readByte();
                        l = dINS.readLong();
                        l1 = dINS.readLong();
                        l2 = dINS.readLong();
                        l3 = dINS.readLong();
                        String stats = name + "\n" + nForm.app_get_s(Strings.Rating) + " " + l + "\n" + nForm.app_get_s(Strings.Play_Games) + l1 + "\n" + nForm.app_get_s(Strings.Win_Games) + l2 + "\n" + nForm.app_get_s(Strings.Lose_Games) + l3 + "\n" + nForm.app_get_s(Strings.Draw_Games) + (l1 - l3 - l2);
                        CApp.clearText(Strings.IDS_NET_STATISTIC_STRING);
                        CApp.strings[Strings.IDS_NET_STATISTIC_STRING] = stats;
                        state = S_USINFO;
                    }
                    break;
                // New state byte for the current game, stored in GameState before it is checked.
                case NetClientConst.GAME_STATE:
                    long id = dINS.readLong();
                    if (id == gameID) {
                        byte draw = dINS.readByte();
                        GameState = draw;
                        // True when the offer came from the other side, that is the pairing
                        // opposite to the value netAction(8, 0) sends for this side.
                        boolean res_draw = board_partner_net && draw == GS_SGDRWT || !board_partner_net && draw == GS_SGDRBL;
                        if (res_draw) {
                            // If this side is already waiting on its own draw offer, the crossing
                            // offer is answered straight away with ACCEPT_DRAW and both winners
                            // set to 1; otherwise this player is asked, unless an invitation is on
                            // screen.
                            if (state == g_prsurrend) nClient.changeState(gameID, draw, ACCEPT_DRAW, new byte[]{1, 1});
                            else {
                                if(state != S_ASKINVITE) {
                                    setWindow(S_ASKDRAW);
                                }
                            }
                            break;
                        }
                        // A return to play while waiting on a draw offer means the offer was
                        // refused.
                        if (draw == GS_GAME && state == g_prsurrend) {
                            setWindow(S_REFUSEDRAW);
                        }
                        if (GameState == GS_DRAW) {
                            setWindow(S_GAMERESULT);
                        }
                    }
                    break;
                // A player left the current game; what follows depends on the open screen.
                case NetClientConst.DEL_FROM_GAME:
                    l = dINS.readLong();
                    dINS.readUTF();
                    if (l == gameID) {
                        op_ingame = false;
                        // During setup or a restart wait, the game is left, gameID is cleared and
                        // this player becomes available again.
                        if (state == S_INITGAME || state == S_WAITRESTART) {
                            if (state == S_INITGAME) {
                                setStr(app_get_s(Strings.PARTNER_OUT));
                                setCom(false);
                                CApp.clearText(Strings.IDS_NET_INIT_GAME);
                                CApp.strings[Strings.IDS_NET_INIT_GAME] = body;
                            } else {
                                setWindow(S_PREFUSE);
                            }
                            nClient.removeFromGame(gameID);
                            gameID = 0;
                            can_invate = true;
                            nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                        }
                        // During an invitation the game is dropped and the declined text is shown;
                        // state is set directly, so p_state keeps the screen from before.
                        if (state == S_WAITINVITE || state == S_ASKINVITE) {
                            setStr(oppInvite + " " + app_get_s(Strings.Decline_inv));
                            nClient.removeFromGame(gameID);
                            gameID = 0;
                            setCom(false);
                            if (state == S_WAITINVITE) {
                                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                                state = S_REFUSEINVITE;
                            }
                            if (state == S_ASKINVITE) {
                                CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] = body;
                                CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                                state = S_REFUSEINVITE;
                            }
                        }
                        // Redrawing the result screen drops the restart question, since op_ingame
                        // is now false.
                        if (state == S_GAMERESULT) {
                            setWindow(S_GAMERESULT);
                        }
                        if (state == S_GAME) {
                            setStr(app_get_s(Strings.Idle));
                            setWindow(S_MESSAGE);
                        }
                    }
                    break;
                // Only the game id is read; nothing else changes.
                case NetClientConst.GAME_NOT_EXIST:
                    dINS.readLong();
                    break;
                // An invitation is shown when invitations are open, or when this side is waiting
                // on an invitation to the same player, so two crossing invitations meet in one
                // game; any other invitation is declined.
                case NetClientConst.INVITED_PLAYER_TO_GAME: {
                    l = dINS.readLong();
                    String inviter = dINS.readUTF();
                    if (can_invate || (state == S_WAITINVITE &&
                            inviter != null && inviter.toUpperCase().equals(oppInvite.toUpperCase()))) {
                        setCom(true);
                        sg_invite = false;
                        offset = 0;
                        can_invate = false;
                        oppInvite = inviter;
                        dINS.readByte(); // color
                        dINS.readByte();
                        long rat = dINS.readLong(); // rating
                        setStr(oppInvite + " (" + app_get_s(Strings.Rating) + " " + rat + ") " + app_get_s(Strings.Invite_you));
                        CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] = body;
                        CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                        gameID = l;
                        can_start = false;
                        setWindow(S_ASKINVITE);
                    } else {
                        nClient.removeFromGame(l);
                    }
                    break;
                }
                // The invited player is busy; shown only while this side is still waiting.
                case NetClientConst.NOT_AVAILABLE_INVITE:
                    if (state == S_WAITINVITE) {
                        setStr(oppInvite + " " + app_get_s(Strings.Opp_Busy));
                        CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                        CApp.clearText(Strings.IDS_NET_INFO_STRING);
                        state = S_REFUSEINVITE;
                        gameID = 0;
                    }
                    break;
                // A short of 2 or less shows the idle text instead of reading a message string;
                // nothing is shown while an invitation is being asked.
                case NetClientConst.GET_GAME_MESSAGE:
                    if (dINS.readLong() == this.gameID) {
                        if (state != S_ASKINVITE) {
                            setStr((dINS.readShort() <= 2) ? app_get_s(Strings.Idle) : dINS.readUTF());
                            setWindow(S_MESSAGE);
                        }
                    }
                    break;
                // Ratings after a result: per slot a name, a byte, a count byte, that many longs
                // whose first is the new rating, then one more long holding the change.
                case NetClientConst.CHANGE_STATE_RATING:
                    if (dINS.readLong() == this.gameID) {
                        s = dINS.readShort();
                        i = 0;
                        while (i < s) {
                            try {
                                String login = dINS.readUTF();
                                if (login.length() > 0) {
                                    dINS.readByte();
                                    n2 = dINS.readByte();
                                    l1 = dINS.readLong();
                                    for (int k = 1; k < n2; ++k) {
                                        dINS.readLong();
                                    }
                                    l2 = dINS.readLong();
                                    // For this player the old rating is new minus change. Example:
                                    // new 1510 and change 10 give 1500.
                                    if (i == this.myNum) {
                                        this.newRating = l1;
                                        this.playerRatings[this.myNum] = l1 - l2;
                                    } else {
                                        this.playerRatings[i] = l1;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            ++i;
                        }

                        // A draw result is shown only from the draw or result screens.
                        if (GameState == GS_DRAW) {
                            if ((state == S_WAITDRAW) || (state == S_ASKDRAW) || (state == S_GAMERESULT))
                                setWindow(S_GAMERESULT);
                            break;
                        }

                        if (state == S_GAMERESULT)
                            setWindow(S_GAMERESULT);
                        // After a surrender the result is shown, and board_g_state is set if the
                        // game screen was open.
                        if (GameState == GS_SRBL || GameState == GS_SRWT) {
                            if(state == S_GAME)board_g_state = g_prsurrend;
                            setWindow(S_GAMERESULT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Prepares the chosen screen, then records the old screen and switches. target is reset to -1
     * first, so stale list replies are dropped unless the case sets target again.
     */
    void setWindow(int n) {
        target = -1;
        switch (n) {
            case (S_MENU):
                can_invate = true;
                can_init = false;
                nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                break;
            case NetClientConst.ERROR_NET:
                // A network error sets the connection-error text unless the error screen is
                // already up, then continues into the error case to show it.
                if (state != NetClientConst.ERROR) {
                    setStr(app_get_s(Strings.ConnectingError));
                }
                // falls through
            case NetClientConst.ERROR:
                title = "";
                if (n == NetClientConst.ERROR) {
                    // A login or create-user screen after START shows the login-error text; any
                    // other case shows the connection error.
                    setStr(app_get_s((p_state == S_LOGIN || p_state == S_CRUSR) && started ? Strings.ERROR_LOGIN_USR : Strings.ConnectingError));
                }
                setCom(true);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
            case (S_WAIT):
                setStr(app_get_s(Strings.Connecting));
                setCom(false);
                break;
            case (S_INITGAME):
                can_init = true;
                if (this.numPlayers == 2) {
                    this.myNum = this.myName.toUpperCase().equals(this.NamePlayers[1].toUpperCase()) ? 1 : 0;
                }
                // Shows the opponent's name and rating once two players are known, otherwise the
                // waiting-for-opponent text.
                this.setStr((this.numPlayers == 2 ? this.NamePlayers[this.myNum ^ 1] +
                        " (" + nForm.app_get_s(Strings.Rating) + " " + this.playerRatings[this.myNum ^ 1] + ") " :
                        nForm.app_get_s(Strings.Wait_Opp)));

                // Play can be chosen only when the opponent is present and game data has started.
                this.setCom((this.numPlayers == 2 && this.can_start));
                CApp.clearText(Strings.IDS_NET_INIT_GAME);
                CApp.strings[Strings.IDS_NET_INIT_GAME] = body;
                break;
            case (S_PREFUSE):
                setStr(app_get_s(Strings.PARTNER_OUT));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(false);
                break;
            // This case and the list cases below both show a connecting text and send the request,
            // setting target so the reply is accepted.
            case (S_USINFO):
                setStr(app_get_s(Strings.Connecting));
                target = S_USINFO;
                nClient.getUserStats();
                setCom(false);
                break;
            case (S_LOGINMENU):
                setCom(true);
                break;
            case (S_NOGAMES): {
                setStr(app_get_s(Strings.NOGAMES));
                setCom(false);
                break;
            }
            case (S_GAMELIST):
                setStr(nForm.app_get_s(Strings.Connecting));
                GameState = GS_GAME;
                target = S_GAMELIST;
                nClient.getGameList();
                setCom(false);
                break;
            case (S_LIST_RANKING):
                setStr(nForm.app_get_s(Strings.Connecting));
                target = S_LIST_RANKING;
                nClient.getRanking(R_SIZE);
                setCom(false);
                break;
            case (S_FRIEND_FORM):
            case (S_MSGBOX):
                setCom(true);
                break;
            case (S_MESSAGE): {
                // The earlier title is saved only on entering the message screen, so a second
                // message does not overwrite it.
                if (state != S_MESSAGE) {
                    ptitle = title;
                }
                title = app_get_s(Strings.Message);
                setCom(false);
                CApp.clearText(Strings.IDS_NET_GET_MESSAGE_TEXT);
                CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT] = body;
                break;
            }
            case (S_WAITDRAW):
            case (S_WAITRESTART):
                title = app_get_s((n == S_WAITDRAW) ? Strings.DRAW : Strings.Restart);
                setStr(title + "\n" + app_get_s(Strings.PL_Wait));
                setCom(false);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
            case (S_ASKDRAW):
                title = app_get_s(Strings.DRAW);
                setStr(app_get_s(Strings.SG_Draw));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(true);
                break;
            case (S_REFUSEDRAW):
                title = app_get_s(Strings.DRAW);
                setStr(app_get_s(Strings.RF_Draw));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(false);
                break;
            case (S_GAMERESULT):
                // Restart is offered only while the opponent is still in the game.
                can_init = op_ingame;
                // Win when the result is in the GS_BLWIN/GS_SRWT pair exactly when
                // board_partner_net is true. Example: board_partner_net false with GS_WTWIN
                // compares false with false, so YOU_WIN; with GS_BLWIN it is YOU_LOOSE.
                title = app_get_s(((GameState == GS_DRAW) ? Strings.DRAW :
                        ((((GameState == GS_BLWIN) || (GameState == GS_SRWT)) == board_partner_net) ? Strings.YOU_WIN : Strings.YOU_LOOSE)));
                // Until the rating reply arrives only a wait text shows; P_INIT shows just the
                // current rating, otherwise old and new.
                if (newRating == UN_INIT) {
                    setStr(app_get_s(Strings.PL_Wait));
                    setCom(false);
                } else {
                    setStr(title + '\n' +
                            ((newRating == P_INIT) ?
                                nForm.app_get_s(Strings.NEW_RATING) + playerRatings[myNum] :
                                nForm.app_get_s(Strings.OLD_RATING) + playerRatings[myNum]
                                    + "\n" + nForm.app_get_s(Strings.NEW_RATING) + newRating) +
                                (op_ingame ? "\n" + nForm.app_get_s(Strings.Restart) + "?" : ""));
                    setCom(op_ingame);
                }
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
            // Asks again for the page index kept from the last reply.
            case(S_CHOICEOPP) :
                setStr(app_get_s(Strings.Opp_Recive));
                target = S_CHOICEOPP;
                nClient.getFreeUsers(st_spisok, USER_COUNT);
                setCom(false);
                break;
            case (S_WAITINVITE) :
                can_init = true;
                title = app_get_s(Strings.Invite);
                setCom(false);
                break;
            case (S_ASKINVITE) :
                can_init = true;
                title = app_get_s(Strings.Challenge);
                setCom(true);
                break;
            case (S_MSGSENDED) :
                setStr(app_get_s(Strings.IDS_MSG_Sended));
                setCom(true);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
            default:
                break;
        }
        // Message, wait and error screens are not recorded as p_state, so going back skips over
        // them.
        if (state != S_MESSAGE && state != S_WAIT && state != NetClientConst.ERROR &&
                state != NetClientConst.ERROR_NET) p_state = state;
        state = n;
    }

    /**
     * Clears the server data and writes the flipped colour word at word 0, so the sides swap.
     * Example: colour word 0 writes 1, which the GAME_DATA case then uses to start play.
     */
    void restartGame() {
        int colours = this.GameData[0];
        nClient.ClearData(this.gameID);
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);
            dos.writeInt(colours ^ 1);
            nClient.setData(this.gameID, 0, bo.toByteArray(), 0, 4, (byte) (colours ^ 1));
            this.offset = 0;
            nhods = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Opens the client with this instance as the listener; if construction throws, the
     * network-error screen is shown.
     */
    synchronized void nstart() {
        try {
            nClient = new NetClient(url_key, this);
        } catch (Exception ex) {
            setWindow(NetClientConst.ERROR_NET);
        }
    }

    void setStr(String str) {
        body = str;
    }

    /**
     * Enters the game: marks this player unavailable and finds the seat. With no data yet, seat 0
     * writes colour word 0 at word 0. The screen then follows the loaded GameState: play, a result
     * with newRating P_INIT, or a pending draw offer that is waited on if it came from this side
     * and asked otherwise.
     */
    void actInitGame() {
        this.can_invate = false;
        nClient.setAvailable(NetClientConst.AVALIBALE_STATE_NONE);
        this.can_start = true;
        this.op_ingame = true;
        this.myNum = this.myName.toUpperCase().equals(this.NamePlayers[1].toUpperCase()) ? 1 : 0;
        if (this.offset == 0) {
            this.GameData[0] = 0;
            if (this.myNum == 0) {
                try {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(ostream);
                    dos.writeInt(0);
                    nClient.setData(this.gameID, this.offset * 4, ostream.toByteArray(), 0, 4, (byte) 0);
                    ++this.offset;
                }
                catch (Exception exception) {
                }
            }
        }
        nhods = 0;
        this.initNewGame(this.myNum);
        if (GameState == GS_GAME) {
            state = S_GAME;
        } else if (GameState == GS_DRAW || GameState == GS_BLWIN ||
                GameState == GS_WTWIN || GameState == GS_SRBL ||
                GameState == GS_SRWT) {
            this.newRating = P_INIT;
            this.setWindow(S_GAMERESULT);
        } else if (GameState == GS_SGDRBL || GameState == GS_SGDRWT) {
            boolean bl = GameState == GS_SGDRBL;
            this.setWindow(bl == board_partner_net ? S_WAITDRAW : S_ASKDRAW);
        }
    }

    /**
     * Stores the move word locally and on the server at byte offset*4, then advances. Example:
     * offset 3 writes at byte 12 and becomes 4.
     */
    void playerMove(int n) {
        this.GameData[this.offset] = n;
        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(ostream);
            dos.writeInt(n);
            byte[] bl = ostream.toByteArray();
            nClient.setData(this.gameID, this.offset * 4, bl, 0, 4, (byte)(board_partner_net ? 0 : 1));
            ++this.offset;
            ++nhods;
        }
        catch (Exception exception) {
        }
    }

    /**
     * After accepting an invitation, once both players are present and nothing is written, writes
     * colour word 0 at word 0; incrementing offset makes this happen only once.
     */
    void stepInGame() {
            if (state == S_ASKINVITE && sg_invite && can_start && numPlayers == 2 && offset == 0) {
                try {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(ostream);
                    dos.writeInt(0);
                    nClient.setData(this.gameID, this.offset * 4, ostream.toByteArray(), 0, 4, (byte) 0);
                    ++offset;
                } catch (Exception exception) {
                }
            }
    }

}
