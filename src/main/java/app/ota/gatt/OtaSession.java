package app.ota.gatt;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;

import app.ota.connect.ConfigManager;
import app.ota.connect.ConnectConfig;
import app.ota.connect.ConnectSession;
import app.ota.connect.ConnectTask;
import app.ota.error.DfuException;
import app.ota.service.HostCallback;

import com.ixvivel.game.device.Dfu;
import com.ixvivel.game.device.FileResultHandler;
import com.ixvivel.game.device.OtaCompletionCallback;
import com.ixvivel.game.device.UsbDevice2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import wch.OtaConfig;

/**
 * The firmware-update session over GATT: its work runs on its own handler thread. It connects to
 * the device being updated, reads its image information and carries the image to it.
 */
public final class OtaSession implements OtaHost, UsbDevice2.OtaTransfer {
    public static OtaSession instance;

    public Application application;
    public Handler handler;
    public BluetoothGattCharacteristic writeCharacteristic;
    public ConfigManager manager;
    /** The device being updated. */
    public String address;

    public static void start(Application application) {
        OtaSession session = instance;
        session.application = application;
        if (session.handler == null) {
            HandlerThread thread = new HandlerThread("ota");
            thread.start();
            session.handler = new Handler(thread.getLooper());
            session.manager = new ConfigManager(application);
        }
    }

    /** Connects to the device at address; listener hears of its link and services. */
    public void connect(String address, HostCallback listener) {
        this.address = address;
        writeCharacteristic = null;
        handler.post(new ConnectTask(manager, address, new ConnectConfig(new ConnectConfig.Builder("ota")), listener));
    }

    public OtaConfig getConfig() throws IOException {
        return OtaConfig.read(link().exchange(writeCharacteristic, OtaConfig.info()));
    }

    /** Erases, programs block by block (with the update's progress), verifies, then ends. */
    public void startOta(File file, OtaConfig config, OtaCompletionCallback callback) throws IOException {
        byte[] image = Files.readAllBytes(file.toPath());
        ConnectSession link = link();
        OtaConfig.check(link.exchange(writeCharacteristic, config.erase(image.length)), OtaConfig.ERASE);
        FileResultHandler.Owner owner = callback.ota.callback.outer;
        for (int offset = 0; offset < image.length; offset += config.blockSize) {
            link.write(writeCharacteristic, config.program(image, offset));
            // the last percent is the owner's once the device has taken and checked the image
            final int percent = (int) (99L * Math.min(image.length, offset + config.blockSize) / image.length);
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    Dfu.getInstance().updateProgress(percent);
                }
            });
        }
        OtaConfig.check(link.exchange(writeCharacteristic, config.verify(image)), OtaConfig.VERIFY);
        link.write(writeCharacteristic, OtaConfig.end());
        callback.postResult();
    }

    /** Ends the link to the device being updated. */
    public void disconnect() {
        try {
            manager.markConnecting(address);
        } catch (DfuException e) {
            e.printStackTrace();
        }
    }

    private ConnectSession link() throws IOException {
        ConnectSession link = manager.sessions.get(address);
        if (link == null || writeCharacteristic == null) {
            throw new IOException("no OTA link to " + address);
        }
        return link;
    }
}
