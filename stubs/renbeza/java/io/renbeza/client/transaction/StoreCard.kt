// Stand-in for the Renbeza client SDK (io.renbeza.client.transaction), outside code that can't be had:
// the request to store the card of a payment (RenbezaHandler passes none).
package io.renbeza.client.transaction

interface StoreCard
