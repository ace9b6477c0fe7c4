/*
 * A type token for requests whose result is left as Object.
 */
package app.download.aria.socket.rpc;

public final class ObjectTypeToken extends AriaRpcMethods.TypeToken<Object> {
}
