package com.ixvivel.game.device;

/**
 * What hears of a WCH update on a firmware file (FileResultHandler).
 */
public interface OtaListener {
}
