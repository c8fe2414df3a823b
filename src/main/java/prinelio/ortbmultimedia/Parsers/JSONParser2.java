package prinelio.ortbmultimedia.Parsers;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends params to url, in the query for "GET" and as a form for "POST", and parses the answer as
 * a JSONObject. Gives null when the request or the parsing fails.
 */
public class JSONParser2 {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpUriRequest request;
            if (method.equals("POST")) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                request = post;
            } else {
                request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
