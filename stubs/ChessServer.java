// Stand-in for the game's server, not the real one: a small in-memory server that speaks the
// protocol that NetClient sends and nForm reads (every message after a 2-byte big-endian length),
// computing each answer from what the clients send. Start: java stubs/ChessServer.java [port]
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChessServer {
    static final long START_RATING = 1200, STEP = 16;

    static class User {
        String name, pass;
        long rating = START_RATING, games, wins, losses;
        boolean free;
        Conn conn;
    }

    static class Game {
        long id;
        String[] players = {"", ""};
        byte[] data = new byte[0];
        int toMove, state;
        boolean waiting, finished;
    }

    final HashMap<String, User> users = new HashMap<>();
    final List<Game> games = new ArrayList<>();
    long nextId = 1;
    ServerSocket socket;

    public static void main(String[] args) throws IOException {
        ChessServer s = new ChessServer(args.length > 0 ? Integer.parseInt(args[0]) : 1020);
        System.out.println("chess server stand-in on port " + s.socket.getLocalPort());
        s.serve();
    }

    public ChessServer(int port) throws IOException {
        socket = new ServerSocket(port);
    }

    /** Starts serving on a thread of its own; close() stops it. */
    public ChessServer start() {
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
        synchronized (this) {
            for (User u : users.values()) {
                if (u.conn != null) {
                    u.conn.close();
                }
            }
        }
    }

    void serve() {
        try {
            while (true) {
                Conn c = new Conn(socket.accept());
                Thread t = new Thread(c);
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    class Conn implements Runnable {
        final Socket s;
        final DataOutputStream out;
        User user;

        Conn(Socket s) throws IOException {
            this.s = s;
            out = new DataOutputStream(s.getOutputStream());
        }

        void close() {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void send(Msg m) {
            byte[] b = m.bytes.toByteArray();
            synchronized (out) {
                try {
                    out.writeShort(b.length);
                    out.write(b);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    synchronized (ChessServer.this) {
                        handle(this, new DataInputStream(new java.io.ByteArrayInputStream(b)));
                    }
                }
            } catch (IOException e) {
                synchronized (ChessServer.this) {
                    dropped(this);
                }
                close();
            }
        }
    }

    /** A message being written: the first byte, then fields. */
    static class Msg extends DataOutputStream {
        final ByteArrayOutputStream bytes;

        Msg(int type) throws IOException {
            this(new ByteArrayOutputStream());
            write(type);
        }

        private Msg(ByteArrayOutputStream b) {
            super(b);
            bytes = b;
        }
    }

    void handle(Conn c, DataInputStream in) throws IOException {
        int type = in.read();
        User me = c.user;
        if (type == 1) {
            in.readShort();
            String name = in.readUTF().trim(), pass = in.readUTF().trim();
            in.readUTF();
            User u = users.get(name.toUpperCase());
            if (name.isEmpty() || pass.isEmpty() || u != null && !u.pass.equals(pass)) {
                c.send(new Msg(2));
                return;
            }
            if (u == null) {
                u = new User();
                u.name = name;
                u.pass = pass;
                users.put(name.toUpperCase(), u);
            }
            if (u.conn != null && u.conn != c) {
                u.conn.user = null;
                u.conn.close();
            }
            u.conn = c;
            c.user = u;
            c.send(new Msg(1));
            return;
        }
        if (me == null) {
            c.send(new Msg(2));
            return;
        }
        Game g;
        switch (type) {
            case 2:
                int kind = in.read();
                if (kind == 3) {
                    g = null;
                    for (Game w : games) {
                        if (w.waiting && !w.players[0].equalsIgnoreCase(me.name)) {
                            g = w;
                        }
                    }
                    if (g == null) {
                        g = newGame(me.name, "");
                        g.waiting = true;
                        c.send(made(g));
                        c.send(players(g));
                        return;
                    }
                    g.waiting = false;
                    g.players[1] = me.name;
                    c.send(made(g));
                    c.send(players(g));
                    Msg added = new Msg(3);
                    added.writeLong(g.id);
                    added.write(1);
                    player(added, me.name);
                    sendOther(g, me, added);
                    sendAll(g, data(g, new Msg(8)));
                } else if (kind == 6) {
                    User invited = users.get(in.readUTF().toUpperCase());
                    if (invited == null || invited == me || invited.conn == null || !invited.free) {
                        c.send(new Msg(21));
                        return;
                    }
                    g = newGame(me.name, invited.name);
                    c.send(made(g));
                    c.send(players(g));
                    Msg m = new Msg(20);
                    m.writeLong(g.id);
                    m.writeUTF(me.name);
                    m.write(1);
                    m.write(0);
                    m.writeLong(me.rating);
                    invited.conn.send(m);
                } else if (kind == 5 && (g = game(in.readLong())) != null) {
                    c.send(made(g));
                    c.send(players(g));
                    c.send(data(g, new Msg(8)));
                }
                break;
            case 3:
                if ((g = game(in.readLong())) != null) {
                    leave(g, me);
                }
                break;
            case 4:
                if ((g = game(in.readLong())) != null) {
                    int offset = in.readShort(), len = in.readShort();
                    if (g.data.length < offset + len) {
                        g.data = Arrays.copyOf(g.data, offset + len);
                    }
                    in.readFully(g.data, offset, len);
                    g.toMove = in.read();
                    Msg m = new Msg(8);
                    m.writeLong(g.id);
                    m.writeShort(offset);
                    m.writeShort(len);
                    m.write(g.data, offset, len);
                    sendAll(g, m);
                }
                break;
            case 5:
                if ((g = game(in.readLong())) != null) {
                    c.send(data(g, new Msg(8)));
                }
                break;
            case 6:
                if ((g = game(in.readLong())) != null) {
                    byte[] text = new byte[in.readShort()];
                    in.readFully(text);
                    Msg m = new Msg(11);
                    m.writeLong(g.id);
                    m.writeShort(text.length);
                    m.write(text);
                    sendOther(g, me, m);
                }
                break;
            case 7:
                if ((g = game(in.readLong())) != null) {
                    in.read();
                    g.state = in.read();
                    byte[] won = new byte[in.read()];
                    in.readFully(won);
                    Msg m = new Msg(7);
                    m.writeLong(g.id);
                    m.write(g.state);
                    sendOther(g, me, m);
                    if (g.state == 0) {
                        g.finished = false;
                    } else if (g.state == 3 || g.state == 8 || g.state == 16 || g.state == 9 || g.state == 17) {
                        finish(g, won);
                    }
                }
                break;
            case 8:
                if ((g = game(in.readLong())) != null) {
                    c.send(players(g));
                }
                break;
            case 9: {
                List<Game> mine = new ArrayList<>();
                for (Game x : games) {
                    if (in(x, me.name) >= 0 && !x.waiting) {
                        mine.add(x);
                    }
                }
                Msg m = new Msg(15);
                m.writeShort(mine.size());
                for (Game x : mine) {
                    m.writeLong(x.id);
                    m.writeShort(2);
                    m.writeUTF(x.players[0]);
                    m.writeUTF(x.players[1]);
                    m.write(x.toMove);
                }
                c.send(m);
                break;
            }
            case 10:
                if ((g = game(in.readLong())) != null) {
                    c.send(players(g));
                    c.send(data(g, new Msg(8)));
                }
                break;
            case 11:
                if ((g = game(in.readLong())) != null) {
                    g.data = new byte[0];
                }
                break;
            case 12: {
                Msg m = new Msg(6);
                m.writeUTF(me.name);
                m.write(0);
                m.write(1);
                m.writeLong(me.rating);
                m.writeLong(me.games);
                m.writeLong(me.wins);
                m.writeLong(me.losses);
                c.send(m);
                break;
            }
            case 13:
                c.send(rankings(me, in.read()));
                break;
            case 16: {
                int page = in.readShort(), count = in.readShort();
                List<User> free = new ArrayList<>();
                for (User u : users.values()) {
                    if (u != me && u.free && u.conn != null) {
                        free.add(u);
                    }
                }
                free.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
                List<User> shown = free.subList(Math.min(free.size(), page * count), Math.min(free.size(), (page + 1) * count));
                Msg m = new Msg(18);
                m.writeShort(page);
                if (!shown.isEmpty()) {
                    m.writeLong(1);
                    m.writeShort(shown.size());
                    for (User u : shown) {
                        player(m, u.name);
                    }
                }
                m.writeLong(-1);
                c.send(m);
                break;
            }
            case 17:
                me.free = in.read() != 0;
                break;
            default:
                break;
        }
    }

    Game newGame(String first, String second) {
        Game g = new Game();
        g.id = nextId++;
        g.players[0] = first;
        g.players[1] = second;
        games.add(g);
        return g;
    }

    Game game(long id) {
        for (Game g : games) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    static int in(Game g, String name) {
        return g.players[0].equalsIgnoreCase(name) ? 0 : g.players[1].equalsIgnoreCase(name) ? 1 : -1;
    }

    Msg made(Game g) throws IOException {
        Msg m = new Msg(5);
        m.writeLong(g.id);
        m.writeLong(0);
        return m;
    }

    /** The name of a player, then its figures as nForm reads them: byte, count k, rating. */
    void player(Msg m, String name) throws IOException {
        m.writeUTF(name);
        if (!name.isEmpty()) {
            m.write(0);
            m.write(1);
            m.writeLong(users.get(name.toUpperCase()).rating);
        }
    }

    Msg players(Game g) throws IOException {
        Msg m = new Msg(4);
        m.writeLong(g.id);
        m.writeShort(2);
        player(m, g.players[0]);
        player(m, g.players[1]);
        return m;
    }

    /** The fields of 8, after what m holds: the whole data of the game. */
    Msg data(Game g, Msg m) throws IOException {
        m.writeLong(g.id);
        m.writeShort(0);
        m.writeShort(g.data.length);
        m.write(g.data);
        return m;
    }

    void sendAll(Game g, Msg m) {
        for (String p : g.players) {
            User u = users.get(p.toUpperCase());
            if (u != null && u.conn != null) {
                u.conn.send(m);
            }
        }
    }

    void sendOther(Game g, User me, Msg m) {
        int slot = in(g, me.name);
        if (slot >= 0) {
            User u = users.get(g.players[slot ^ 1].toUpperCase());
            if (u != null && u.conn != null) {
                u.conn.send(m);
            }
        }
    }

    void leave(Game g, User me) throws IOException {
        int slot = in(g, me.name);
        if (slot < 0) {
            return;
        }
        Msg m = new Msg(9);
        m.writeLong(g.id);
        m.writeUTF(me.name);
        sendOther(g, me, m);
        g.players[slot] = "";
        if (g.players[slot ^ 1].isEmpty()) {
            games.remove(g);
        }
    }

    /** A final state: each player's figures change once, by a fixed step; 12 goes to both. */
    void finish(Game g, byte[] won) throws IOException {
        if (g.finished || won.length < 2) {
            return;
        }
        g.finished = true;
        long[] change = new long[2];
        for (int i = 0; i < 2; i++) {
            User u = users.get(g.players[i].toUpperCase());
            if (u == null) {
                continue;
            }
            u.games++;
            if (won[i] != won[i ^ 1]) {
                change[i] = won[i] != 0 ? STEP : -STEP;
                u.rating += change[i];
                if (won[i] != 0) {
                    u.wins++;
                } else {
                    u.losses++;
                }
            }
        }
        Msg m = new Msg(12);
        m.writeLong(g.id);
        m.writeShort(2);
        for (int i = 0; i < 2; i++) {
            player(m, g.players[i]);
            if (!g.players[i].isEmpty()) {
                m.writeLong(change[i]);
            }
        }
        sendAll(g, m);
    }

    /**
     * The best players by rating; an asking user below them gets the top half, then the lines
     * around its own place.
     */
    Msg rankings(User me, int count) throws IOException {
        List<User> all = new ArrayList<>(users.values());
        all.sort((a, b) -> Long.compare(b.rating, a.rating));
        int mine = all.indexOf(me), n = Math.min(count, all.size()), split = n, from = n;
        if (mine >= count) {
            split = count / 2;
            from = Math.max(split, Math.min(mine - 2, all.size() - (count - split)));
        }
        Msg m = new Msg(16);
        m.write(n);
        m.write(split);
        m.writeShort(from);
        for (int i = 0; i < n; i++) {
            User u = all.get(i < split ? i : from + i - split);
            m.writeUTF(u.name);
            m.writeLong(u.rating);
        }
        return m;
    }

    /** A dropped connection: 14 to the other player of each of its games. */
    void dropped(Conn c) {
        User u = c.user;
        if (u == null) {
            return;
        }
        u.conn = null;
        u.free = false;
        try {
            for (Game g : new ArrayList<>(games)) {
                if (in(g, u.name) >= 0 && g.waiting) {
                    games.remove(g);
                } else if (in(g, u.name) >= 0) {
                    Msg m = new Msg(14);
                    m.writeLong(g.id);
                    m.writeUTF(u.name);
                    sendOther(g, u, data(g, m));
                }
            }
        } catch (IOException e) {
            // nothing more to tell
        }
    }
}
