/*
 * Throwable whose message ErrorMessageHandler shows the user as toast text.
 */
package app.obrodex.flow

class MessageException(message: String): Throwable(message)
