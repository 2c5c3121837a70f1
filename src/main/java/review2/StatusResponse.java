/*
 * Reads the integer status from a JSON response body.
 */
package review2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StatusResponse implements Serializable {

    private int status;

    public static StatusResponse parse(String responseBody){

        StatusResponse statusResponse = new StatusResponse();

        try {
            JSONObject object = new JSONObject(responseBody);

            // A missing or non-numeric status gives 0; a body that is not valid JSON makes parse
            // return null.
            statusResponse.setStatus(object.optInt("status",0));

            return statusResponse;

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
