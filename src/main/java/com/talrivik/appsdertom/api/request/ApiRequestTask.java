/*
 * Runs one API call over HttpURLConnection on an AsyncTask background thread and hands the outcome
 * to a ResponseCallback. doInBackground calls executeRequest, which sends the request in up to two
 * attempts and parses either the success body or the server error body into a Pair of exception
 * and result. onPostExecute then passes that Pair to deliverResult, which treats a null exception
 * as success. Subclasses change headers and the POST payload by overriding configureConnection and
 * writeBody.
 */
package com.talrivik.appsdertom.api.request;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.api.error.RequestUtils;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.ServerError;
import com.talrivik.appsdertom.response.ResponseParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONException;

public class ApiRequestTask extends ExecutableTask {
    private static final String TAG = ApiRequestTask.class.getSimpleName();
    protected ResponseCallback callback;
    protected TreeMap params;
    private RequestType requestType;
    private String path;
    private CacheControl cacheControl;
    // Each task takes the next id from the shared counter.
    private int requestId = nextRequestId++;
    /**
     * Static fields are initialised before any instance initialiser reads them, so the first task
     * gets id 1, the next 2, and so on.
     */
    private static int nextRequestId = 1;

    protected ApiRequestTask(ApiRequestBuilder rb) {
        this.callback = rb.callback;
        this.requestType = rb.requestType;
        this.path = rb.path;
        this.params = rb.params;
        this.cacheControl = rb.cacheControl;
        // Replacing a missing map lets deliverResult and subclasses put entries without a null
        // check.
        if (this.params == null) {
            this.params = new TreeMap();
        }
    }

    public int getRequestId() {
        return this.requestId;
    }

    /**
     * Returns Pair(exception, parsed). For example, a 200 with a parseable body gives (null,
     * object), a 404 with an error body gives (ApiException, null), and an IOException on both
     * attempts gives (IOException, null).
     */
    protected Pair executeRequest(Void... p) {
        Exception er = null;
        HttpURLConnection urlConnection = null;
        int responseCode = 0;
        boolean isError = false;
        boolean forceNoCache = false;
        String body = null;

        Log.d(TAG, this.toString() + " started");
        // Built once from path, parameters and HTTP method, and reused by both attempts.
        String requestUrl = RequestUtils.buildSignedUrl(this.path, this.params, this.requestType.getHttpMethod());
        Log.d(TAG, requestUrl);
        long startTime = System.nanoTime();

        // A second attempt is made with caching disabled when the first one yields no body.
        for (int attempt = 0; !this
                .isCancelled() && TextUtils.isEmpty(body) && attempt < 2; ++attempt) {
            // Only the last attempt's exception is kept, so a failed first attempt followed by a
            // good second one ends as success.
            er = null;
            try {
                urlConnection = (HttpURLConnection) new URL(requestUrl)
                        .openConnection();
                urlConnection.setRequestProperty("User-Agent",
                        System.getProperty("http.agent"));
                this.configureConnection(urlConnection);
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                // On the second attempt the caller's cache control is replaced by NO_CACHE.
                if (forceNoCache) {
                    urlConnection.addRequestProperty("Cache-Control",
                            CacheControl.NO_CACHE.toHeaderValue());
                    Log.i(TAG, this.toString()
                            + " forced cache control value = NO_CACHE");
                } else if (this.cacheControl != null) {
                    Log.i(TAG, this.toString()
                            + " requested cache control value = "
                            + this.cacheControl.toHeaderValue());
                    urlConnection.addRequestProperty("Cache-Control",
                            this.cacheControl.toHeaderValue());
                }

                // setDoOutput and chunked mode must be set before getOutputStream; a chunk length
                // of 0 selects the default chunk size.
                if (this.requestType.getHttpMethod().equals("POST")) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setChunkedStreamingMode(0);
                    OutputStream os = new BufferedOutputStream(
                            urlConnection.getOutputStream());
                    this.writeBody(os);
                    os.close();
                }
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();
                // A 404, for example, is read from the error stream and later goes to parseError,
                // while a 200 is read from the normal stream.
                isError = responseCode >= 300;
                InputStream is = isError ? urlConnection.getErrorStream()
                        : urlConnection.getInputStream();
                body = this.readStream(new BufferedInputStream(is));
            } catch (IOException io) {
                er = io;
                Log.e(TAG, this.toString()
                        + " an IOException while executing request", er);
            } catch (Exception ex) {
                er = ex;
                Log.e(TAG, this.toString()
                        + " an Exception while executing request", er);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // After this flag is set, the loop condition still stops after a second empty result,
            // because attempt reaches 2.
            if (TextUtils.isEmpty(body) && !forceNoCache) {
                forceNoCache = true;
            }
        }

        long execTime = System.nanoTime() - startTime;

        Object parsed = null;
        long parseTime = 0;
        // Parsing is skipped after a transport exception or cancellation, leaving parsed null. An
        // error status wraps the parsed ServerError in ApiException as the failure.
        if ((er == null) && (!this.isCancelled())) {
            ResponseParser parser = ResponseParser.getInstance();
            long parseStart = System.nanoTime();
            try {
                if (isError) {
                    ServerError serverError = parser.parseError(body);
                    er = new ApiException(serverError);
                } else {
                    parsed = parser.parseResponse(this.requestType, body);
                }
            } catch (JSONException json) {
                er = json;
                Log.e(TAG, this.toString()
                        + " an JSONException while parsing request response",
                        er);
                Log.e(TAG, "strEntity=" + body);
            }
            parseTime = System.nanoTime() - parseStart;
        }
        // Nanoseconds are divided into milliseconds; for example, 250000000 ns logs as 250.0.
        // parseTime is left out when parsing did not run.
        Log.d(TAG, this.toString() + " finishing [" + responseCode
                + "], execTime=" + (execTime / 1000000.0d)
                + ((parseTime > 0) ? ", parseTime=" + parseTime / 1000000.0d : ""));

        return new Pair(er, parsed);
    }

