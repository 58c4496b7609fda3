package melnozo;

import app.detect.Detector;

/** The input server's name for a screen-region detector: the same methods as the app's Detector. */
public interface RegionDetector extends Detector {
}
