/*
 * Integer codes for the socket protocol used by NetClient: command bytes that start request
 * bodies, message and reply codes, close reasons, game-creation types, login kinds, user-info
 * fields and availability states. Many values repeat across groups, for example LOGIN_USER,
 * CONNECT and SERVER_VERSION are all 1. A code therefore only has meaning together with the
 * message and the position it appears in.
 */
package com.galsatix.chess.google.free;

public interface NetClientConst 
{
    /**
     * NetClient builds one-byte messages from these two itself: START after connecting and
     * ERROR_NET when the connection fails.
     */
    public static final int START                   = 64;
    public static final int ERROR_NET               = 127;
    
    public static final int LOGIN_USER              = 1;
    public static final int CONNECT                 = 1;
    public static final int ERROR                   = 2;
    
    public static final int CLOSE_CONECTION			= 2;
    public static final int CREATE_GAME				= 2;
    public static final int SERVER_VERSION			= 1;
    
    public static final int CONNECTION_SOCKET		= 0;
    public static final int HTTP_CONNECTION			= 3;
    public static final int HTTP_TEXT_CONNECTION	= 5;
    public static final int SOCKET_SINH_CONNECTION	= 2;
	
	public static final int HTTP_TIMEOUT			= (5*1000);
	public static final int SINH_TIMEOUT			= 1000;
	public static final int SOCKET_CLOSE_THREAD		= 4;
	public static final int CONNECTION_SOCKET_FLUSH_NOT = 1;

	/**
	 * Command bytes for removeFromGame, setData, getData and getPlayerList.
	 */
	public static final int REM_FROM_GAME			= 3;
	public static final int SET_GAME_DATA			= 4;
	public static final int GET_GAME_DATA			= 5;
	public static final int GET_PLAYER_LIST			= 8;
    
    public static final int CLOSE_CONECTION_UNDEF_ERROR = 0;
    public static final int CLOSE_CONECTION_BAD_LOGIN 	= 1;	
    public static final int CLOSE_CONECTION_GAME_NOT_EXIST = 2;
    public static final int CLOSE_CONECTION_BAD_LOGIN_PASSWORD = 3;	
    public static final int CLOSE_CONECTION_EMPTY_PASSWORD = 4;
    public static final int CLOSE_CONECTION_PLAYER_RECONNECT = 5;
    public static final int CLOSE_CONECTION_BY_SERVER	= 6;

    
    
    // для создания игры
    public static final int GAME_BAD_PLAYER    		= 0;
    /**
     * Game types written after CREATE_GAME; CreateGame adds a password only for GAME_FRIEND_PLAYER
     * and GAME_WITH_INVITE.
     */
    public static final int GAME_EQUAL_PLAYER  		= 1;
    public static final int GAME_BEST_PLAYER   		= 2;
    public static final int GAME_ANY_PLAYER	   		= 3;
    public static final int GAME_FRIEND_PLAYER		= 4;
    public static final int GAME_WITH_INVITE		= 6;
    
    /**
     * CreateBotGame sends this in the game-type position, followed by a long id.
     */
    public static final int GAME_RELOAD				= 5;    
    
    public static final int GAME_GET_FULL			= 10;    
    
    public static final int GAME_CHANGE_STATE		= 7;     
    public static final int GAME_DATA				= 8;
    
    public static final int DEL_FROM_GAME			= 9;
    public static final int CHANGE_STATE_RATING		= 12;
    
    public static final int CLEAR_GAME_DATA			= 11;
    
    public static final int PLAYER_ADD_TO_GAME		= 3;   
    
    public static final int SEND_PING				= 15;
    public static final int SET_RANKING				= 14;
    public static final int CONNECT_PLAYER			= 13;
    public static final int DISCONNECT_PLAYER		= 14;
    public static final int LIST_RANKING			= 16;
    public static final int GAME_STATE              = 7;

    
    public static final int USER_INFO				= 6; 
    
    /**
     * SET_AVALIBALE_STATE starts the body written by setAvailable; PING has the same value, 17.
     */
    public static final int SET_AVALIBALE_STATE		= 17;
    public static final int PING					= 17;
    
    public static final int LIST_AVAILABLE_PLAYERS	= 18;
    
    public static final int CHANGE_AVALIBALE_STATE	=19 ;
    public static final int INVITED_PLAYER_TO_GAME	=20 ;
    public static final int NOT_AVAILABLE_INVITE   	=21 ;
    
    /**
     * SEND_GAME_MESSAGE shares the value 6 with USER_INFO and GAME_WITH_INVITE; it is the command
     * byte written by sendGameDate.
     */
    public static final int GET_GAME_MESSAGE    	= 11;
    public static final int SEND_GAME_MESSAGE    	= 6;
    public static final int GET_AVAILABLE_PLAYERS   = 16;
    

    /**
     * Command bytes for getUserStats and getRanking.
     */
    public static final int GET_USER_INFO           = 12;
    public static final int GET_RANKING             = 13;
    
    public static final int GAME_LIST               = 15;
    
    public static final int GAME_NOT_EXIST           = 10;

    // при логине
    public static final int CONNECT_NEW_USER = 0;
    public static final int CONNECT_OLD_USER = 1;
    
    /**
     * The only byte of the body getGameList sends.
     */
    public static final int GET_GAME_LIST			        = 9; 
    
      public static final int USER_INFO_Rating			= 0;
      public static final int USER_INFO_GameFinish		= 1;  
      public static final int USER_INFO_GameWins		= 2;  
      public static final int USER_INFO_GameLose		= 3;
      
          
    public static final int AVALIBALE_STATE_NONE        = 0;
    public static final int AVALIBALE_STATE_ONE	        = 1;
    public static final int AVALIBALE_STATE_ALWAIS	    = 2;
}
