package channel;

import java.io.IOException;

import app.shared.Message2;

/**
 * One way to reach the input server: request() writes a message and returns the server's reply,
 * send() writes a message the server does not answer, close() ends the channel.
 */
public abstract class Channel implements AutoCloseable {
    public abstract Message2 request(Message2 message) throws IOException;

    public abstract void send(Message2 message) throws IOException;

    @Override
    public abstract void close();
}
