/*
 * Static helpers shared across screens: log wrappers gated by constant flags, screen size and
 * aspect queries, MAC address lookup, per-app traffic totals, date and time strings, calendar
 * provider writes, stream reading, email checks and font setting. The calendar helpers share state
 * through eventsList: pushAppointmentsToCalendar inserts an event and records the caller's id
 * against the provider's event id, and deleteCalendarEntry later looks that id up, deletes the
 * event and drops the mapping. Most helpers catch and print their own exceptions and fall back to
 * 0, false or "", so callers see a default rather than a failure.
 */
package com.lantatia.ott.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("all")
public class AppUtils {

	/**
	 * Compile-time switches for writeDebugLog and writeErrorLog; both true, so both always reach
	 * Log.
	 */
	private static final boolean isDebugEnabled = true;
	private static final boolean isErrorEnabled = true;
	private static final String DEBUG_TAG = "AMAZETV_DEBUG";
	private static RunningAppProcessInfo process;
	/**
	 * Maps the id a caller passes to pushAppointmentsToCalendar to the calendar provider's event
	 * id; it is static and unsynchronized, so it lives for the process and is shared by every
	 * caller.
	 */
	public static HashMap<Long, Long> eventsList = new HashMap<Long, Long>();

	public static void writeErrorLog(String tag, String message) {
		try {
			if (isErrorEnabled) {
				Log.e(tag, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeDebugLog(String tag, String message) {
		try {
			if (isDebugEnabled) {
				Log.d(tag, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the default display's metrics into a fresh DisplayMetrics each call; returns 0 if the
	 * lookup throws.
	 */
	public static int getWidth(Activity activity) {
		int width = 0;
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	public static int getHeight(Activity activity) {
		int height = 0;
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	/**
	 * 0.5625 is 9/16, so this gives the 16:9 height for a width, truncated toward zero: 1920 gives
	 * 1080, 1000 gives 562.
	 */
	public static int getAspectRatioValue(int width) {
		int height = 0;
		try {
			height = (int) (width * 0.5625);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	public static boolean isFullHD(Activity activity) {
		boolean isFullHD = false;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			AppUtils.writeErrorLog("Device", width + " * " + height);
			// Only the width is tested, so any display exactly 1920 pixels wide counts as full HD
			// whatever its height.
			if (width == 1920) {
				isFullHD = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFullHD;
	}

	@SuppressLint("NewApi")
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null
						&& !intf.getName().equalsIgnoreCase(interfaceName))
					continue;
				byte[] mac = intf.getHardwareAddress();
				// A matching interface with no hardware address ends the search at once with "",
				// so later interfaces are not tried.
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					buf.append(String.format("%02X:", mac[i]));
				}
				// Drops the trailing colon that the loop appends after every byte; an empty
				// address array leaves the buffer empty.
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Finds this process among the running processes by pid and returns its uid's transmitted byte
	 * total formatted by formatDataSize; returns "" if no running entry has this pid.
	 */
	public static String getSendData(Activity activity) {
		// determine a list of running processes
		ActivityManager mActivityManager = (ActivityManager) activity
				.getSystemService(activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> PIDs = mActivityManager
				.getRunningAppProcesses();
		String sendData = "";
		for (int i = 0; i < PIDs.size(); i++) {
			RunningAppProcessInfo info = PIDs.get(i);
			if (info.pid == android.os.Process.myPid()) {
				Log.d("", " " + info.uid);
				long amount = TrafficStats.getUidTxBytes(info.uid);
				Log.d("", "send data " + amount + " " + info.uid);
				// The total is per uid, so it counts traffic from every process sharing this app's
				// uid, not just this one.
				return formatDataSize(amount);
			}
		}

		return sendData;
	}

	/**
	 * Same lookup as getSendData but reads the uid's received byte total.
	 */
	public static String getReceivedData(Activity activity) {
		// determine a list of running processes
		ActivityManager mActivityManager = (ActivityManager) activity
				.getSystemService(activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> PIDs = mActivityManager
				.getRunningAppProcesses();
		String receivedData = "";
		for (int i = 0; i < PIDs.size(); i++) {
			RunningAppProcessInfo info = PIDs.get(i);
			if (info.pid == android.os.Process.myPid()) {
				Log.d("", " " + info.uid);
				long amount = TrafficStats.getUidRxBytes(info.uid);
				Log.d("", "send data " + amount + " " + info.uid);
				return formatDataSize(amount);
			}
		}

		return receivedData;
	}

	/**
	 * Picks the largest unit whose value is strictly above 1 and prints two decimals: 1536 gives
	 * 1.5 KB as "1.50 KB", 5242880 gives "5.00 MB", while exactly 1024 is not above 1 KB and
	 * prints "1024.00 B".
	 */
	public static String formatDataSize(long data) {
		double kbSize = (double) data / 1024;
		double mbSize = kbSize / 1024;
		double gbSize = mbSize / 1024;
		double tbSize = gbSize / 1024;
		// DecimalFormat uses the default locale's symbols, so the decimal separator can differ
		// between devices.
		DecimalFormat df = new DecimalFormat("0.00");
		if (tbSize > 1)
			return df.format(tbSize).concat(" TB");
		else if (gbSize > 1)
			return df.format(gbSize).concat(" GB");
		else if (mbSize > 1)
			return df.format(mbSize).concat(" MB");
		else if (kbSize > 1)
			return df.format(kbSize).concat(" KB");
		else
			return df.format(data).concat(" B");
	}

	public static String getCurrentTime() {
		Locale locale = Locale.US;
		// Twelve-hour clock with a US AM/PM marker, for example "09:05 PM".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", locale);
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		return sdf.format(date);
	}

	public static String getCurrentDate() {
		Locale locale = Locale.US;
		// Full weekday, short month and day, for example "Monday Jan 05".
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd", locale);
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		return sdf.format(date);
	}

	public static int deleteCalendarEntry(long id, Context context) {
		// Unboxing throws NullPointerException when id was never stored by
		// pushAppointmentsToCalendar, so only ids it recorded may be passed.
		long calID = eventsList.get(id);
		int rows = 0;
		Uri deleteUri = null;
		// The provider row is addressed by appending the stored event id to the events URI.
		deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, calID);
		rows = context.getContentResolver().delete(deleteUri, null, null);
		Log.e(DEBUG_TAG, "Deleted " + rows + " calendar events entry.");
		// The mapping is removed after the delete call, even when it reported zero rows.
		eventsList.remove(id);
		return rows;
	}

	/**
	 * Instance method, unlike the rest of the class, so it needs an AppUtils object; the id here
	 * is the provider's event id, not a key of eventsList.
	 */
	public int UpdateCalendarEntry(int id, Context context) {

		int rows = 0;

		ContentValues values = new ContentValues();
		// Set the new title of the event
		values.put(Events.TITLE, "Changed Event Title");

		// Flag for the event row; this method adds no reminder row itself.
		values.put(Events.HAS_ALARM, 1);

		// We need to explicitly tell which event we would like to modify,
		// so we create the appropriate content URI with the event id
		// that will let us do this.
		Uri updateUri = ContentUris.withAppendedId(
				Uri.parse("content://com.android.calendar/events"), id);

		// The update call returns the number of rows affected.
		rows = context.getContentResolver().update(updateUri, values, null,
				null);
		Log.i(DEBUG_TAG, "Updated " + rows + " calendar entry.");
		return rows;

	}

	/**
	 * Inserts an event into calendar 1 spanning bookingDate to bookingTimeEnd in epoch
	 * milliseconds, then optionally a reminder row and an attendee row keyed by the new event id.
	 * The new event id is parsed from the last path segment of the returned URI; if the insert
	 * returns null this throws before anything is recorded. Returns the caller's id, not the event
	 * id, since the mapping is kept in eventsList.
	 */
	public static long pushAppointmentsToCalendar(Activity activity, long id,
			String addTitle, String addDetails, int status, long bookingDate,
			long bookingTimeEnd, boolean addReminder, boolean addAttendee) {
		int calID = 1;
		long startMillis = 0;
		long endMillis = 0;
		startMillis = bookingDate;
		endMillis = bookingTimeEnd;
		ContentResolver cr = activity.getApplicationContext()
				.getContentResolver();

		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, calID);
		values.put(Events.TITLE, addTitle);
		values.put(Events.DESCRIPTION, addDetails);
		values.put(Events.DTSTART, startMillis);
		values.put(Events.DTEND, endMillis);
		values.put(Events.STATUS, status);
		values.put(Events.EVENT_TIMEZONE, "UTC/GMT");
		values.put(Events.HAS_ALARM, 1);
		Uri uri = cr.insert(Uri.parse("content://com.android.calendar/events"),
				values);
		long eventID = Long.parseLong(uri.getLastPathSegment());
		// Storing an id that is already present replaces its mapping, leaving the older event in
		// the calendar but no longer reachable through deleteCalendarEntry.
		eventsList.put(id, eventID);
		// adding reminder
		if (addReminder) {
			values = new ContentValues();
			values.put(Reminders.EVENT_ID, eventID);
			// Alert five minutes before DTSTART.
			values.put(Reminders.MINUTES, 5);
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			cr = activity.getApplicationContext().getContentResolver();
			cr.insert(Uri.parse("content://com.android.calendar/reminders"),
					values);
		}
		// add attendee
		if (addAttendee) {
			values = new ContentValues();
			values.put(Attendees.EVENT_ID, eventID);
			values.put(Attendees.ATTENDEE_NAME, "xxxxx");// Attendees name
			values.put(Attendees.ATTENDEE_EMAIL, "attendee@mail.example");// Attendee
																		// E-mail
			values.put(Attendees.ATTENDEE_RELATIONSHIP,
					Attendees.RELATIONSHIP_NONE);
			values.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_NONE);
			values.put(Attendees.ATTENDEE_STATUS,
					Attendees.ATTENDEE_STATUS_NONE);
			cr = activity.getApplicationContext().getContentResolver();
			cr.insert(
					Uri.parse("content://com.android.calendar/attendees"),
					values);
		}
		return id;
	}

	private boolean checkPermissionForCalendar(Activity activity) {
		int resultCalendar = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return resultCalendar == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reads the stream line by line and rejoins with "\n", so "\r\n" endings become "\n" and
	 * non-empty output always ends with a newline; text read before an exception is still
	 * returned, and the stream is not closed here.
	 */
	public static String getStringFromBuffer(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Uses the platform's email pattern; a null target throws rather than returning false.
	 */
	public static boolean isValidMail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();

	}

	/**
	 * Loads the font asset on every call; a missing asset is caught and printed, leaving the
	 * view's typeface unchanged.
	 */
	public static void setArialFont(Context context, View view) {
		try {
			Typeface myTypefaceArial = Typeface.createFromAsset(
					context.getAssets(), "fonts/arial.ttf");
			// EditText and AppCompatButton both extend TextView, so this first branch already
			// covers them and the later checks set the same typeface again.
			if (view instanceof TextView)
				((TextView) view).setTypeface(myTypefaceArial);
			if (view instanceof EditText)
				((EditText) view).setTypeface(myTypefaceArial);
			if (view instanceof AppCompatButton)
				((AppCompatButton) view).setTypeface(myTypefaceArial);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Same as setArialFont with a different asset, and without the AppCompatButton check.
	 */
	public static void setArialNarFont(Context context, View view) {
		try {
			Typeface myTypefaceArial = Typeface.createFromAsset(
					context.getAssets(), "fonts/arialn.TTF");
			if (view instanceof TextView)
				((TextView) view).setTypeface(myTypefaceArial);
			if (view instanceof EditText)
				((EditText) view).setTypeface(myTypefaceArial);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * taxPercentage is a percentage. For example amount 200 at 18 gives 36.0.
	 */
	public static double getTaxAmount(double amount, double taxPercentage) {
		return (amount * taxPercentage) / 100;

	}
}
