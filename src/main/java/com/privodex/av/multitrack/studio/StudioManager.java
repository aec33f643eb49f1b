/*
 * Static helpers that store projects on disk and track one draft in the "studio" preferences. A
 * project's folder is derived from its identifier. Saving writes the XML and records the
 * identifier and name as the draft. Deleting removes the folder and, if it held the draft, clears
 * that record and withdraws the reminder. Reminder data is built from the draft record, but only
 * while its track file still exists.
 */
package com.privodex.av.multitrack.studio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.GlobalNotification;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.data.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Saved video projects: each one a folder under files/studio holding track.xml and cover.jpg. The
 * last project saved is the draft that a reminder notification points at.
 */
public class StudioManager {

    private static final String TRACK_FILE = "track.xml";
    private static final String COVER_FILE = "cover.jpg";
    private static final String DRAFT_KEY = "studio_draft";
    /**
     * 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DRAFT_DELAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE.
        return GlobalContext.context().getSharedPreferences("studio", 0);
    }

    public static String projectIdString(long identifier) {
        return "project_" + identifier;
    }

    public static String getProjectPath(long identifier) {
        // Example: identifier 42 gives files/studio/project_42.
        return new File(new File(GlobalContext.context().getFilesDir(), "studio"), projectIdString(identifier)).getPath();
    }

    /** Writes the track's XML and marks it as the draft; returns its project id. */
    public static String saveMultiTrack(MultiTrack track) throws IOException {
        File dir = new File(getProjectPath(track.getIdentifier()));
        dir.mkdirs();
        Data data = new Data();
        track.appendTo(data);
        Files.write(new File(dir, TRACK_FILE).toPath(), data.getText().getBytes(StandardCharsets.UTF_8));
        // The draft is recorded only after the file write succeeds, because a failed write throws
        // before this line.
        preferences().edit().putLong(DRAFT_KEY, track.getIdentifier()).putString(DRAFT_KEY + "_name", track.getName()).apply();
        return projectIdString(track.getIdentifier());
    }

    public static void saveBitmap(String projectId, Bitmap bitmap) {
        // Takes the id string returned by saveMultiTrack, so it resolves to the same folder as
        // getProjectPath.
        File dir = new File(new File(GlobalContext.context().getFilesDir(), "studio"), projectId);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, COVER_FILE))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Replaces the saved project's name (Base64 of its UTF-8 bytes, as MultiTrack writes it). */
    public static void renameProjectData(int position, long identifier, String name) {
        File file = new File(getProjectPath(identifier), TRACK_FILE);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String encoded = android.util.Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
            // Only the first name element is replaced. Base64 output contains no $ or \, so it is
            // safe as a literal in the replacement string.
            text = text.replaceFirst("<name><!\\[CDATA\\[.*?\\]\\]></name>", "<name><![CDATA[" + encoded + "]]></name>");
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteProject(long identifier) {
        File dir = new File(getProjectPath(identifier));
        File[] files = dir.listFiles();
        if (files != null) {
            // Deletes the folder's direct contents first; File.delete removes only empty folders.
            for (File file : files) file.delete();
        }
        dir.delete();
        // The draft record and its reminder are cleared only when the deleted project is the
        // current draft.
        if (preferences().getLong(DRAFT_KEY, -1) == identifier) {
            preferences().edit().remove(DRAFT_KEY).remove(DRAFT_KEY + "_name").apply();
            clearDraftProject();
        }
    }

    public static void deleteProject(MultiTrack track) {
        deleteProject(track.getIdentifier());
    }

    /** Withdraws the draft's pending reminder. */
    public static void clearDraftProject() {
        GlobalNotification.removeNotification(DRAFT_KEY);
    }

    /** The reminder for a draft that still exists on disk, or null. */
    public static Map<String, String> getDraftNotificationData() {
        long identifier = preferences().getLong(DRAFT_KEY, -1);
        if (identifier < 0 || !new File(getProjectPath(identifier), TRACK_FILE).exists()) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        data.put("key", DRAFT_KEY);
        data.put("message", preferences().getString(DRAFT_KEY + "_name", ""));
        // The reminder is due 24 hours from now, stored as epoch milliseconds;
        // addDraftNotification parses the value back.
        data.put("date", String.valueOf(System.currentTimeMillis() + DRAFT_DELAY_MILLIS));
        return data;
    }

    public static void addDraftNotification(Map<String, String> data) {
        GlobalNotification.addNotification(new Date(Long.parseLong(data.get("date"))), data.get("message"), null, data.get("key"));
    }
}
