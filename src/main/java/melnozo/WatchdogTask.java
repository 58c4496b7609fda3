package melnozo;

import com.ixvivel.input.server.InputServer;
import java.util.TimerTask;

/**
 * Timer runs tasks on one background thread, so a slow check delays later ticks.
 */
public final class WatchdogTask extends TimerTask
{
  public final InputServer server;
  
  public WatchdogTask(final InputServer server) {
    this.server = server;
  }
  
  @Override
  public final void run() {
    this.server.checkCryogenTimeout();
  }
}
