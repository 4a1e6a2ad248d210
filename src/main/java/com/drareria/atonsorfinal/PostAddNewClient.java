package com.drareria.atonsorfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one new-client record and its two image sets to the server as a single JSON POST. The
 * result is delivered to the callback on the main thread.
 */
public class PostAddNewClient {
    private String URL;
    private Context context;
    private Bitmap[] bitmaps;
    private Bitmap[] metadatabitmaps;
    private AddClientFragment.NewClientData newClientData;
    private PostAddNewClientCallback callback;
    private String token;
    private String uniqueloginid;

    public interface PostAddNewClientCallback {
        void onSuccess(String response);
        void onError(String errorMessage);
    }

    /**
     * The URL is used as given. The token is sent as a Bearer credential, and uniqueloginid is
     * sent as a header of the same name. Both bitmap arrays must be non-null, though they may hold
     * null entries.
     */
    public PostAddNewClient(String URL,String token,String uniqueloginid,Context context, Bitmap[] bitmaps,Bitmap[] metadatabitmaps, AddClientFragment.NewClientData newClientData , PostAddNewClientCallback callback) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.metadatabitmaps = metadatabitmaps;
        this.newClientData = newClientData;
        this.callback = callback;
        this.token = token;
        this.uniqueloginid = uniqueloginid;
        this.URL = URL;

    }

    /**
     * Each call starts a new single-thread executor, makes exactly one request and then shuts the
     * executor down.
     */
    public void execute() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        Callable<String> backgroundTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(URL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("uniqueloginid", uniqueloginid);
                    // Without this, getOutputStream cannot write a request body.
                    conn.setDoOutput(true);

                    // Create a JSON object to hold the data
                    JSONObject jsonParam = new JSONObject();

                    // Create a JSON array to hold the encoded bitmaps
                    JSONArray bitmapArray = new JSONArray();
                    JSONArray metabitmapArray = new JSONArray();
                    // Add each bitmap to the JSON array

                    for (Bitmap bitmap : bitmaps) {
                        // Null entries are skipped with a warning rather than sent as
                        // placeholders. The array may therefore be shorter than the input.
                        if (bitmap != null) {
                            Bitmap downsampledBitmap = downsampleBitmap(bitmap);
                            bitmapArray.put(encodeBitmapToBase64(downsampledBitmap));
                        } else {
                            Log.w("PostAddNewClient", "Encountered null bitmap");
                        }
                    }

                    // This loop frees each scaled copy once it is encoded. The original bitmaps
                    // passed in are never recycled here.
                    for (Bitmap bitmap : metadatabitmaps) {
                        if (bitmap != null) {
                            Bitmap downsampledBitmap = downsampleBitmap(bitmap);
                            metabitmapArray.put(encodeBitmapToBase64(downsampledBitmap));
                            if (downsampledBitmap != bitmap) {
                                downsampledBitmap.recycle(); // Recycle the downsampled bitmap
                            }
                        } else {
                            Log.w("PostAddNewClient", "Encountered null bitmap");
                        }
                    }

                    jsonParam.put("bitmaps", bitmapArray);
                    jsonParam.put("metadatabitmaps", metabitmapArray);

                    // Add the data model to the JSON object
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(newClientData);
                    // The data is serialised with Gson and then parsed back into a JSONObject.
                    // This makes it nest as an object under "data" instead of as an escaped
                    // string.
                    jsonParam.put("data", new JSONObject(jsonString));

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    // The body is sent as UTF-8, so accented and non-Latin text arrives intact.
                    dos.write(jsonParam.toString().getBytes(StandardCharsets.UTF_8));
                    dos.flush();
                    dos.close();

                    Reader is = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder response = new StringBuilder();
                    int ch;
                    // The response is decoded as UTF-8 and appended one char at a time.
                    while ((ch = is.read()) != -1) {
                        response.append((char) ch);
                    }
                    is.close();

                    return response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network failure or an error status reaches the callback's onError.
                    throw e;
                } finally {
                    // Disconnecting closes the connection and its streams on every path.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        FutureTask<String> futureTask = new FutureTask<>(backgroundTask);
        executorService.execute(futureTask);

        // The single thread runs the request first, so the result is posted to the main thread only
        // once it is ready and futureTask.get() does not wait there. A failed request makes get
        // throw, and onError runs.
        executorService.execute(() -> handler.post(() -> {
            try {
                String response = futureTask.get();
                if (callback != null) {
                    callback.onSuccess(response);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
                Log.e("TAG", e.getMessage());
            }
        }));
        executorService.shutdown();
    }

    /**
     * Keeps the aspect ratio and caps the longer side at 1024. For example, 2048x1024 gives scale
     * 2.0, so the result is 1024x512. A 1000x2000 image gives scale 0.5, so the result is
     * 512x1024. Images already within 1024 on both sides keep their size, and an immutable one
     * comes back as the same object, not a copy.
     */
    private Bitmap downsampleBitmap(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int maxDimension = 1024; // Set your desired max dimension

        if (width > maxDimension || height > maxDimension) {
            float scale = (float) width / (float) height;
            if (scale > 1) {
                // Landscape image
                width = maxDimension;
                // The int cast truncates. For example, 3000x1000 gives scale 3.0, so the height is
                // 341.
                height = (int) (maxDimension / scale);
            } else {
                // Portrait image
                height = maxDimension;
                width = (int) (maxDimension * scale);
            }
        }

        return Bitmap.createScaledBitmap(originalBitmap, width, height, true);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
     * into the output.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
