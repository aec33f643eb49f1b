/*
 * Builds one studio project's display record from an OptionMap of string fields. Each entry that
 * is present becomes a typed value, and the duration and dates also get a formatted string, all
 * computed once in the constructor. Keys that are missing leave their fields null. setProjectName
 * both stores the name and passes it to StudioManager with the stored position and identifier, so
 * setPosition must keep the position current before a rename.
 */
package com.privodex.av.multitrack.studio;

import android.util.Base64;
import android.util.Size;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StudioTrackData {

    protected int mPosition;
    protected long mIdentifier;
    protected String mProjectName;
    protected Size mSize;
    protected Time mTotalDuration;
    protected String mTotalDurationTimeString;
    protected Date mCreationDate;
    protected String mCreationDateString;
    protected Date mModifiedDate;
    protected String mModifiedDateString;
    public boolean mIsOpened;

    public StudioTrackData(int position, long identifier, OptionMap info) {

        mPosition = position;
        mIdentifier = identifier;
        // The name is nested three levels deep, info["name"]["name"]["name"], and is Base64 text
        // decoded as UTF-8. If the middle map is missing, the name stays null.
        if (info.containsKey("name")) {
            OptionMap itemData = info.getOptionMap("name");

            OptionMap itemName = itemData.getOptionMap("name");
            if (itemName != null) {
                byte[] decodedBytes = Base64.decode(itemName.getString("name"), Base64.DEFAULT);
                mProjectName = new String(decodedBytes, StandardCharsets.UTF_8);
            }
        }

        if (info.containsKey("size")) {
            OptionMap itemSize = info.getOptionMap("size");
            // With a size entry but no width or height, the size is 0 x 0; with no size entry at
            // all it stays null. A non-numeric width or height makes Integer.parseInt throw
            // NumberFormatException out of the constructor.
            mSize = new Size(0, 0);
            if (itemSize.containsKey("width") && itemSize.containsKey("height")) {
                String ww = itemSize.getString("width");
                String hh = itemSize.getString("height");
                int w = Integer.parseInt(ww);
                int h = Integer.parseInt(hh);
                mSize = new Size(w, h);
            }
        }
        if (info.containsKey("total-duration")) {
            OptionMap itemData = info.getOptionMap("total-duration");
            // The duration text is produced here by getTimeFormattedString and cached, so
            // getTotalDurationTimeString does no formatting.
            double s = Double.parseDouble(itemData.getString("value"));
            mTotalDuration = new Time(s);
            mTotalDurationTimeString = getTimeFormattedString(mTotalDuration);
        }
        if (info.containsKey("date")) {
            OptionMap itemData = info.getOptionMap("date");
            // "interval" is read as a count of milliseconds since the epoch, which is what
            // java.util.Date(long) expects. The modified-date entry below follows the same rule.
            long s = Long.parseLong(itemData.getString("interval"));
            mCreationDate = new Date(s);
            mCreationDateString = getDateFormattedString(mCreationDate);
        }
        if (info.containsKey("modified-date")) {
            OptionMap itemData = info.getOptionMap("modified-date");
            long s = Long.parseLong(itemData.getString("interval"));
            mModifiedDate = new Date(s);
            mModifiedDateString = getDateFormattedString(mModifiedDate);
        }

        mIsOpened = false;
    }

    public String getDateFormattedString(Date date) {
        DateFormat dateFormat;
        // Uses a medium date and a short time in the first locale of the app's current
        // configuration, so the text follows the device language.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, GlobalContext.context().getResources().getConfiguration().getLocales().get(0));
        return dateFormat.format(date);
    }

    public String getHomeTimeFormattedString() {
        if (mTotalDuration != null) {
            // Unlike getTimeFormattedString, this always uses HH:mm:ss, so 125.4 s becomes
            // "00:02:05". The rounded seconds become a Date that many milliseconds past the epoch,
            // which is then printed as a clock time.
            double round = (double) Math.round(getTotalDuration().getSeconds());
            Time time = new Time(round);
            Date dateTime = new Date(time.getMillis());
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(timeZone);

            return dateFormat.format(dateTime);
        } else {
            // Returns null when the info map had no total-duration entry.
            return null;
        }
    }

    public long getIdentifier() {
        return mIdentifier;
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public String getModifiedDateString() {
        return mModifiedDateString;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getProjectId() {
        return StudioManager.projectIdString(mIdentifier);
    }

    public String getProjectName() {
        return mProjectName;
    }

    public Size getSize() {
        return mSize;
    }

    /**
     * Whole minutes come from the rounded seconds, and 60 minutes or more switches to
     * HH:mm:ss. For example, 125.4 s rounds to 125 s, gives 2 minutes and is shown as "02:05".
     */
    public String getTimeFormattedString(Time totalTime) {
        double round = (double) Math.round(totalTime.getSeconds());
        Time time = new Time(round);
        Date dateTime = new Date(time.getMillis());
        DateFormat dateFormat;
        // The minute count decides the pattern: 3600 s gives 60 minutes and "01:00:00", while 3599
        // s gives 59 minutes and "59:59".
        int minutes = (int) (round / 60);
        if (minutes >= 60) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // Printing in UTC stops the epoch-based Date from picking up the device's time-zone
        // offset, which would shift the hours.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(dateTime);
    }

    public Time getTotalDuration() {
        return mTotalDuration;
    }

    public String getTotalDurationTimeString() {
        return mTotalDurationTimeString;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setProjectName(String projectName) {
        mProjectName = projectName;
        if (projectName == null || projectName.isEmpty()) {
            // Null or empty names are replaced by the localized "general_untitled" string before
            // they are stored and sent on.
            mProjectName = GlobalResource.getString("general_untitled");
        }
        // StudioManager receives the substituted name rather than the empty one, together with the
        // current position and identifier.
        StudioManager.renameProjectData(mPosition, mIdentifier, mProjectName);
    }

    @Override
    public String toString() {
        return "StudioProjectItem{" +
                "mIndex=" + mPosition +
                ", mProjectName='" + mProjectName + '\'' +
                ", mCreationDate='" + mCreationDateString + '\'' +
                ", mTotalDurationTime='" + mTotalDurationTimeString + '\'' +
                '}';
    }

}
