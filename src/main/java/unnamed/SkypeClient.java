package unnamed;

import core.IMLoader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////////////////
// SkypeClient
//   class that interprets events and sends requests back to the server
///////////////////////////////////////////////////////////////////////////////////////////
public final class SkypeClient {
  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // static members
  public static String  loginElsewhereMessage = "Login from another device";
  public static String  connectErrorMessage = "Can't connect to Skype server";
  public static String  authErrorMessage = "Auth error, check your login/password";

  private ServerConnection connection;
  private DataOutputStream output;
  private SkypeConnection eventDispatcher;
  public boolean connected = false;
  private Vector pendingWrites = new Vector();

  // keep-alive members
  private boolean keepAlive = false;
  private static SkypeClient instance; 

  // fail-over members 
  private boolean skipRotation = false;
  public static String callPartner = "";
  public static String ownNumber = "";
  public static String locationName = "";
  private Vector rotationHistory = new Vector(); 

  // relogin members
  private boolean reconnecting;

  // persistent variables
  private String presence = "offline";
  public String statusMessage = "";
  
  private TimerTask pingTask;
  private Timer pingTimer;  
  
  // static functions
  public static int statusCode(String stat) {
    // Unknown names fall back to the offline code 6, so the result is always one of the codes
    // below.
    if (stat.equals("offline"))    return 6;
    else if (stat.equals("online")) return 1;
    else if (stat.equals("away"))   return 2;
    else if (stat.equals("dnd"))    return 3;
    else if (stat.equals("na"))     return 4;
    else if (stat.equals("chat"))   return 7;
    else if (stat.equals("invisible")) return 5;
    else if (stat.equals("offline_forwarding")) return 9;
    else if (stat.equals("skypeout")) return 10;
    return 6;
  }
  
  /**
   * Inverse of statusCode; any code not listed, including 8, maps back to "offline".
   */
  private static String statusName(int code) {
    switch (code) {
      case 6: return "offline";
      case 1: return "online";
      case 2: return "away";
      case 3: return "dnd";
      case 4: return "na";
      case 7: return "chat";
      case 5: return "invisible";
      case 9: return "offline_forwarding";
      case 10: return "skypeout";
    }
    return "offline";    
  }
  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // constructor that accepts the server connection
  public SkypeClient(ServerConnection theConnection) {
    connection = theConnection;
    // Set before any connect so that the ping timer is started by the connect thread and cancelled
    // on loss or disconnect.
    keepAlive=true;

    // Only the newest client is reachable through getInstance and getActiveClient, which the
    // listener below relies on.
    instance = this;
    eventDispatcher = new SkypeConnection(theConnection, this);
    eventDispatcher.addListener(new ConnectionListener() {
      public final void onLoggedIn() {
          connected = true;
          IqStanza iqs = new IqStanza();
          iqs.type = "get";
          iqs.query = new RosterQuery();
          sendRaw(iqs.toXml());
      }

      public final void onReadyToLogin() {
        if (reconnecting) {
          reconnecting = false;
          requestContacts();
        } else {
          requestProfile();
        }
      }
      
      // Tears down the transport, ping timer and queued writes, then reconnects after a two
      // second pause. The caller has already disconnected, which reset the presence to offline,
      // so it reconnects as the Connect command does: the last status and the stored mood text.
      public final void onConnectionLost() {
        connected = false;
        if (transport != null)
          transport.close();   
        if (keepAlive){
        	// Both fields are set only after a connect thread succeeds, so a loss before that
        	// point finds them still null.
        	if (pingTask != null) pingTask.cancel();
            if (pingTimer != null) pingTimer.cancel();
        }
        pendingWrites.removeAllElements();  
        try {
          Thread.sleep(2000);
        } catch (Exception e) {}
        // This call picks the next host in rotation, because skipRotation is false here.
        connect(IMLoader.getSession().lastStatusCode, SettingsStore.getInstance().getPsm('K'));
      }
      
      public final void onContactUpdated(ImAddress contact, String name, Vector groups, boolean newUser) {
      }
      public final void onNotice(String msg, boolean flag) { }
      public final void onMessage(ImAddress sender, String text) { }
      public final void onContactStatus(ImAddress contact, int status, String text) { }
      public final void onOwnStatus(int status, String text) { }
      public final void onContactRemoved(ImAddress contact) { }
      public final void onDisconnected() { }
      public final void onBalance(String text) { }
      public final void onCallerId(String caller) { }
      public final void onVoicemail(String text) { }
      public final void onSmsStatus(String text) { }
      public final void onVoiceInvite(String text){ }
      public final void onCallStatus(String state) { }
      public final void onSubscription(String text) { }
      public final void onRosterReceived() { setPresence(presence, statusMessage); }
      public final void onFatalError(String error) {
          SkypeClient.getActiveClient().disconnect();
      }
  // The server names a new host; presence and text are read before disconnect, because disconnect
  // resets them to offline.
  public final void onRedirect(String host, String port) {
        int p = SkypeClient.getInstance().getPresenceCode();
        String s = SkypeClient.getInstance().statusMessage;
        SkypeClient.getInstance().disconnect();
        try {
          Thread.sleep(1000);
        } catch (Exception e) {}
        applyEndpoint(host,port);
        
        // connectAs keeps the host just applied instead of advancing the rotation.
        SkypeClient.getInstance().connectAs(p, s);
      }
    });
  }
  
