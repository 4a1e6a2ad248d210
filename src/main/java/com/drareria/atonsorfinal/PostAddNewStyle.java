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
import java.io.InputStream;
import java.io.OutputStream;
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
 * This has the same request flow as the new-client upload, but it sends a NewStyleData record
 * under "data".
 */
public class PostAddNewStyle {
    private String URL;
    private Context context;
    private Bitmap[] bitmaps;
    private Bitmap[] metadatabitmaps;
    private AddNewStyle.NewStyleData newStyleData;
    private PostAddNewStyleCallback callback;
    private String token;
    private String uniqueloginid;

    public interface PostAddNewStyleCallback {
        void onSuccess(String response);
        void onError(String errorMessage);
    }

    /**
     * The URL is used as given. The token goes into the Authorization header as Bearer, and
     * uniqueloginid is sent under its own header name. Neither bitmap array may be null.
     */
    public PostAddNewStyle(String URL, String token, String uniqueloginid, Context context, Bitmap[] bitmaps,Bitmap[] metadatabitmaps, AddNewStyle.NewStyleData newStyleData , PostAddNewStyleCallback callback) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.metadatabitmaps = metadatabitmaps;
        this.newStyleData = newStyleData;
        this.callback = callback;
        this.token = token;
        this.uniqueloginid = uniqueloginid;
        this.URL = URL;

    }

    /**
     * Each call creates its own single-thread executor, performs exactly one POST and then shuts the
     * executor down.
     */
    public void execute() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        Callable<String> backgroundTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    URL url = new URL(URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("uniqueloginid", uniqueloginid);
                    // This is required before getOutputStream can be used to send the JSON body.
                    conn.setDoOutput(true);

                    // Create a JSON object to hold the data
                    JSONObject jsonParam = new JSONObject();

                    // Create a JSON array to hold the encoded bitmaps
                    JSONArray bitmapArray = new JSONArray();
                    JSONArray metabitmapArray = new JSONArray();

                    // Null entries are logged and skipped, so the JSON array can have fewer items
                    // than the input array.
                    for (Bitmap bitmap : bitmaps) {
                        if (bitmap != null) {
                            Bitmap downsampledBitmap = downsampleBitmap(bitmap);
                            bitmapArray.put(encodeBitmapToBase64(downsampledBitmap));
                            // Only the scaled copy is recycled; the caller's bitmap stays usable.
                            // createScaledBitmap returns the same object when no scaling is needed.
                            if (downsampledBitmap != bitmap) downsampledBitmap.recycle(); // Recycle the downsampled bitmap
                        } else {
                            Log.w("PostAddNewStyle", "Encountered null bitmap");
                        }
                    }

                    for (Bitmap bitmap : metadatabitmaps) {
                        if (bitmap != null) {
                            Bitmap downsampledBitmap = downsampleBitmap(bitmap);
                            metabitmapArray.put(encodeBitmapToBase64(downsampledBitmap));
                            if (downsampledBitmap != bitmap) downsampledBitmap.recycle(); // Recycle the downsampled bitmap
                        } else {
                            Log.w("PostAddNewStyle", "Encountered null bitmap");
                        }
                    }



                    // Add the bitmap array to the JSON object
                    jsonParam.put("bitmaps", bitmapArray);
                    jsonParam.put("metadatabitmaps", metabitmapArray);

                    // Add the data model to the JSON object
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(newStyleData);
                    // Converting the Gson output back into a JSONObject makes "data" a nested
                    // object rather than a quoted string.
                    jsonParam.put("data", new JSONObject(jsonString));

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    // Sent as UTF-8, so non-ASCII text in the data fields arrives unchanged.
                    dos.write(jsonParam.toString().getBytes(StandardCharsets.UTF_8));
                    dos.flush();
                    dos.close();

                    InputStream is = conn.getInputStream();
                    StringBuilder response = new StringBuilder();
                    int ch;
                    // The response is read byte by byte into chars, so only single-byte encodings
                    // come through unchanged.
                    while ((ch = is.read()) != -1) {
                        response.append((char) ch);
                    }
                    is.close();

                    return response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown, so get() throws and the failure reaches onError.
                    throw e;
                }
            }
        };

        FutureTask<String> futureTask = new FutureTask<>(backgroundTask);
        executorService.execute(futureTask);

        // Posted from the executor after the upload has finished, so get() does not block the main
        // thread. onError is reached when the upload fails, as get() then throws.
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
     * Caps the longer side at 1024 and keeps the proportions. For example, 4000x3000 gives scale
     * about 1.333, so the result is 1024x768.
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
     * PNG compression ignores the quality argument. Base64.DEFAULT wraps the text with newlines.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
