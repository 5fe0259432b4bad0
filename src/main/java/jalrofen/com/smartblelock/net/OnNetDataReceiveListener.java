/*
 * Callback pair: a JSON object on success, a message string on failure.
 */
package jalrofen.com.smartblelock.net;

import org.json.JSONObject;

public interface OnNetDataReceiveListener {
    void onNetDataReceive(JSONObject jsonObject);
    void errDataReceive(String errMsg);
}