  public static SkypeClient getInstance() {
      return instance;
  }
  
  private Transport transport; 
  
  ///////////////////////////////////////////////////////////////////////////
  // failover-related
    
  public final boolean hasUntriedEndpoints() {
      int ml = 0;
      if (Config.isBackupMode(Config.hostMode))
          ml = IMLoader.backupHosts.length;
      else if(Config.hostMode == 1)
          ml = IMLoader.fallbackHosts.length;
      else ml = IMLoader.hosts.length;
      
      // if all failover hosts have been already tried; the history is never cleared, so it can
      // hold more attempts than there are hosts
      if (rotationHistory.size() >= ml)
          return false;
      return true;
  }
  
  /**
   * The second value is parsed as a number and given to setPort; a value that does not parse
   * leaves the previous setting in place.
   */
  public static void applyEndpoint(String server, String port) {
      ((TcpPoster) getInstance().connection).host = server;
      try {
          getInstance().connection.setPort(Integer.parseInt(port));
      } catch (NumberFormatException nfe) {
      } 
  }
  
  /**
   * Connects to the host already set on the connection, for example one from a redirect, without
   * recording it in the rotation history.
   */
  public final void connectAs(int pres, String msg) {
    skipRotation = true;
    connect(pres, msg);
  }

  /**
   * Moves one past the last host used and wraps, so with 3 hosts the order after index 2 is 0.
   */
  private int nextEndpointIndex() {
      // Requires at least one entry in the history; connect calls this only when the history is
      // not empty.
      int lastUsed  = ((Integer)rotationHistory.lastElement()).intValue();  
      int ml;
      if (Config.isBackupMode(Config.hostMode))
          ml = IMLoader.backupHosts.length;
      else if(Config.hostMode == 1)
          ml = IMLoader.fallbackHosts.length;
      else ml = IMLoader.hosts.length;
      lastUsed++;
      
      if (lastUsed == ml) // after last host, use the first one again 
          lastUsed = 0;
      return lastUsed;
  }
  
  public final void connect(int presence, String customText) {
    // pick the host list for the current host mode
    String[] theHosts = null;
    int[] thePorts = null;     
    if (Config.isBackupMode(Config.hostMode)) {
           theHosts = IMLoader.backupHosts;
           thePorts = IMLoader.backupPorts; 
    } else if(Config.hostMode == 1) {
            theHosts = IMLoader.fallbackHosts;
            thePorts = IMLoader.fallbackPorts;            
    } else {
            theHosts = IMLoader.hosts;
            thePorts = IMLoader.ports; 
    }
    
    // The first attempt starts at a random host, and each later attempt steps to the next one in
    // order.
    if (!skipRotation) {
      int index;
      if (rotationHistory.size() == 0) {
          Random r = new Random(System.currentTimeMillis()); 
          // Math.abs of Integer.MIN_VALUE stays negative, which would give a negative index here.
          index = Math.abs(r.nextInt()) % (theHosts.length);  
      } else 
          index = this.nextEndpointIndex();
      
        ((TcpPoster)connection).host = theHosts[index];

        // The port list entry for the chosen host goes through setPort, so the host and port
        // arrays must be indexed alike.
        connection.setPort(thePorts[index]);
        rotationHistory.addElement(new Integer(index));
    }
    // The flag only covers a single connect, so the next connect rotates again.
    skipRotation = false;
    this.presence = statusName(presence);
    statusMessage = customText;
    
    transport = new Transport() {
      public final void write(String message) throws IOException {
        writeToStream(message);
      }

      // The failed message is kept for a later flush; listeners are told about the error only
      // while the client still counts as connected.
      public final void onWriteFailed(String message) {
        synchronized (this) {
          pendingWrites.addElement(message);
          if (connected == true) {
            for (int k = 0; k < eventDispatcher.listeners.size(); k++) {
              ConnectionListener theListener = (ConnectionListener) eventDispatcher
                .listeners.elementAt(k);      
              theListener.onFatalError("Connection error.\nPlease reconnect.");
            }
          }
        }    
      }
    };
    
    // Clears writes left from an earlier session before the new stream header is queued.
    pendingWrites.removeAllElements();
    
    StreamHeader buffer = new StreamHeader("");
    sendRaw(buffer.toXml());
    
    // propagate connect call to eventdispatcher
    ConnectThread reconnector = new ConnectThread(this);
    // The stream is opened and flushed on a separate thread; the header queued above is sent only
    // if that succeeds.
    reconnector.start();
  }

