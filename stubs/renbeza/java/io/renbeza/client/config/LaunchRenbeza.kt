// Stand-in for the Renbeza client SDK (io.renbeza.client.config), outside code that can't be had:
// opening the payment app itself (its own screens, e.g. settings); the result tells if it opened.
package io.renbeza.client.config

import io.renbeza.client.Operation

interface LaunchRenbeza : Operation<Boolean>
