/*
 * Background WorkManager job that reads Base64 images and text fields from its input data,
 * re-encodes each image as PNG Base64 and posts both as JSON to the AddNewClient endpoint with the
 * stored session headers. Missing images, exceptions and error statuses all end in failure.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataWorker extends Worker {

    public DataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        HttpURLConnection connection = null;
        try {
            // Retrieve the list of bitmaps and text fields
            List<Bitmap> bitmaps = getBitmapsFromInputData();
            // No decodable image list means failure before any connection opens.
            if (bitmaps == null || bitmaps.isEmpty()) {
                return Result.failure();
            }
            String[] textFields = getTextFieldsFromInputData();

            // Sending data to the server
            URL url = new URL(Constants.DrareRiaAPIUrl + "AddNewClient.php");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The endpoint takes the stored session's headers, as PostAddNewClient sends them
            SecureStorage secureStorage = new SecureStorage(getApplicationContext());
            connection.setRequestProperty("Authorization", "Bearer " + secureStorage.getSessionToken());
            connection.setRequestProperty("uniqueloginid", secureStorage.getUniqueLoginId());
            connection.setDoOutput(true);

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each decoded bitmap is compressed again rather than the input strings being
            // forwarded as they came.
            for (Bitmap bitmap : bitmaps) {
                jsonArray.put(encodeBitmapToBase64(bitmap));
            }
            jsonObject.put("bitmaps", jsonArray);
            jsonObject.put("textFields", new JSONArray(textFields));

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();
            os.close();

            // For error statuses of 400 and up, getInputStream throws an IOException, which the
            // catch turns into failure.
            InputStream is = connection.getInputStream();
            StringBuilder response = new StringBuilder();
            int ch;
            while ((ch = is.read()) != -1) {
                response.append((char) ch);
            }
            is.close();

            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        } finally {
            // Disconnecting closes the connection and its streams on every path, failures too.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Expects "bitmaps" as a JSON array string of Base64 strings; a missing or empty value, or any
     * parse error, returns null.
     */
    private List<Bitmap> getBitmapsFromInputData() {
        try {
            String bitmapsInput = getInputData().getString("bitmaps");
            if (bitmapsInput == null || bitmapsInput.isEmpty()) {
                return null;
            }

            JSONArray jsonArray = new JSONArray(bitmapsInput);
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                byte[] decodedBytes = Base64.decode(jsonArray.getString(i), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                bitmaps.add(bitmap);
            }
            return bitmaps;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String[] getTextFieldsFromInputData() {
        // Returns whatever string array was stored under "textFields", or null when none was set.
        return getInputData().getStringArray("textFields");
    }

    // Method to encode Bitmap to Base64
    private String encodeBitmapToBase64(Bitmap bitmap) {
        // PNG is lossless, so the quality value 100 has no effect.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
