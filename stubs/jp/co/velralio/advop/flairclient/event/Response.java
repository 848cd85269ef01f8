/*
 * Stand-in for the device controller's client library: the reply of a controller request.
 */
package jp.co.velralio.advop.flairclient.event;

public class Response {
    public static final int RESPONSE_OK = 0;
    private final int mResponseCode;

    public Response(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
