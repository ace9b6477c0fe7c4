/*
 * Builds aria2 JSON-RPC requests. addUri assembles a three-part parameter list, and the pause,
 * unpause and remove helpers each send a single gid. statusKeys names the fields that the socket
 * listener reads from tellStatus replies. Type tokens tag a TypedRpcRequest with its expected
 * result type.
 */
package app.download.aria.socket.rpc;

import com.ralrilor.app.common.download.client.request.OptionsMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AriaRpcMethods {
  /**
   * Carries only its generic type argument, through anonymous or named subclasses; it has no
   * members.
   */
  public abstract static class TypeToken<R> {
  }

  public static final AriaRpcMethods.TypeToken<List<Object>> listType = new AriaRpcMethods.TypeToken<List<Object>>() {
  };

  public static final AriaRpcMethods.TypeToken<String> stringType = new AriaRpcMethods.TypeToken<String>() {
  };

  /**
   * These are exactly the fields read by the listener's progress and error handlers.
   */
  public static final JSONArray statusKeys = new JSONArray() {
    {
      put("gid");
      put("status");
      put("completedLength");
      put("downloadSpeed");
      put("totalLength");
      put("errorCode");
      put("errorMessage");
    }
  };

  public static TypedRpcRequest<String> addUri(String url, OptionsMap options) {
    try {
      ArrayList<String> uris = new ArrayList<String>();
      uris.add(url);
      // The params are the uri array, the options object and the queue position, in that order.
      Object[] params = new Object[3];
      JSONArray uriArray = new JSONArray();
      for (String uri : uris) {
        // A null url is skipped, which leaves an empty uri array.
        if (uri == null) {
          continue;
        }
        uriArray.put(uri);
      }
      params[0] = uriArray;
      if (options != null) {
        JSONObject optionsJson = new JSONObject();
        for (Map.Entry<String, OptionsMap.OptionValue> entry : options.entrySet()) {
          Object value;
          // Several values become a JSON array, a single value a plain string, and none an empty
          // string. Example: header ["A","B"] gives ["A","B"], while dir ["x"] gives "x".
          if (entry.getValue().values.length > 1) {
            value = entry.getValue().toJsonArray();
          } else {
            String[] values = entry.getValue().values;
            if (values.length == 0) {
              value = "";
            } else {
              if (values.length != 1) {
                throw new IllegalStateException("Too many elements!");
              }
              value = values[0];
            }
          }
          optionsJson.put(entry.getKey(), value);
        }
        params[1] = optionsJson;
      } else {
        // An empty object keeps the position in the third slot when there are no options.
        params[1] = new JSONObject();
      }
      // aria2 appends a download to the end of its waiting queue when the position exceeds the
      // queue size.
      params[2] = Integer.MAX_VALUE;
      return new TypedRpcRequest<String>("aria2.addUri", stringType, params);
    } catch (Throwable t) {
      // Any Throwable, including the IllegalStateException above, propagates unchanged.
      throw sneakyThrow(t);
    }
  }

  public static RpcRequest forcePauseAll() {
    return new RpcRequest("aria2.forcePauseAll");
  }

  /**
   * The argument is the aria2 gid of the download.
   */
  public static RpcRequest forcePause(String id) {
    return new RpcRequest("aria2.forcePause", id);
  }

  public static RpcRequest forceRemove(String id) {
    return new RpcRequest("aria2.forceRemove", id);
  }

  public static RpcRequest unpause(String id) {
    return new RpcRequest("aria2.unpause", id);
  }

  // 不声明受检异常而原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
