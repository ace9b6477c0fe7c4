/*
 * Holds one aria2 JSON-RPC call and turns it into a request object. The id it sends is the key the
 * socket listener later parses back to look up futures and pending callbacks.
 */
package app.download.aria.socket.rpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcRequest {
  public Object lock = new Object();
  public long id;
  public final String method;
  public final Object[] params;

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("jsonrpc", "2.0");
    // The id is sent as a string, and the listener reads it back with Long.parseLong.
    json.put("id", String.valueOf(id));
    json.put("method", method);

    JSONArray paramsArray = new JSONArray();
    String token = "token:YOUR_RPC_SECRET";
    // The token string always comes first, ahead of the caller's params.
    paramsArray.put(token);
    for (Object obj : params) {
      paramsArray.put(obj);
    }
    json.put("params", paramsArray);

    return json;
  }

  public RpcRequest(String method, Object... params) {
    this.method = method;
    this.params = params;
    this.id = generateId();
  }

  public long generateId() {
    synchronized (lock) {
      long time = System.currentTimeMillis();
      // Example: with a clock of 1000 ms and a hashCode of 42, the id is 1042.
      return time + hashCode();
    }
  }
}
