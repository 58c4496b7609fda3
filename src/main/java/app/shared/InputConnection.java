package app.shared;

import android.os.RemoteException;

/** The input server's binder interface: whole Message2 frames in and out. */
public interface InputConnection {
    byte[] exchangeData(byte[] data) throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    boolean hasCapability(int flags) throws RemoteException;
}
