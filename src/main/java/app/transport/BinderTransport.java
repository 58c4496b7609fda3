package app.transport;

import channel.Channel;

import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.InputConnection;
import app.shared.Message2;

/**
 * Frames each message into a byte array with Message2 and hands it to the static service; no
 * connection state is held, so close has nothing to release.
 */
public final class BinderTransport extends Channel {
    public static volatile InputConnection service;

    public BinderTransport() { }

    @Override
    public Message2 request(final Message2 message) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Message2.writeTo(message, new DataOutputStream(out));
        final byte[] outBin = out.toByteArray();
        final byte[] inBin;
        try {
            // The reply must be a complete Message2 frame, read back the same way it was written.
            inBin = service.exchangeData(outBin);
        } catch (final RemoteException e) {
            // RemoteException is wrapped so callers handle one checked exception type.
            throw new IOException("cannot requestAsync", e);
        }
    	return Message2.read(new DataInputStream(new ByteArrayInputStream(inBin)));
    }

    @Override
    public void close() { }

    @Override
    public void send(final Message2 message) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Message2.writeTo(message, new DataOutputStream(out));
        final byte[] data = out.toByteArray();
        try {
            service.sendData(data);
        } catch (final RemoteException e) {
            throw new IOException("cannot requestAsync", e);
        }
    }
}
