package device;

import org.opencv.android.OpenCVLoader;

/**
 * What this device offers the screen detector. Only OpenCV's natives are asked about: the first
 * question loads them, and the answer is kept.
 */
public final class DeviceCapabilities {
    private static Boolean openCvSupported;

    private DeviceCapabilities() { }

    public static synchronized boolean isOpenCvSupported() {
        if (openCvSupported == null) {
            boolean loaded;
            try {
                loaded = OpenCVLoader.initLocal();
            } catch (Throwable e) {
                loaded = false;
            }
            openCvSupported = loaded;
        }
        return openCvSupported;
    }
}
