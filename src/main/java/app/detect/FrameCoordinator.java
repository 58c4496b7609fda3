package app.detect;

/**
 * The detector's frame coordinator. WeaponDetector only holds one; frames reach the detector
 * through FrameListener and its image queue.
 */
public final class FrameCoordinator {
}
