/*
 * Relays UI actions to the SkypeClient, acting only for events tagged 'K' and ignoring any other
 * char. The call methods first store caller, own number and location in SkypeClient's static
 * fields, then send the answer or the voice settings. Status changes also keep the last status
 * that is not offline in lastStatusCode.
 */
package unnamed;

import java.util.Vector;

public final class SkypeEventHandler extends EventHub {
  /**
   * Shared across sessions; SkypeClient.disconnect clears it.
   */
  public static Vector groupNames = new Vector();
  public SkypeClient client;
  /**
   * Starts at 1, which statusCode maps to "online"; 6 is offline.
   */
  public byte lastStatusCode = 1;

  public SkypeEventHandler(SkypeClient client2) {
    instance = this;
    client = client2;
    new ListenerBroadcaster(listeners, client2);
  }

  public final void forwardCall(boolean accept, String caller, String ownNumber,
      String location) {
    SkypeClient.callPartner = caller;
    SkypeClient.ownNumber = ownNumber;
    SkypeClient.locationName = location;
      answerCall(accept, ownNumber);
  }

  public final void answerCall(boolean accept, String number) {
    client.answerCall(accept, number);
  }

  public final void onConnect(char event, String message, byte statusCode) {
    // A null message becomes an empty string before connecting.
    if (event == 'K') client.connect(statusCode, message == null ? "" : message);
  }
  
  public final void onConnectWithCode(char event, int statusCode,
      String statusMessage) {
    if (event == 'K') client.connect(statusCode, statusMessage);
  }
  
  public final void onDisconnect(char event) {
    if (event == 'K') client.disconnect();
  }

  public final boolean isConnected(char event) {
    if (event == 'K') return client.connected;
    return false;
  }

  public final byte getStatusCode() {
    return (byte) client.getPresenceCode();
  }
  
  public final void onStatusChange(char event, byte statusCode) {
    // Offline (6) is never stored, so the last real status survives going offline.
    if (statusCode != 6) lastStatusCode = statusCode;
    // Code 6 maps to "offline", and setPresence then disconnects instead of sending a presence.
    if (event == 'K') client.setPresenceCode(statusCode, "");
  }

  public final void onStatusChangeWithText(char event, byte statusCode,
      String statusText) {
    if (statusCode != 6) lastStatusCode = statusCode;
    if (event == 'K') client.setPresenceCode(statusCode, statusText);
  }

  public final void onChatMessage(Contact2 contact, String messageText) {
    if (contact.trType == 'K') client.sendMessage(contact, messageText);
  }
  
  public final void onContactAdd(char event, String name, String nickName,
      String profile) {
    if (event == 'K') {
      Vector profiles = new Vector();
      // A null or empty group becomes "ungrouped contacts", so the contact is always sent with
      // exactly one group.
      if (profile == null || (profile != null && profile.equals("")))
        profile = "ungrouped contacts";
      profiles.addElement(profile);
      client.addContact(ImAddress.create(name, ""), nickName, profiles);
    }
  }

  public final void startCall(Vector data, String callee, String ownNumber, String location) {
    SkypeClient.callPartner = callee;
    SkypeClient.ownNumber = ownNumber;
    SkypeClient.locationName = location;
    // Voice settings go out as a presence of type "voice" with voiceMode 0.
    applyVoiceSettings(data);
  }
  
  private void applyVoiceSettings(Vector data) {
    client.sendVoiceSettings(data);
  }

  public final void onContactRemove(char event, String name) {
    if (event == 'K') client.removeContact(new ImAddress(name));
  }
}
