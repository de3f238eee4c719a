package com.alritra.gamesdk.pay;

/**
 * The game's listener for products delivered without its server (held by LocalDeliverManager).
 */
public interface LocalDeliverListener {
}
