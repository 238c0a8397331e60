// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// a card scheme to restrict a payment to (RenbezaHandler passes none).
package io.renbeza.client.domain

interface Scheme
