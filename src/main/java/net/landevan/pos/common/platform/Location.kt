/*
 * Location exposes getLocation, which takes an IState and returns nothing.
 */
package net.landevan.pos.common.platform

import net.landevan.pos.common.interfaces.IState

object Location {

    fun getLocation(appState: IState) {}

}
