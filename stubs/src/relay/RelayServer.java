package relay;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ParseEvent;
import unnamed.TextUtil;
import unnamed.XmlAttribute;
import unnamed.XmlReader;

/**
 * Stand-in for the chat relay server, on plain sockets: stream header with a session id (or a
 * redirect to another host, when asked for), jabber:iq:auth (password checked by undoing Base64 and
 * DES; a wrong login gets the stream error user-not-logged-in, and a second login of the same user
 * ends the first with the auth error concurrent-user-login), roster get/set/remove with pushes,
 * presence between roster contacts, messages between connected users, jabber:iq:register
 * (remembered while it runs).
 * Accounts and rosters come from a data file, one line per user: login;password;contact=group,...
 * Its telephony part is a plain stand-in: a type="voice" request gets call-state presences, the
 * account message says "not subscribed", and a caller-id message goes out when asked for
 * (sendCallerId, or the console line "callerid LOGIN NUMBER"; "drop LOGIN" cuts a connection,
 * "redirect HOST" redirects the next one). lastCall tells tests what a user's last call request
 * or answer asked for.
 */
public final class RelayServer implements Runnable {
    static final String DOMAIN = "@skype.localhost";

    Hashtable passwords = new Hashtable();
    Hashtable rosters = new Hashtable(); // login -> Vector of String[] {jid, name, group}
    Hashtable sessions = new Hashtable(); // login -> Session
    Hashtable registered = new Hashtable(); // logins registered through jabber:iq:register
    public volatile String redirect; // a host name: the next stream header redirects the client there
    private ServerSocket server;

