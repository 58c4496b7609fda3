package app.transport;

import channel.Channel;

import android.os.RemoteException;

import java.io.IOException;

public final class TransportSelector implements AutoCloseable {
    public Channel transport;
    public final Object lock = new Object();

    public TransportSelector() throws IOException {
    	boolean isNew_a_touch = false;

        // Binder is chosen only when a service is registered and reports capability 436; otherwise
        // a socket is opened.
        if (BinderTransport.service != null && hasCapability(436)) {
			isNew_a_touch = true;
		}

		this.transport = isNew_a_touch ? new BinderTransport() : new SocketTransport();
    }

    private boolean hasCapability(final int flags) {
        try {
			return BinderTransport.service.hasCapability(flags);
        } catch (RemoteException e) {
			// A failed remote call counts as no capability, so the selector falls back to sockets.
			return false;
        }
    }
    
    @Override
    public void close() {
		transport.close();
    }
}
