package com;

/**
 * Listens for the trim frame's video being prepared. It has no members yet, so implementing it
 * only marks the listener.
 */
public interface PrepareVideoListener {
}