    public RelayServer(String dataFile) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.trim().split(";", 3);
            if (f.length < 2 || line.startsWith("#"))
                continue;
            passwords.put(f[0], f[1]);
            Vector roster = new Vector();
            if (f.length == 3 && f[2].length() > 0)
                for (String c : f[2].split(",")) {
                    String[] p = c.split("=", 2);
                    roster.addElement(new String[] { p[0] + DOMAIN, p[0], p.length > 1 ? p[1] : "" });
                }
            rosters.put(f[0], roster);
        }
        in.close();
    }

    public static RelayServer start(int port, String dataFile) throws Exception {
        RelayServer relay = new RelayServer(dataFile);
        relay.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(relay, "relay");
        t.setDaemon(true);
        t.start();
        return relay;
    }

    public void run() {
        try {
            while (true)
                new Thread(new Session(server.accept())).start();
        } catch (Exception e) {
        }
    }

    public void stop() throws Exception {
        server.close();
        Enumeration e = sessions.elements();
        while (e.hasMoreElements())
            ((Session) e.nextElement()).close();
    }

    public boolean isOnline(String login) {
        return sessions.containsKey(login);
    }

    public void sendCallerId(String login, String caller) {
        send(login, "<message from='skype.localhost'><x xmlns='jabber:x:event'><incoming_call/></x><body>"
                + TextUtil.escapeXml(caller) + "</body></message>");
    }

    /** The numbers of LOGIN's last call request, or the number its last answer_call forwards to. */
    public String lastCall(String login) {
        Session s = (Session) sessions.get(login);
        return s == null ? null : s.lastCall;
    }

    // cuts the connection as a lost network does: with a reset, not an orderly close
    public void drop(String login) {
        Session s = (Session) sessions.get(login);
        if (s == null)
            return;
        try {
            s.socket.setSoLinger(true, 0);
        } catch (Exception e) {
        }
        s.close();
    }

    // ends the connection with an orderly close, as a stopped server does
    public void close(String login) {
        Session s = (Session) sessions.get(login);
        if (s != null)
            s.close();
    }

    void send(String login, String xml) {
        Session s = (Session) sessions.get(login);
        if (s != null)
            s.write(xml);
    }

    static String login(String jid) {
        int at = jid.indexOf('@');
        return at == -1 ? jid : jid.substring(0, at);
    }

    /** An element read whole: name, attributes, children and text. */
    static final class Node {
        String name;
        ParseEvent start;
        Vector kids = new Vector();
        StringBuffer text = new StringBuffer();

        String attr(String n) {
            XmlAttribute a = start.findAttribute(n);
            return a == null ? null : TextUtil.urlDecode(a.value);
        }

        Node child(String n) {
            for (int i = 0; i < kids.size(); i++)
                if (((Node) kids.elementAt(i)).name.equals(n))
                    return (Node) kids.elementAt(i);
            return null;
        }

        String text(String n) {
            Node c = child(n);
            return c == null ? null : c.text.toString();
        }
    }

    static Node read(XmlReader r) throws Exception {
        Node n = new Node();
        n.start = r.readNext();
        n.name = n.start.getName();
        while (true) {
            ParseEvent ev = r.peek();
            if (ev.type == 64)
                n.kids.addElement(read(r));
            else if (ev.type == 8)
                throw new java.io.EOFException();
            else {
                r.readNext();
                if (ev.type == 16)
                    return n;
                if (ev.type == 128)
                    n.text.append(ev.text);
            }
        }
    }

    final class Session implements Runnable {
        private final Socket socket;
        private Writer out;
        private String login;
        private String sid;
        private String presence; // the user's last presence as sent to contacts, or null
        private volatile boolean calling;
        private volatile int calls; // a call's states stop when a newer call starts
        private volatile String lastCall;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }

        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                XmlReader r = new XmlReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                r.start();
                r.readNext();
                sid = Integer.toHexString(new Random().nextInt() | 0x10000000);
                String to = redirect;
                redirect = null;
                write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " from='skype.localhost' " + (to == null ? "id='" + sid + "'>" : "redirect='" + to + "' port='4443'>"));
                while (r.peek().type == 64)
                    handle(read(r));
            } catch (Exception e) {
            }
            close();
            if (login != null && sessions.get(login) == this) {
                sessions.remove(login);
                broadcast("<presence type='unavailable'/>");
            }
        }

        private void handle(Node n) throws Exception {
            String id = n.attr("id");
            String type = n.attr("type");
            if (n.name.equals("iq")) {
                Node q = n.kids.isEmpty() ? null : (Node) n.kids.elementAt(0);
                String ns = q == null ? "" : q.start.getNamespace();
                if (ns.equals("jabber:iq:auth"))
                    auth(id, type, q);
                else if (ns.equals("jabber:iq:register"))
                    register(id, type, q);
                else if (login != null && ns.equals("jabber:iq:roster"))
                    roster(id, type, q);
            } else if (login == null) {
                return;
            } else if (n.name.equals("message")) {
                Node x = n.child("x");
                if (x != null && x.child("reject_call") != null) {
                    calling = false;
                    write(callState("finished"));
                }
                if (x != null && x.child("answer_call") != null)
                    lastCall = n.text("body");
                String to = n.attr("to");
                String body = n.text("body");
                if (to == null || body == null || body.length() == 0)
                    return;
                String msg = "<message type='chat' from='" + login + DOMAIN + "' to='" + to + "'><body>"
                        + TextUtil.escapeXml(body) + "</body></message>";
                if (isOnline(login(to)))
                    send(login(to), msg);
                else
                    write("<message type='error' from='" + to + "' to='" + login + DOMAIN + "'><body>"
                            + TextUtil.escapeXml(body) + "</body><error type='cancel'><recipient-unavailable/></error></message>");
            } else if (n.name.equals("presence")) {
                if ("voice".equals(type))
                    call(n.child("voice"));
                else
                    presence(n);
            }
        }

        private void auth(String id, String type, Node q) throws Exception {
            if (type.equals("get")) {
                write("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
                return;
            }
            String user = q.text("username");
            String sent = q.text("password");
            String password = user == null ? null : (String) passwords.get(user);
            if (password == null || sent == null || !password.equals(decrypt(sent, sid.substring(0, 4) + user.substring(0, 4)))) {
                write("<error><user-not-logged-in/></error>");
                return;
            }
            Session old = (Session) sessions.put(user, this);
            login = user;
            if (old != null) {
                old.write("<iq type='error'><error type='auth'><concurrent-user-login/></error></iq>");
                old.close();
            }
            write("<iq type='result' id='" + id + "'/>");
            write("<message from='skype.localhost'><subject>not subscribed</subject><x xmlns='jabber:x:event'><account/></x><body>0</body></message>");
        }

        // Base64, then DES in CBC with a zero IV; the padding zeros are cut off
        private String decrypt(String text, String key) throws Exception {
            byte[] data = java.util.Base64.getDecoder().decode(text);
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
            byte[] plain = des.doFinal(data);
            for (int i = plain.length - 1; i >= 8; i--)
                plain[i] ^= data[i - 8];
            int n = plain.length;
            while (n > 0 && plain[n - 1] == 0)
                n--;
            return new String(plain, 0, n);
        }

        private void roster(String id, String type, Node q) {
            Vector roster = (Vector) rosters.get(login);
            if (type.equals("get")) {
                StringBuffer sb = new StringBuffer("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'>");
                for (int i = 0; i < roster.size(); i++)
                    sb.append(item((String[]) roster.elementAt(i), null));
                write(sb.append("</query></iq>").toString());
                return;
            }
            Node it = q.child("item");
            String jid = it.attr("jid");
            if ("remove".equals(it.attr("subscription"))) {
                for (int at; (at = find(roster, jid)) != -1;)
                    roster.removeElementAt(at);
                write("<iq type='result' id='" + id + "'/>");
                write("<iq type='set'><query xmlns='jabber:iq:roster'>" + item(new String[] { jid, null, "" }, "remove") + "</query></iq>");
                return;
            }
            if (jid.charAt(0) != '+' && !passwords.containsKey(login(jid))) {
                write("<iq type='error' id='" + id + "'><error type='cancel'><item-not-found/></error></iq>");
                return;
            }
            String name = it.attr("name");
            String[] entry = { jid, name == null ? login(jid) : TextUtil.unescapeXml(name), it.text("group") == null ? "" : it.text("group") };
            int at = find(roster, jid);
            if (at == -1)
                roster.addElement(entry);
            else
                roster.setElementAt(entry, at);
            write("<iq type='result' id='" + id + "'/>");
            write("<iq type='set'><query xmlns='jabber:iq:roster'>" + item(entry, null) + "</query></iq>");
            Session s = (Session) sessions.get(login(jid));
            if (s != null && s.presence != null)
                write(s.presence.replaceFirst("<presence", "<presence from='" + jid + "' to='" + login + DOMAIN + "'"));
        }

        // a set registers the user it names, or the logged-in one; a get tells whether that user is
        private void register(String id, String type, Node q) {
            String name = q.text("username");
            String user = name == null || name.length() == 0 ? login : name;
            if (type.equals("set") && user != null)
                registered.put(user, user);
            write("<iq type='result' id='" + id + "'" + (type.equals("get") ? "><query xmlns='jabber:iq:register'>"
                    + (user != null && registered.containsKey(user) ? "<registered/>" : "") + "</query></iq>" : "/>"));
        }

        private int find(Vector roster, String jid) {
            for (int i = 0; i < roster.size(); i++)
                if (((String[]) roster.elementAt(i))[0].equals(jid))
                    return i;
            return -1;
        }

        private String item(String[] e, String subscription) {
            return "<item jid='" + e[0] + "'" + (e[1] == null ? "" : " name='" + TextUtil.escapeXml(e[1]) + "'")
                    + " subscription='" + (subscription == null ? "both" : subscription) + "'>"
                    + (e[2].length() == 0 ? "" : "<group>" + TextUtil.escapeXml(e[2]) + "</group>") + "</item>";
        }

        private void presence(Node n) {
            String show = n.text("show");
            String status = n.text("status");
            String self = login + DOMAIN;
            boolean first = presence == null;
            write("<presence from='" + self + "' to='" + self + "'>" + (show == null ? "" : "<show>" + show + "</show>")
                    + (status == null ? "" : "<status>" + TextUtil.escapeXml(status) + "</status>") + "</presence>");
            if ("invisible".equals(show))
                presence = "<presence type='unavailable'/>";
            else
                presence = "<presence>" + (show == null ? "" : "<show>" + show + "</show>")
                        + (status == null ? "" : "<status>" + TextUtil.escapeXml(status) + "</status>") + "</presence>";
            broadcast(presence);
            if (!first)
                return;
            Vector roster = (Vector) rosters.get(login);
            for (int i = 0; i < roster.size(); i++) {
                String jid = ((String[]) roster.elementAt(i))[0];
                Session s = (Session) sessions.get(login(jid));
                if (s != null && s.presence != null)
                    write(s.presence.replaceFirst("<presence", "<presence from='" + jid + "' to='" + self + "'"));
            }
        }

        // to every online user who has this one in the roster
        private void broadcast(String p) {
            String self = login + DOMAIN;
            Enumeration e = sessions.keys();
            while (e.hasMoreElements()) {
                String other = (String) e.nextElement();
                Vector roster = (Vector) rosters.get(other);
                for (int i = 0; i < roster.size(); i++)
                    if (((String[]) roster.elementAt(i))[0].equals(self) && !other.equals(login))
                        send(other, p.replaceFirst("<presence", "<presence from='" + self + "' to='" + other + DOMAIN + "'"));
            }
        }

        private String callState(String state) {
            return "<presence type='voice' from='skype.localhost' to='" + login + DOMAIN + "'><show>" + state + "</show></presence>";
        }

        private void call(Node voice) {
            StringBuffer numbers = new StringBuffer();
            for (int i = 0; voice != null && i < voice.kids.size(); i++)
                numbers.append(i == 0 ? "" : " ").append(((Node) voice.kids.elementAt(i)).text);
            lastCall = numbers.toString();
            calling = true;
            final int call = ++calls;
            new Thread() {
                public void run() {
                    String[] states = { "routing", "ringing", "inprogress", "finished" };
                    for (int i = 0; i < states.length && calling && call == calls; i++) {
                        write(callState(states[i]));
                        try {
                            Thread.sleep(i == 2 ? 5000 : 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (call == calls)
                        calling = false;
                }
            }.start();
        }
    }

    public static void main(String[] args) throws Exception {
        RelayServer relay = start(args.length > 1 ? Integer.parseInt(args[1]) : 4443, args.length > 0 ? args[0] : "stubs/relay/accounts.txt");
        System.out.println("relay stand-in on 127.0.0.1:" + relay.server.getLocalPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            String[] w = line.trim().split(" +");
            if (w[0].equals("callerid") && w.length == 3)
                relay.sendCallerId(w[1], w[2]);
            else if (w[0].equals("drop") && w.length == 2)
                relay.drop(w[1]);
            else if (w[0].equals("redirect") && w.length == 2)
                relay.redirect = w[1];
        }
        while (true)
            Thread.sleep(60000);
    }
}
