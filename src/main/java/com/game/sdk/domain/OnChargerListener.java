/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package com.game.sdk.domain;

public interface OnChargerListener {
}
