/*
 * An RpcRequest tagged with a result type token that the constructor does not store.
 */
package app.download.aria.socket.rpc;

public class TypedRpcRequest<R extends Object> extends RpcRequest {
    public TypedRpcRequest(String method, AriaRpcMethods.TypeToken<R> type, Object... params) {
        super(method, params);
    }
}