  // close streams and stop reading
  public final void disconnect() {
    // The server may close as soon as it reads the goodbye: that end of the stream is expected.
    SkypeConnection.setClosed(eventDispatcher, true);
    // send close presence event
    if (connected) {
      // A presence with a blank status and a closing stream tag are sent only while connected,
      // before the transport is closed; the flag is cleared first, so a failed write is queued
      // instead of reporting an error that disconnects again.
      PresenceStanza presence = new PresenceStanza();
      presence.status = " ";
      
      connected = false;
      sendRaw(presence.toXml());
      sendRaw("</stream:stream>");
    }
    
    // forget the group names of this session
    SkypeEventHandler.groupNames.removeAllElements();
    
    // Cleared so a later connect or restore does not bring back the old presence.
    presence = "offline";
    statusMessage = " ";
    pendingWrites.removeAllElements();
    
    // notify listeners
    for (int k = 0; k < eventDispatcher.listeners.size(); k++) {
      ConnectionListener theListener = (ConnectionListener) eventDispatcher.listeners.elementAt(k);
      theListener.onDisconnected();
    }
    
    eventDispatcher.disconnect();    
    if (transport != null)
      transport.close();
    // Cleared again after the listeners and dispatcher have run, in case they added group names.
    SkypeEventHandler.groupNames.removeAllElements();
    if (keepAlive) {
        try {
            pingTask.cancel();
            pingTimer.cancel();
        } catch (Exception e) {
        } 
    }   
  }

  // convert presence to normal status stuff
  public final int getPresenceCode() {
    return statusCode(presence);
  }

  public final void setPresence(String pres, String textStatus) {
    presence = pres;
    statusMessage = textStatus;

    PresenceStanza presence = new PresenceStanza();

    // Online with empty text is sent as "available"; offline is never sent as a presence and
    // disconnects instead.
    if (pres.equals("online")) {
      if (textStatus.equals("")) {
        presence.status = "available";
      } else {
        presence.status = textStatus;
      }
    } else if (pres.equals("offline")) {   
      disconnect();
      return;
    } else {
      // Invisible sets both show and status to "invisible" and drops the custom text.
      if (pres.equals("invisible")) {
        presence.show = "invisible";
        presence.status = "invisible";
      } else {
        presence.show = pres;
        presence.status = textStatus;
      }
    }

    sendRaw(presence.toXml());
  }

  public final void setPresenceCode(int code, String textStatus) {
    setPresence(statusName(code), textStatus);
  }

  public final void sendMessage(Contact2 contact, String message) {
    ImAddress address = new ImAddress(contact.id);
    MessageStanza m = new MessageStanza();
    m.to = address.format();
    m.body = message;
    m.type = "chat";
    sendRaw(m.toXml());
  }

  public final void requestContacts() {
    IqStanza iq = new IqStanza();
    iq.id = IdGenerator.nextRegId();
    iq.type = "get";
    iq.query = new RegisterIq();

    sendRaw(iq.toXml());
  }

  public final void requestProfile() {
    IqStanza iq = new IqStanza();
    iq.id = IdGenerator.nextAuthId();
    iq.type = "get";
    iq.to = "skype.localhost";
    iq.query = new LoginQuery();

    sendRaw(iq.toXml());  
  }

