// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// tipping settings of a payment (RenbezaHandler passes none).
package io.renbeza.client.domain

interface Tipping
