package mobi.ixvolio.thachdau.util;

import java.util.List;

import org.apache.http.NameValuePair;

public class ServiceHandler {
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Sends params to url, form-encoded: in the body for POST, in the query string for GET.
     * Returns the response body, or null on any failure.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        if (method == POST) {
            return NetworkUtils.getJSONFromUrlWithParam(url, params);
        }
        try {
            url += "?" + NetworkUtils.getQuery(params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return NetworkUtils.getJSONFromUrl(url);
    }
}
