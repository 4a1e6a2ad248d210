package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Runs DataWorker through a real WorkManager, started by hand as an app would, with its input data. */
public class DataWorkerTest extends AppTestBase {

    @Test
    public void postsTheClientFromItsInputDataAndSucceeds() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        backend.businesses.get(admin.getBusinessId()).premium = "1";
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager is initialized here with its own configuration before getInstance is used; a
        // single-thread executor runs the worker off the main thread while waitFor polls.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        AddClientFragmentTest.photo(Color.MAGENTA).compress(Bitmap.CompressFormat.PNG, 100, png);
        Data input = new Data.Builder()
                .putString("bitmaps", new JSONArray().put(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).toString())
                .putStringArray("textFields", new String[]{"Nora", "Client", "nora@client.test", "5550002222"})
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DataWorker.class).setInputData(input).build();
        WorkManager.getInstance(context).enqueue(request);

        UUID id = request.getId();
        // Polls until the work reaches a finished state, then requires SUCCEEDED rather than
        // FAILED or CANCELLED.
        waitFor(() -> state(context, id).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, state(context, id));
        assertTrue(backend.clients.values().stream().anyMatch(c -> "Nora".equals(c.firstname)
                && admin.getBusinessId().equals(c.businessId) && "nora@client.test".equals(c.email)));
    }

    /**
     * Blocks on the future from getWorkInfoById and turns any failure into an AssertionError, so
     * the waitFor lambda throws no checked exception.
     */
    private static WorkInfo.State state(Context context, UUID id) {
        try {
            return WorkManager.getInstance(context).getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
