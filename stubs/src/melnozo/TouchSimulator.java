package melnozo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.input.EventListener;

/**
 * Stand-in for the input server's touch simulator (the server's own class, which this tree does
 * not hold): the lock its touches go under, the pointer it presses, and the server that announces
 * the press as a broadcast on the app's context.
 */
public class TouchSimulator implements EventListener {
    public final Object lock = new Object();
    public final Server server;

    public TouchSimulator(Context context) {
        server = new Server(context);
    }

    public static final class TouchPointer {
        public final int device;
        public final int pointerId;

        public TouchPointer(int device, int pointerId) {
            this.device = device;
            this.pointerId = pointerId;
        }
    }

    public static final class Server {
        public final Context context;

        public Server(Context context) {
            this.context = context;
        }

        public void sendBroadcast(String action, int value, Bundle extras) {
            Intent intent = new Intent(action).putExtra("com.ixvivel.input.api.extra.VALUE", value);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.sendBroadcast(intent);
        }
    }
}
