/*
 * Serializable base type that Attempt, Progress and Story extend; it holds no state.
 */
package app.progress;

import java.io.Serializable;

import org.json.JSONObject;

public class ApiModel implements Serializable {

    public ApiModel() {
    }

    public ApiModel(JSONObject in) {

    }
}
