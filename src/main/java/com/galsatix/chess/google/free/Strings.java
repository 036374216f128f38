/*
 * Named integer indexes of text entries, so that code can refer to a message by constant instead
 * of by number. The values are declared out of numeric order and leave gaps, so declaration order
 * says nothing about a range of entries. Some runs are consecutive: the piece names go from 82 to
 * 86, the statistics labels from 137 to 141, and the network list and message texts from 145 to
 * 150.
 */
package com.galsatix.chess.google.free;

class Strings
{
    static final int IDS_HELP_RULES_TEXT = 54;

    /**
     * Pieces are numbered Knight 82, Bishop 83, Rook 84, Quin 85 and King 86, and the constants
     * CHBIT, CHSHAX and CHMAT follow at 87 to 89.
     */
    static final int King = 86;

    static final int Psurrend = 115;
    static final int Surrender = 131;

    static final int NOGAMES = 136;

    static final int IDS_NET_OPPONENT_NAME = 143;

    /**
     * The connection and login texts fill 118 to 124, with ConnectingError at 120 and LOGIN at
     * 121, up to PASSWORD at 124.
     */
    static final int Connecting = 119;
    static final int Conn_with = 106;
    static final int CREATE_USER = 122;
    static final int Opp_Busy = 114;
    static final int Challenge = 110;
    static final int IDS_NET_INFO_STRING = 154;

    /**
     * This is the highest network index, after IDS_NET_INIT_GAME 160, IDS_NET_NAME_UP 161 and
     * IDS_NET_NAME_DOWN 162.
     */
    static final int IDS_MSG_Sended = 163;

    static final int SG_Draw = 156;
    static final int OLD_RATING = 152;
    static final int LOGIN = 121;

    static final int IDS_NET_SET_MESSAGE_TEXT = 147;

    static final int MAIN_STATS = 129;

    static final int NEW_RATING = 153;

    static final int IDS_NET_GET_MESSAGE_TEXT = 146;


    static final int Decline = 109;

    static final int PARTNER_OUT = 117;

    static final int IDS_NET_NAME_DOWN = 162;

    static final int MAIN_ANY_OPPONENT = 125;

    static final int IDS_HELP_PUZZLES = 169;

    static final int Draw_Games = 141;

    static final int Invite_you = 108;

    static final int YOU_WIN = 57;

    static final int MAIN_CHOOSE_OPPONENT = 126;
    static final int CHSHAX = 88;

    static final int Wait_Opp = 107;

    static final int Idle = 113;
    static final int YOU_LOOSE = 158;

    static final int USERLOGIN = 123;

    static final int Exit_Game = 135;

    static final int IDS_NET_LIST_GET_PLAYERS = 149;
    static final int IDS_NET_LIST_RANKINGS = 145;
    static final int IDS_NET_LIST_GAMES = 148;
    static final int RF_Draw = 116;

    static final int MAIN_SAVED_GAMES = 127;

    static final int Lose_Games = 140;

    static final int IDS_HELP_NET = 168;

    static final int IDS_NET_STRING_INVITE_TEXT = 150;

    static final int MAIN_RANKINGS = 128;
    static final int IDS_NET_PASSWORD = 144;

    static final int DRAW = 130;

    static final int Knight = 82;

    static final int Rook = 84;

    static final int CHMAT = 89;

    /**
     * The statistics labels run in order: Rating 137, Play_Games 138, Win_Games 139, Lose_Games
     * 140 and Draw_Games 141.
     */
    static final int Play_Games = 138;

    static final int Invite = 111;

    static final int CHBIT = 87;

    static final int ConnectingError = 120;

    static final int Bishop = 83;
    /**
     * This is the lowest index here, far below the other entries, which start at 54.
     */
    static final int Restart = 13;
    static final int IDS_NET_INIT_GAME = 160;

    static final int IDS_NET_NAME_UP = 161;

    static final int Rating = 137;
    static final int Win_Games = 139;

    static final int ERROR_LOGIN_USR = 118;

    static final int Decline_inv = 112;

    /**
     * The opponent-state texts run from Opp_Empty 104 through Opp_Recive 105, Conn_with 106 and
     * Wait_Opp 107.
     */
    static final int Opp_Empty = 104;
    static final int Options = 134;

    static final int IDS_NET_MYNAME = 142;
    static final int PASSWORD = 124;

    static final int Opp_Recive = 105;
    static final int IDS_NET_STATISTIC_STRING = 159;

    static final int PL_Wait = 155;

    static final int Quin = 85;
    static final int Instructions = 133;
    static final int Message = 132;
};