  public final void addContact(ImAddress address, String nick, Vector transports) {
    IqStanza iq = new IqStanza();
    iq.id = IdGenerator.nextRosterId();
    iq.type = "set";
    iq.from = getHostName();
    RosterQuery rq = new RosterQuery();
    RosterItem ri = new RosterItem(address, nick, transports);
    rq.addItem(ri);
    iq.query = rq;
    
    // This subscribe presence is built but only the roster set below is sent.
    PresenceStanza p = new PresenceStanza();
    p.to = address.format();
    p.type = "subscribe";
    p.id = IdGenerator.nextAddId();
    
    sendRaw(iq.toXml());  
  }

  public final void removeContact(ImAddress address) {
    IqStanza iq = new IqStanza();
    iq.id = IdGenerator.nextRosterId();
    iq.type = "set";
    iq.from = getHostName();
    RosterItem ri = new RosterItem(address, null, null);
    ri.subscription = "remove";
    RosterQuery rq = new RosterQuery();
    rq.addItem(ri);
    iq.query = rq;
    
    sendRaw(iq.toXml());
  }

  public final void answerCall(boolean accept, String number) {
    MessageStanza m = new MessageStanza();
    if (accept) {
      m.answerCall = true;
      m.body = number;
    } else 
      m.rejectCall = true;

    sendRaw(m.toXml());
  }  

  public final void sendVoiceSettings(Vector st) {
    PresenceStanza voiceLogin = new PresenceStanza();
    voiceLogin.type = "voice";
    voiceLogin.voiceSettings = st;
    voiceLogin.voiceMode = 0;
    sendRaw(voiceLogin.toXml());
  }

  public final void addListener(ConnectionListener l) {
    eventDispatcher.addListener(l);
  }

  // buffered writing
  public final void sendRaw(String str) {
    // Clears the dispatcher's error flag before each send.
    eventDispatcher.errorReported = false;
    // Needs a transport, so this is valid only after connect has been called at least once.
    transport.send(str);
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////
  // helper functions
  private static String getHostName() {
    return "skype.localhost";
  }

  private void sendKeepAlive() {
    if (connected) {
      IqStanza iq = new IqStanza();
      sendRaw(iq.toXml());
    }
  }
  
  /**
   * Writes queued messages in order and removes each only after it is written; a write that fails
   * ends the flush with its exception, and the message stays queued.
   */
  private void flushPending() throws Exception {
    synchronized (this) {
      while (pendingWrites.size() > 0) {
        String message = (String) pendingWrites.elementAt(0);
        writeToStream(message);
        pendingWrites.removeElementAt(0);
      }
    }
  }

  private void writeToStream(String str) throws IOException {
    // Sent as UTF-8 and flushed after every message, so each message goes out as a whole.
    byte[] bytes = str.getBytes("UTF-8");
    output.write(bytes);
    output.flush();
  }

  public static Vector getPendingWrites(SkypeClient instance) {
    return instance.pendingWrites;
  }

  public static SkypeConnection getEventDispatcher(SkypeClient instance) {
    return instance.eventDispatcher;
  }

  public static ServerConnection getConnection(SkypeClient instance) {
    return instance.connection;
  }

  public static DataOutputStream setOutput(SkypeClient x0, DataOutputStream x1) {
    return x0.output = x1;
  }

  public static void flushQueue(SkypeClient instance) throws Exception {
    instance.flushPending();
  }

  public static boolean isKeepAlive(SkypeClient instance) {
    return instance.keepAlive;
  }

  public static TimerTask setPingTask(SkypeClient instance, TimerTask newPingTask) {
    return instance.pingTask = newPingTask;
  }

  public static void triggerKeepAlive(SkypeClient instance) {
    instance.sendKeepAlive();
  }
  
  public static Timer setPingTimer(SkypeClient instance, Timer newPingTimer) {
    return instance.pingTimer = newPingTimer;
  }

  public static TimerTask getPingTask(SkypeClient instance) {
    return instance.pingTask;
  }

  public static Timer getPingTimer(SkypeClient instance) {
    return instance.pingTimer;
  }

  public static boolean isReconnecting(SkypeClient instance) {
    return instance.reconnecting;
  }

  public static SkypeClient getActiveClient() {
      return instance;
  }
}
