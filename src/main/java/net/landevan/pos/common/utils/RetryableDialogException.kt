package net.landevan.pos.common.utils

/**
 * Thrown where an operation may be retried by the user: the page shows a dialog with this title,
 * message and button text (FlowPOSJS offers "go offline" or "retry").
 */
class RetryableDialogException(val title: String, message: String, val button: String) : Exception(message)
