// Stand-in for the app's backend (not the real server): one endpoint's handler.
package stubserver;

/** Returns JSONObject/JSONArray (json), String (text or json), byte[] (file bytes) or a Reply. */
public interface Handler {
    Object handle(Req req, Store store) throws Exception;
}
