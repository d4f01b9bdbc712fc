package unnamed;

import core.IMLoader;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Platform {

public final void openDefaultUrl() throws ConnectionNotFoundException {
openUrl(Strings.homeUrl);
}

public static void openUrl(String url) throws ConnectionNotFoundException{
IMLoader.getInstance()
                .platformRequest(url);
  }

  /**
   * Returns false on any failure, including an unsupported messaging API; the connection is never
   * closed here.
   */
  public static boolean sendSms(String pn, String message)
  {
    try {
  MessageConnection mc = (MessageConnection)Connector.open(
     "sms://" + pn);


  TextMessage tm = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
  tm.setPayloadText(message);
  mc.send(tm);
    } catch (Exception e) {
      return false;
    }
    return true;
  }
}
