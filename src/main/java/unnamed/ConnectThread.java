/*
 * Opens the client's output stream on a background thread, sends any queued writes, then starts
 * the event dispatcher and, when keep-alive is on, schedules a ping every minute. If any step
 * before the dispatcher fails, it disconnects and reports a fatal error to each registered
 * listener.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class ConnectThread extends Thread {
  private final SkypeClient client;
  public ConnectThread(SkypeClient client) {
    this.client = client;
  }

  public final void run() {
    try {
      SkypeClient.getConnection(client).close();
      SkypeClient.setOutput(client, SkypeClient.getConnection(client).openOutput());
      // Queued messages are removed only after each is written, so a failure here leaves the rest
      // queued and lands in the catch below.
      SkypeClient.flushQueue(client);
    } catch (Exception e) {
      client.disconnect();
      for (int i = 0; i < SkypeClient.getEventDispatcher(client).listeners.size(); i++) {
        ConnectionListener listener = (ConnectionListener) SkypeClient
          .getEventDispatcher(client).listeners.elementAt(i);
        listener.onFatalError("Connection to server failed. Please check your network level and " +
          "connectivity settings.\nNote that 'IM+ for Skype' requires full data plan, not just WAP GPRS.");
      }
      // Returning here skips the dispatcher connect and the ping timer.
      return;
    }
    
    SkypeClient.getEventDispatcher(client).connect();
    
    if (SkypeClient.isKeepAlive(client)) {
        SkypeClient.setPingTask(client, new TimerTask() { 
            public final void run() {
                SkypeClient.triggerKeepAlive(client);
            }
        });
        SkypeClient.setPingTimer(client, new Timer());
        // The first ping fires after 60 seconds and then every 60 seconds; disconnect and
        // onConnectionLost cancel these two fields.
        SkypeClient.getPingTimer(client).scheduleAtFixedRate(
          SkypeClient.getPingTask(client), 60000, 60000);
    }
  }
}
