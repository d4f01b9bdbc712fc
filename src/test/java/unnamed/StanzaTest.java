/*
 * Checks that the stanza classes read back what they write: objects are serialised with toXml,
 * parsed by a fresh XmlReader and compared field by field, while the last test feeds hand-written
 * XML to the parsing constructors. Every parse goes through reader, which calls start before a
 * constructor reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

/** The stanzas the connection rests on, written by XmlWriter and read back by XmlReader, and the error elements. */
public class StanzaTest {

    private static XmlReader reader(String xml) throws Exception {
        XmlReader r = new XmlReader(new StringReader(xml));
        r.start();
        return r;
    }

    @Test
    public void rosterAndPresenceRoundTrip() throws Exception {
        Vector groups = new Vector();
        groups.addElement("Friends");
        // The display name mixes &, quotes and angle brackets, so the equality check further down
        // shows they survive being written and parsed.
        RosterItem item = new RosterItem(new ImAddress("bob.smith@skype.localhost"), "Bob & 'Co' <x>", groups);
        item.subscription = "both";
        RosterQuery query = new RosterQuery();
        query.addItem(item);
        IqStanza iq = new IqStanza();
        iq.type = "set";
        iq.query = query;
        IqStanza read = new IqStanza(reader(iq.toXml()));
        assertEquals("set", read.type);
        // A roster query reads back as query type 2; authQueriesRoundTrip expects 1 for a
        // LoginQuery.
        assertEquals(2, read.getQueryType());
        RosterItem back = (RosterItem) ((RosterQuery) read.query).items.elementAt(0);
        assertEquals("bob.smith@skype.localhost", back.jid);
        assertEquals("Bob & 'Co' <x>", back.displayName);
        // Vector.equals compares element by element in order, so the single group must come back
        // unchanged.
        assertEquals(groups, back.groups);
        assertEquals("both", back.subscription);

        PresenceStanza p = new PresenceStanza();
        p.to = "brian@skype.localhost";
        p.show = "dnd";
        p.status = "in a <meeting> & 'busy'";
        PresenceStanza pBack = new PresenceStanza(reader(p.toXml()));
        assertEquals(p.to, pBack.to);
        assertEquals(p.show, pBack.show);
        assertEquals(p.status, pBack.status);
        // No type was set, so the parsed presence has none.
        assertNull(pBack.type);
    }

    @Test
    public void authQueriesRoundTrip() throws Exception {
        IqStanza get = new IqStanza();
        get.type = "get";
        get.query = new LoginQuery();
        IqStanza getBack = new IqStanza(reader(get.toXml()));
        assertEquals(1, getBack.getQueryType());
        assertEquals("get", getBack.type);

        LoginQuery auth = new LoginQuery();
        auth.sessionId = "1a2b3c4d";
        auth.username = "alice";
        auth.password = "alice123";
        IqStanza set = new IqStanza();
        set.type = "set";
        set.query = auth;
        LoginQuery authBack = (LoginQuery) new IqStanza(reader(set.toXml())).query;
        assertEquals("alice", authBack.username);
        // The read-back password must not contain the plain one, so toXml writes it encrypted.
        assertFalse("sent encrypted", authBack.password.indexOf("alice123") >= 0);

        // eight characters in nine bytes take two blocks: 16 bytes, 24 in base64
        auth.password = "p\u00e4sswort";
        authBack = (LoginQuery) new IqStanza(reader(set.toXml())).query;
        // 16 bytes form five 3-byte groups and one leftover byte, each encoded as 4 Base64
        // characters: 6 × 4 = 24.
        assertEquals(24, authBack.password.length());
    }

    @Test
    public void streamHeadersAndErrors() throws Exception {
        StreamHeader ours = new StreamHeader(reader(new StreamHeader("").toXml()));
        assertFalse(ours.redirected);
        String start = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' ";
        // A header with id and no redirect attribute, as the relay sends it: the id becomes
        // sessionId.
        StreamHeader relay = new StreamHeader(reader(start + "id='1a2b3c4d'>"));
        assertEquals("1a2b3c4d", relay.sessionId);
        assertFalse(relay.redirected);

        IqStanza denied = new IqStanza(reader("<iq type='error' id='Jauth_1'><error type='auth'><not-authorized/></error></iq>"));
        assertEquals("auth", denied.errorType);
        // An auth-type error gets the client's shared auth message as its text.
        assertEquals(SkypeClient.authErrorMessage, denied.errorText);

        // A connection-timeout error does not set userNotLoggedIn.
        assertFalse(new ErrorResponse(reader("<error><connection-timeout/></error>")).userNotLoggedIn);
    }
}
