package cc.talvalio.mrmzapp.wxapi.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * GETs the url (https or http) and returns its body as a JSONObject. Blocks: call it off the
     * main thread.
     */
    public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
