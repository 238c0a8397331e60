/*
 * Declares the DeviceInfo class, whose getInfo method takes no arguments and returns nothing.
 */
package net.landevan.pos.utils

class DeviceInfo {
  fun getInfo() {
  }
}