    protected void configureConnection(HttpURLConnection c) {
        c.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
    }

    protected void writeBody(OutputStream out) throws IOException {
        out.write(RequestUtils.buildQuery(this.params).getBytes());
    }

    /**
     * A cancelled task notifies nobody. async_request_id is put into params before the callback,
     * so callers can match the response against getRequestId().
     */
    protected void deliverResult(Pair result) {
        if (!this.isCancelled()) {
            this.params.put("async_request_id", String.valueOf(this.requestId));
            if (this.callback != null) {
                if (result.first == null) {
                    this.callback.onSuccess(this.requestType, result.second, this.params);
                } else {
                    this.callback.onFailure(this.requestType, (Exception) result.first,
                            this.params);
                }
            }
        }
    }

    /**
     * Every line, including the last, gets a trailing "\n". A read error is logged and thrown on, so
     * a cut-off body is not returned. The stream is always closed.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
        StringBuilder bs = new StringBuilder();
        String line = null;

        try {
            while ((line = buffreader.readLine()) != null) {
                bs.append(line).append("\n");
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bs.toString();
    }

    /**
     * Used as the prefix of this task's log lines, e.g. AsReq[GET_ITEMS, id=3].
     */
    public String toString() {
        return "AsReq[" + this.requestType + ", id=" + this.requestId + "]";
    }

    /**
     * Arguments given to execute are ignored; every input comes from the builder.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return this.executeRequest();
    }

    /**
     * AsyncTask runs this on the UI thread only when the task was not cancelled.
     */
    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Pair) result);
    }

    /**
     * AsyncTask sets FINISHED after onPostExecute or onCancelled has returned.
     */
    public boolean isFinished() {
        return this.getStatus().equals(AsyncTask.Status.FINISHED);
    }
}
