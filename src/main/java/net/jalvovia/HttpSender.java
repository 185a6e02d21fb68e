/*
 * Posts form-encoded parameters to a URL and returns the response body, either synchronously
 * through sendRequest or on a new thread through sendAsync, which reports to a ResponseCallback.
 * The constructor copies the given parameters into its own map. sendRequest clears and then sets
 * the shared failed flag, which sendAsync reads right after the call returns to choose onFailure
 * or onSuccess. Callbacks from sendAsync run on that background thread.
 */
package net.jalvovia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpSender {
    public interface ResponseCallback {
        void onSuccess(String response);
        void onFailure();
    }

    private final ResponseCallback listener;
    private String url;
    private Map params = new HashMap<>();
    // Set by sendRequest when the request could not be completed.
    private volatile boolean failed;

    public HttpSender(String url, Map params, ResponseCallback listener){
        Log.d("SendHTTP", "create");
        this.listener = listener;
        this.url = url;
        // A null map leaves params empty, so the request body is empty.
        if(params != null) this.params.putAll(params);
    }

    public void sendAsync(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String response = sendRequest();
                    // Network errors do not propagate out of sendRequest. They surface only
                    // through the failed flag, and the response is then an empty string.
                    if (failed) listener.onFailure();
                    else listener.onSuccess(response);
                }
                catch (UnsupportedEncodingException ex){
                    ex.printStackTrace();
                    // Reached only if UTF-8 encoding is reported unsupported while the body is
                    // built.
                    listener.onFailure();
                }
            }
        };
        new Thread(runnable).start();
    }

    public String sendRequest() throws UnsupportedEncodingException {
        Log.d("SendHTTP", "send");
        failed = false;
        String result = "";
        String data = "";
        // The raw map is read with String keys and values, and entries with null values are
        // skipped.
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for(Map.Entry<String, String> e: entries){
            if(e.getValue() != null){
                // Each pair is prefixed with &, so {a=1, b=x y} yields &a=1&b=x+y, in the order
                // the HashMap iterates.
                data += "&" + URLEncoder.encode(e.getKey(), "UTF-8") + "=" +
                        URLEncoder.encode(e.getValue(), "UTF-8");
            }
        }

        BufferedReader reader = null;
        OutputStreamWriter wr = null;
        try {
            URL mURL = new URL(this.url);
            // URL connection channel.
            URLConnection conn = mURL.openConnection();
            // Enabling output makes the connection send the body, which for HTTP URLs means a
            // POST.
            conn.setDoOutput(true);

            // Prepare request
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Obtain response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so each line gets \n added back; the final trim
            // removes the trailing one and any surrounding whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        }
        catch (Exception ex)
        {
            Log.e("SendHTTP", "request failed", ex);
            // result stays empty when any step fails, including a malformed URL or an HTTP error
            // status that makes getInputStream throw.
            failed = true;
        }
        finally {
            try
            {
                // Each close has its own try, so an error closing the writer does not skip closing
                // the reader.
                if (wr != null) wr.close();
            }
            catch (Exception ex) {}
            try
            {
                reader.close();
            }
            catch (Exception ex) {}
        }
        return result.trim();
    }
}
