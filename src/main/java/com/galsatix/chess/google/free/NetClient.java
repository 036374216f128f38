/*
 * TCP client for the game server. The constructor starts a thread that connects to the host in
 * url_key on port 1020 and delivers a one-byte START message to the parent. The thread then loops,
 * reading frames and passing each body to parent.onMessage, so every callback runs on that thread.
 * Each request method builds a body with DataOutputStream: a command byte from NetClientConst,
 * then big-endian fields. It hands the body to send, which adds a two-byte length prefix. A failed
 * connect or read delivers a one-byte ERROR_NET message and closes the connection. A request made
 * while out is still null makes send return false.
 */
package com.galsatix.chess.google.free;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetClient implements Runnable {
    String url_key = "server.chessnet.example";
    String Url; 
    Socket con;
    DataInputStream in;
    OutputStream out;
    NetClientInterface parent;
    
    /**
     * The thread starts at once, so parent may receive START before this constructor returns.
     */
    public NetClient(String Url, NetClientInterface parent) 
    {
        this.Url = Url;
        this.parent = parent;
        Thread t = new Thread(this);
        t.start();
    }

    public void Close() {
        try {
            // The parent is dropped first, so the reader thread does not report ERROR_NET when its
            // blocked read fails on a deliberate close. Its catch then calls Close again, which
            // finds con null and does nothing.
            if(parent!=null) parent = null;
            if (con != null) {
                con.close();
                con = null;
                if (out != null) {
                    out.close();
                    out = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
            }

        } catch (Exception e) {
            System.out.println("Close " + e);
                        e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            
            // Blocks until connected; an unknown host or a refused connection goes to the catch
            // below.
            con = new Socket(url_key, 1020);
            
            in = new DataInputStream(con.getInputStream());
            out = con.getOutputStream();
            
            // START is made locally, not read from the socket, to tell the parent the connection
            // is up.
            byte[] msg = new byte[1];msg[0] = NetClientConst.START;
            parent.onMessage(msg);
            
            // each message is prefixed with its length as a short
            while (con != null) {
                // readShort reads a signed big-endian 16-bit length, and readFully blocks until
                // the whole body has arrived. A negative length makes the allocation throw, and
                // end of stream throws EOFException; either one ends the loop through the catch.
                int len = in.readShort();
                byte [] buf = new byte[len];
                in.readFully(buf);
                parent.onMessage(buf);
            }
            
        } catch (Exception e) {
            if(parent!=null) parent.onMessage(new byte[]{NetClientConst.ERROR_NET});
            System.out.println("Run " + e);
                    e.printStackTrace();
            Close();
        }
    }

    /**
     * The frame is the body length as two bytes, high byte first, then the body; a 300-byte body
     * starts with 0x01 0x2C. Bodies must be shorter than 65536 bytes to be framed correctly.
     */
    public boolean send(byte[] data) {
        
        try {
            out.write(data.length >> 8 & 0xFF);
            out.write(data.length & 0xFF);
            out.write(data);
            return true;

        } catch (Exception e) {
            System.out.println("Send " + e);
                    e.printStackTrace();
        }
        return false;
    }

    /**
     * The body is LOGIN_USER, SERVER_VERSION as a short, then user, pass and game as writeUTF
     * strings (a two-byte length plus modified UTF-8), in that order rather than the parameter
     * order. A null string throws, and nothing is sent.
     */
    public void Login(String game, String user, String pass) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            dout.write(NetClientConst.LOGIN_USER);
            dout.writeShort(NetClientConst.SERVER_VERSION);
            dout.writeUTF(user);
            dout.writeUTF(pass);
            dout.writeUTF(game);

            send(bout.toByteArray());

        } catch (Exception e) {
            System.out.println("Login " + e);
                    e.printStackTrace();
        }
    }
    
    /**
     * GAME_RELOAD goes in the game-type position, followed by the eight-byte id.
     */
    public void CreateBotGame(long id) 
    {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

                dout.write(NetClientConst.CREATE_GAME);
                dout.write(NetClientConst.GAME_RELOAD);
				dout.writeLong(id);

			send(bout.toByteArray());
                        
        }
	catch (Throwable e) {
            System.out.println("Create " + e);
                    e.printStackTrace();
        }
    }

    public void CreateGame(int type, String pass) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

                dout.write(NetClientConst.CREATE_GAME);
                // write keeps only the low 8 bits of type; the password follows only for
                // GAME_FRIEND_PLAYER and GAME_WITH_INVITE.
                dout.write(type);
                if(type == NetClientConst.GAME_FRIEND_PLAYER || type == NetClientConst.GAME_WITH_INVITE){
                    dout.writeUTF(pass);
                }
                
			send(bout.toByteArray());
                        
        } catch (Exception e) {
            System.out.println("Create " + e);
                    e.printStackTrace();
        }
    }

    public void removeFromGame(long player) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.REM_FROM_GAME);
				dout.writeLong(player);
				send(bout.toByteArray());
                        
		} catch (Exception e) {
			System.out.println("Create " + e);
                                 e.printStackTrace();
		}
    }
    
    public void getData(long id) {
		try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.GET_GAME_DATA);
				dout.writeLong(id);
				send(bout.toByteArray());
		} catch (Exception e) {
			System.out.println("Create " + e);
                                 e.printStackTrace();
		}
    }
    
    /**
     * The body is SET_GAME_DATA, long id, short ID, short len, then len bytes of data from offset
     * z, then p as one byte. With len 0 the array is never read, so data may be null; a range
     * outside data throws, and nothing is sent.
     */
    public void setData(long id,int ID,byte[] data, int z, int len , int p) {
		try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.SET_GAME_DATA);
				dout.writeLong(id);
				dout.writeShort(ID);
                                dout.writeShort(len);
                                if(len>0) {
                                    dout.write(data,z,len);
                                }
                                
				dout.write(p);
				send(bout.toByteArray());
		} catch (Exception e) {
			System.out.println("Create " + e);
                                 e.printStackTrace();
		}
    }    
    
    /**
     * data carries its own short length inside the outer frame length that send adds.
     */
    public void sendGameDate(long id,byte[] data) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.write(NetClientConst.SEND_GAME_MESSAGE);
            dout.writeLong(id);
            dout.writeShort(data.length);
            dout.write(data);
            send(bout.toByteArray());
        } catch (Exception e) {
            System.out.println("Create " + e);
                                 e.printStackTrace();
        }
    }    
    
    /**
     * The payload passed to sendGameDate therefore starts with the string's two-byte writeUTF
     * length; failures are dropped without logging.
     */
    public void sendGameMsg(long id,String msg) {
		try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.writeUTF(msg);
                    sendGameDate(id, bout.toByteArray());
		} catch (Exception e) {
		}
    }    
    
    public void getFullData(long id) {
		try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.GAME_GET_FULL);
				dout.writeLong(id);
				send(bout.toByteArray());
		} catch (Exception e) {
			System.out.println("Create " + e);
                                 e.printStackTrace();
		}
    }

    public void getPlayerList(long plid) {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.GET_PLAYER_LIST);
                                dout.writeLong(plid);
				send(bout.toByteArray());
			} catch (Exception e) {
				System.out.println("Create " + e);
                                     e.printStackTrace();
			}
    }  
    
    /**
     * state, rating and the data length each go out as one byte, so only values 0-255 arrive
     * unchanged; null data is sent as length 0 with no bytes.
     */
    public void changeState(long plid,int state,int rating,byte[] data) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);

				dout.write(NetClientConst.GAME_CHANGE_STATE);
                                dout.writeLong(plid);
				dout.write(state);
				dout.write(rating);
                                if(data==null) dout.write(0);
                                else {
                                    dout.write(data.length);
                                    dout.write(data);
                                }
                                                                
				send(bout.toByteArray());
			} catch (Exception e) {
				System.out.println("Create " + e);
                                     e.printStackTrace();
			}
    }  
    
    public void getGameList() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.write(NetClientConst.GET_GAME_LIST);					
            send(bout.toByteArray());
            } catch (Exception e) {
                System.out.println("Create " + e);
                                     e.printStackTrace();
            }
    }        
    
    public void getUserStats() {
		try {
                    // The body holds only the command byte and is built without a stream.
                    send(new byte[]{NetClientConst.GET_USER_INFO});
		} catch (Exception e) {
			System.out.println("Create " + e);
                                 e.printStackTrace();
		}
    }    
    
    public void ClearData(long userID) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.write(NetClientConst.CLEAR_GAME_DATA);
                    dout.writeLong(userID);
					send(bout.toByteArray());
		} catch (Exception e) {
					System.out.println("Create " + e);
                                            e.printStackTrace();
		}
    }    
    
        public void getRanking(int type){
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.write(NetClientConst.GET_RANKING);
					dout.write(type);
					send(bout.toByteArray());
		} catch (Exception e) {
					System.out.println("Create " + e);
                                            e.printStackTrace();
		}
        }
        
        /**
         * The frame has the same shape as getRanking, but errors are ignored without logging.
         */
        public void setAvailable(int type){
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.write(NetClientConst.SET_AVALIBALE_STATE);
					dout.write(type);
					send(bout.toByteArray());
		} catch (Throwable e) {
		}
        }        
        
        /**
         * Page number and count are sent as shorts after the command byte.
         */
        public void getFreeUsers(int pg,int count){
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.write(NetClientConst.GET_AVAILABLE_PLAYERS);
					dout.writeShort(pg);
                                        dout.writeShort(count);
					send(bout.toByteArray());
		} catch (Throwable e) {
		}
        }            
}
