package com.ixvivel.input;

/**
 * Whom EventHub's natives report to: the input server's event loop hands itself in.
 */
public interface EventListener {
}
