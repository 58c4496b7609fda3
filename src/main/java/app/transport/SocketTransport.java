package app.transport;

import channel.Channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.shared.HelloMessage;
import app.shared.Message2;
import app.shared.CloseMessage;

public final class SocketTransport extends Channel implements AutoCloseable {
    public final Socket socket = new Socket();
    public final DataOutputStream output;
    public final DataInputStream input;

    public SocketTransport() throws IOException {
        // Connect gives up after 1000 ms; the read timeout set below applies to every later read,
        // including the hello reply.
        try {
            socket.connect(new InetSocketAddress(Message2.host, 64613), 1000);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            socket.setSoTimeout(300000); // how long no message was received to be assumed dead
            {
                // The constructor blocks until the peer answers the hello.
                final Message2 message = request(HelloMessage.INSTANCE);
                if (message instanceof HelloMessage) {
                    final HelloMessage helloMessage = (HelloMessage) message;
                }
            }
        } catch (final Throwable e) {
            try {
                socket.close();
            } catch (final IOException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
    }

    @Override
    public void close() {
        // The peer is told to close and its reply awaited before the streams and socket are shut.
        Throwable failure = null;
        try {
            request(CloseMessage.INSTANCE);
        } catch (final Throwable e) {
            failure = e;
        }
        // Every resource is closed even if one fails; the first failure is thrown and later ones
        // are added as suppressed.
        try {
            output.close();
        } catch (final IOException e) {
            if (failure == null) {
                failure = e;
            } else {
                failure.addSuppressed(e);
            }
        }
        try {
            input.close();
        } catch (final IOException e) {
            if (failure == null) {
                failure = e;
            } else {
                failure.addSuppressed(e);
            }
        }
        try {
            socket.close();
        } catch (final IOException e) {
            if (failure == null) {
                failure = e;
            } else {
                failure.addSuppressed(e);
            }
        }
        if (failure != null) {
            throw rethrow(failure);
        }
    }

    @Override
    public Message2 request(final Message2 message) {
        // Replies are matched by order only: the next frame read is taken as this request's
        // answer.
        Message2.writeTo(message, output);
    	return Message2.read(input);
    }

    @Override
    public void send(final Message2 message) {
        Message2.writeTo(message, output);
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
