/*
 * Gathers static helpers for a vehicle-tracking Android app: text and number parsing, a small
 * arithmetic evaluator, linear interpolation over calibration tables, yyyy-MM-dd date ranges for
 * report filters, map marker icons and bitmaps, sensor tiles added to a LinearLayout, and several
 * dialogs. Sensor display runs through checkAndSetSensor, which turns a raw reading into text with
 * evalExp for formulas, sortJsonArray and getFuelValue for calibration, and getDrawable for the
 * icon, then builds the same tile addSensorLinearLayoutItem builds. Date filters go through
 * getFilteredDates or getGraphFilteredDates, which use getWeekStartDate, addDays and addMonth to
 * fill a DatesModel. The one mutable shared field is the static internetDialog, kept between
 * connectivity-error calls. View-building methods take the app-wide context from
 * Application.getApp(), while the dialog methods need a context that is an Activity.
 */
package com.bd.easytraxstandard.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.AppWebView;
import com.bd.easytraxstandard.activities.LoginActivity;
import com.bd.easytraxstandard.asyncktask.ChangeSettingsTask;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.callbacks.OnSettingsChanged;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except showBottomSheetDialogFragment is static; that one needs a Helper instance to
 * be called.
 */
public class Helper {
	private static final String TAG = "Helper";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String IMEI = "imei";
	/**
	 * Midnight time used as both start and end time by every whole-day range below, so a range
	 * such as "Today" reads from one midnight to the next.
	 */
	public static final String ZERO_TIME = "00:00:00";
    /**
     * Static and package-private, so the connectivity dialog outlives a single call;
     * showConnectivityErrorDialog rebuilds it only when it is null or owned by another activity.
     */
    static Dialog internetDialog;

	/**
	 * Splits a string into its leading letters and the rest starting at the first digit.
	 * E.g. ABCD1234 will return ["ABCD", "1234"] as string array
	 */
	public static String[] formatString(String str) {
		StringBuilder nonNumbers = new StringBuilder();
		StringBuilder numbers = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			String single = String.valueOf(str.charAt(i));

			// The digit test matches only the ASCII digits 0 to 9, and the first one found moves
			// the whole remaining tail, letters included, into the second part: "AB12C3" gives
			// ["AB", "12C3"]; a string with no digits gives [str, ""], and an empty string gives
			// two empty strings.
			if (single.matches("\\d")) {
				numbers.append(str.substring(i));
				break;
			} else {
				nonNumbers.append(single);
			}
		}

		return new String[]{nonNumbers.toString(), numbers.toString()};
	}

	/**
	 * Asks for confirmation before logging out. The button labelled "Ok" is registered as the
	 * negative button and carries the logout work, while "Cancel" is the positive button and only
	 * dismisses. context must be an Activity, because the logout path casts it to finish the
	 * screen stack.
	 */
	public static void logout(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context)
				.setMessage("Logout from your Account ?")
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The notification email is read from loginSettings before
                        // loginSettings.clearAll below runs, since the topic unsubscribe needs
                        // that value.
                        LoginSettings loginSettings = new LoginSettings(context);
                        //unsubscribing from notification
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(loginSettings.getEmailForNotification());

                        MainPrefs mainPrefs = new MainPrefs(context, "main_pref");
                        MainPrefs fnSettingPrefs = new MainPrefs(context, "fn_settings");
                        MainPrefs fnObjectsPrefs = new MainPrefs(context, "fn_objects");

                        // Clears the three named preference stores and the login settings before
                        // the logged-in flag is written.
                        mainPrefs.clearAll();
                        fnSettingPrefs.clearAll();
                        fnObjectsPrefs.clearAll();
                        loginSettings.clearAll();

                        // Written after mainPrefs.clearAll so the clear cannot erase it; the value
                        // is the string "false", not a boolean.
                        mainPrefs.setData("is_logged_in", "false");
                        ((Activity) context).finish();
                        ((Activity) context).finishAffinity();
                        // finishAffinity closes this activity and those below it with the same
                        // affinity in the task, so Back from the login screen started here does
                        // not lead back to them.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });

        // Any exception from show() is printed and swallowed, which leaves the user logged in with
        // no dialog shown.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each literal escape made of a backslash, the letter u and four hex digits into the one
     * char it names, so backslash, u, 0041 becomes "A"; other text is left as it is.
     */
    public static String addressfilter(String atext) {
        int index = atext.indexOf("\\u");
        // The bound keeps six chars available from index, so an escape cut short at the end of the
        // string ends the loop and stays as plain text.
        while(index>-1 && index <= atext.length() - 6) {
            // The four chars after the u are read as base 16; any non-hex char there throws
            // NumberFormatException, which this method does not catch.
            int numbervalue = Integer.parseInt(atext.substring(index+2, index+6), 16);
            atext = atext.substring(0, index) + ((char) numbervalue) + atext.substring(index+6);
            // The search restarts from the beginning of the rebuilt string, so a decoded backslash
            // that is followed by u and four hex digits is decoded again on the next pass.
            index = atext.indexOf("\\u");
        }
        return atext;
    }

	/**
	 * Anchors a popup menu to the button and switches the map type straight to the item picked;
	 * googleMap is used as passed, with no null check.
	 */
	public static void makePopupMap(Context context, FloatingActionButton button, final GoogleMap googleMap) {
		PopupMenu popupMenu = new PopupMenu(context, button);
		popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.hybrid:
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						break;
					case R.id.normal:
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						break;
					case R.id.satellite:
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						break;
					case R.id.terrain:
						googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					default:
						break;
				}
				// Returning true marks every click as handled, including ids matched by no case,
				// which change nothing.
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Same menu as the overload above, but each recognised choice is first reported to listener as
	 * "hybrid", "normal", "satellite" or "terrain" before the map changes; an unrecognised item
	 * reaches neither the listener nor the map.
	 */
	public static void makePopupMap(Context context, FloatingActionButton button, final GoogleMap googleMap,
			final OnDataLoadedListener listener) {
		PopupMenu popupMenu = new PopupMenu(context, button);
		popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.hybrid:
						listener.onSuccess("hybrid");
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						break;
					case R.id.normal:
						listener.onSuccess("normal");
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						break;
					case R.id.satellite:
						listener.onSuccess("satellite");
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						break;
					case R.id.terrain:
						listener.onSuccess("terrain");
						googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					default:
						break;
				}
				return true;
			}
		});
		popupMenu.show();
	}

	// a color counts as light when its darkness (1 - perceived luminance) is below 0.1
	public static boolean isColorLight(int color) {
		// The weights sum to 1, so white (255, 255, 255) gives a darkness of 0 and counts as
		// light, while mid grey (128, 128, 128) gives about 0.498 and does not; only weighted sums
		// above 229.5 pass.
		double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return darkness < 0.1;
	}

	// evaluates a flat expression with +, -, * and / (no parentheses)
	public static double evalExp(final String str) {
		// ops and values hold the parsed tokens in reading order with the rightmost on top; opss
		// and valuess are holding stacks that take the entries skipped during a pass and hand them
		// back in their original order afterwards.
		Stack<Character> ops = new Stack<>();
		Stack<Double> values = new Stack<>();
		Stack<Character> opss = new Stack<>();
		Stack<Double> valuess = new Stack<>();
		char ch;
		double left;
		double right;
		boolean done = false;
		// A leading "0" gives a left operand to a formula that starts with a sign, and every minus
		// becomes "+-", so subtraction is done as adding a negative number and only /, * and +
		// need priorities; "2*5-3" becomes "02*5+-3".
		String expression = ("0" + str).replaceAll("-", "+-");
		String s = "";
		for (int i=0; i<expression.length(); i++) {
			ch = expression.charAt(i);
			// After the rewrite every minus comes straight after a "+", when the token is still
			// empty, so prefixing it makes the following number negative.
			if(ch=='-') {
				s = "-" + s;
			}
			else if (ch == '+' || ch == '*' || ch == '/') {
				// An operator closes the current token; parseDouble accepts the leading zero, so
				// "02" is read as 2.
				values.push(Double.parseDouble(s));
				ops.push(ch);
				s = "";
			} else {
				s = s + ch;
			}
			
		}
		// The last number has no operator after it and is pushed here; "02*5+-3" leaves values 2,
		// 5, -3 and ops *, +.
		values.push(Double.parseDouble(s));
		char c[] = {'/', '*', '+'}; //decending operator priority
		// Each pass handles one operator kind in the order /, *, +. It pops operators from the
		// right end; a mismatch parks the right operand and the operator on the holding stacks and
		// returns the left operand, while the first match replaces both operands with their result
		// and ends the scan.
		for (int j=0;j<3;j++) {
			done = false;
			while(!ops.isEmpty()) {
				ch = ops.pop();
				right = values.pop();
				left = values.pop();
				if (ch == c[j]) {
					done = true;
					if (j==0) { //division
						valuess.push(left / right);
					} else if (j==1) { //multiplication
						valuess.push(left * right);
					} else if (j==2) { //addition
						valuess.push(left + right);
					}
					break;
				} else {
					valuess.push(right);
					values.push(left);
					opss.push(ch);
				}
			}
			while(!valuess.isEmpty()) values.push(valuess.pop());
			while(!opss.isEmpty()) ops.push(opss.pop());
			// The holding stacks were drained back just above, restoring the order with the new
			// result in place; after a reduction the same operator kind is tried again, and the
			// pass moves on only when a scan finds none. For 2, 5, -3 the * pass leaves 10, -3 and
			// the + pass leaves 7.
			if (done) j--;
		}
		// The one value left on the stack is the result.
		return values.pop();
	}

	/**
	 * Shifts by whole calendar days, negative values going back, with month and year rolling over,
	 * so adding one to the last day of a month gives the first of the next; Locale.US keeps the
	 * digits in the same form as the hand-built date strings in getFilteredDates.
	 */
	public static String addDays(Date date, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days); //minus number would decrement the days
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}
	/**
	 * Vehicle names from the stored object settings, in the order of the stored imei list (the imei
	 * where a vehicle has no name); fills imeis alongside.
	 */
	public static List<String> getVehicleNames(Context context, List<String> imeis) {
		List<String> names = new ArrayList<>();
		MainPrefs prefs = new MainPrefs(context, MainPrefs.FN_SETTINGS);
		try {
			// The stored imei list must parse as a JSON array; if it does not, the exception is
			// printed and both lists come back with nothing added.
			JSONArray array = new JSONArray(prefs.getData(MainPrefs.KEY_IMEI));
			for (int i = 0; i < array.length(); i++) {
				String imei = array.optString(i);
				// Each imei is also the key under which that vehicle's own settings are stored in
				// the same preference file.
				String name = new FnSettingsModel(prefs.getData(imei)).getName();
				imeis.add(imei);
				// imeis and names grow in the same iteration, so they stay index-aligned; imeis is
				// appended to, so entries a caller already put in it stay ahead of these.
				names.add(name.isEmpty() ? imei : name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return names;
	}
	/**
	 * Steps back one calendar month; Calendar.add clamps the day, so a 31st lands on the last day
	 * of a shorter previous month, and the callers below replace the day with "01" anyway.
	 */
	public static String addMonth(Date date, int month)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	/**
	 * Returns nothing: on API 23 and later, where storage permission is granted at run time, it
	 * requests WRITE_EXTERNAL_STORAGE with request code 1 if not yet held, and the answer arrives
	 * in the activity's onRequestPermissionsResult. context must be an Activity for the cast.
	 */
	public static void isStoragePermissionGranted(Context context) {
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
			if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

			}
		}
	}

	/**
	 * Returns a new array of the JSON objects from jsonArray ordered by ascending integer "x";
	 * jsonArray itself is not reordered.
	 */
	public static JSONArray sortJsonArray(JSONArray jsonArray){

		JSONArray sortedJsonArray = new JSONArray();
		List<JSONObject> jsonValues = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Entries that are not JSON objects throw here, are printed and are left out of
				// the result.
				jsonValues.add(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Collections.sort is stable, so objects with equal "x" keep their input order.
		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			private static final String KEY_NAME = "x";
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Integer valA = null;
				Integer valB = null;

				// If either object lacks an integer "x", the exception is swallowed, and the pair
				// compares as equal.
				try {
					valA = a.getInt(KEY_NAME);
					valB = b.getInt(KEY_NAME);
				}
				catch (JSONException e) {
				}
				if(valA!=null && valB!=null)
					return valA.compareTo(valB);
				else return 0;
			}
		});

		// The copy loop runs over the objects kept, so skipped entries leave the result shorter.
		for (int i = 0; i < jsonValues.size(); i++) {
			sortedJsonArray.put(jsonValues.get(i));
		}
		return sortedJsonArray;
	}

	/**
	 * Finds y at x = fuel on the straight line through (x1, y1) and (x2, y2) by bisection: midx
	 * and midy move together, so midy is the line's value at midx, and the bracket halves until
	 * midx equals fuel. With x 0 to 100, y 0 to 50 and fuel 25, midx 50 is above 25, so the upper
	 * end becomes (50, 25), and the next midpoint (25, 12.5) matches, giving "12.50".
	 */
	public static String getFuelValue(double x1, double x2, double y1, double y2, double fuel){
		double midx = (x1 + x2) / 2;
		double midy = (y1 + y2) / 2;
		while (x1<=x2) {
			if (midx > fuel) {
				x2 = midx;
				y2 = midy;
			} else if (midx == fuel) {
				// %.2f uses the default locale, so the decimal separator follows the device
				// setting.
				return String.format("%.2f", midy);
			} else {
				x1 = midx;
				y1 = midy;
			}

			midx = (x1 + x2) / 2;
			midy = (y1 + y2) / 2;
		}
        // Reached when the loop condition fails, as when x1 is greater than x2 on entry; callers
        // then get null instead of a number.
        return null;
	}

	/**
	 * Picks the marker drawable for a vehicle type and a state code. The codes are the ones
	 * createBitmapFromLayoutWithText pairs with the moving ("m"), stopped ("s"), idle ("i") and
	 * offline ("off") colours, matching the green, red, orange and grey drawables here.
	 */
	public static int getMarker(String state, String transportModel) {
		// Any transport model not listed, "car" included, falls to the car drawables; a state
		// outside the four codes returns 0 instead of a resource id, and a null model or state
		// throws NullPointerException from the switch.
		switch (transportModel) {
            case "bus":
                switch (state) {
                    case "m":
                        return R.drawable.bus_green;
                    case "s":
                        return R.drawable.bus_red;
                    case "i":
                        return R.drawable.bus_orange;
                    case "off":
                        return R.drawable.bus_grey;
                    default:
                        return 0;
                }
            case "auto":
                switch (state) {
                    case "m":
                        return R.drawable.auto_green;
                    case "s":
                        return R.drawable.auto_red;
                    case "i":
                        return R.drawable.auto_orange;
                    case "off":
                        return R.drawable.auto_grey;
                    default:
                        return 0;
                }
            case "bike":
                switch (state) {
                    case "m":
                        return R.drawable.bike_green;
                    case "s":
                        return R.drawable.bike_red;
                    case "i":
                        return R.drawable.bike_orange;
                    case "off":
                        return R.drawable.bike_grey;
                    default:
                        return 0;
                }
            case "jeep":
                switch (state) {
                    case "m":
                        return R.drawable.jeep_green;
                    case "s":
                        return R.drawable.jeep_red;
                    case "i":
                        return R.drawable.jeep_orange;
                    case "off":
                        return R.drawable.jeep_grey;
                    default:
                        return 0;
                }
            case "ship":
                switch (state) {
                    case "m":
                        return R.drawable.ship_green;
                    case "s":
                        return R.drawable.ship_red;
                    case "i":
                        return R.drawable.ship_orange;
                    case "off":
                        return R.drawable.ship_grey;
                    default:
                        return 0;
                }
            case "truck":
                switch (state) {
                    case "m":
                        return R.drawable.truck_green;
                    case "s":
                        return R.drawable.truck_red;
                    case "i":
                        return R.drawable.truck_orange;
                    case "off":
                        return R.drawable.truck_grey;
                    default:
                        return 0;
                }
            case "person":
                switch (state) {
                    case "m":
                        return R.drawable.people_green;
                    case "s":
                        return R.drawable.people_red;
                    case "i":
                        return R.drawable.people_orange;
                    case "off":
                        return R.drawable.people_grey;
                    default:
                        return 0;
                }
            case "generator":
                switch (state) {
                    case "m":
                        return R.drawable.generator_green;
                    case "s":
                        return R.drawable.generator_red;
                    case "i":
                        return R.drawable.generator_orange;
                    case "off":
                        return R.drawable.generator_grey;
                    default:
                        return 0;
                }
            case "excavator":
                switch (state) {
                    case "m":
                        return R.drawable.excavator_green;
                    case "s":
                        return R.drawable.excavator_red;
                    case "i":
                        return R.drawable.excavator_orange;
                    case "off":
                        return R.drawable.excavator_grey;
                    default:
                        return 0;
                }
            default:
                switch (state) {
                    case "m":
                        return R.drawable.car_green;
                    case "s":
                        return R.drawable.car_red;
                    case "i":
                        return R.drawable.car_orange;
                    case "off":
                        return R.drawable.car_grey;
                    default:
                        return 0;
                }
        }
	}

	/**
	 * Renders a map marker off screen: the label text over the icon resId, the icon turned by
	 * rotation degrees, and the label's text and border coloured by the state code carmode. The
	 * layout is never attached to a window, so it is measured and laid out by hand before being
	 * drawn into a bitmap.
	 */
	public static Bitmap createBitmapFromLayoutWithText(String text, String carmode, int resId, int rotation) {
		Context context = Application.getApp();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = new RelativeLayout(context);
		inflater.inflate(R.layout.layout_with_text, layout, true);

		TextView tv = layout.findViewById(R.id.textView);
		tv.setText(text);

		ImageView marker_img = layout.findViewById(R.id.marker_img);

		// The label's background in layout_with_text has to be a GradientDrawable for this cast
		// and for setStroke below to work.
		GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
		marker_img.setImageDrawable(ContextCompat.getDrawable(context, resId));
		marker_img.setRotation(rotation);
		int carmodecolor;
		switch (carmode) {
			case "i":
				carmodecolor = ContextCompat.getColor(Application.getApp(), R.color.colorIdle);
				break;
			case "s":
				carmodecolor = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
				break;
			case "off":
				carmodecolor = ContextCompat.getColor(Application.getApp(), R.color.colorOffline);
				break;
			case "m":
				carmodecolor = ContextCompat.getColor(Application.getApp(), R.color.colorMoving);
				break;
			// Any other code, an empty one included, gets the stopped colour, so this switch
			// always picks a colour.
			default:
				carmodecolor = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
				break;
		}
		// The border width is 2 pixels, not dp, so it looks thinner on denser screens.
		gradientDrawable.setStroke(2, carmodecolor);
		tv.setTextColor(carmodecolor);

		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED lets the layout take its natural size from its content; without measure and
		// layout the view would report zero size and draw nothing.
		final int spec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layout.measure(spec, spec);
		layout.layout(0, 0, layout.getMeasuredWidth(),
				layout.getMeasuredHeight());

		// The bitmap matches the measured size; a layout measuring zero in either direction makes
		// Bitmap.createBitmap throw IllegalArgumentException.
		Bitmap b = Bitmap.createBitmap(
				layout.getMeasuredWidth(),
				layout.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		layout.draw(c);

		return b;
	}

	/**
	 * Returns whole days between midnight of expDate and the current moment. toDays truncates
	 * toward zero, so an expiry at tomorrow's midnight seen at noon today is 12 hours away and
	 * gives 0, and Math.abs makes a date 5 days past give 5, like one 5 days ahead. An unparseable
	 * date is printed and gives 0.
	 */
	public static long compareDates(String expDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		long differenceInDays = 0;
		try {

			Date expiryDate = dateFormat.parse(expDate);
			Calendar today = Calendar.getInstance();
			long diff = expiryDate.getTime()- today.getTimeInMillis();
			differenceInDays = TimeUnit.MILLISECONDS.toDays(diff);
			differenceInDays = Math.abs(differenceInDays);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return differenceInDays;
	}

	// "Last 1 Hour", "Today", "Yesterday", "Day Before Yesterday", "Before 3 Days", "This Week",
    // "Last Week", "This Month", "Last Month"
	public static DatesModel getFilteredDates(int selectedFilter) {

		Calendar today = Calendar.getInstance();
		// Pads month, day and time parts to two digits; Calendar.MONTH counts from 0, hence the +1
		// on every month below.
		DecimalFormat twoPlaces = new DecimalFormat("00");
		DatesModel filteredDates = new DatesModel();
		switch (selectedFilter){
			case 0: //Last 1 Hour
				// The end date and time are read before the calendar is moved, so they hold the
				// current moment to the second.
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				filteredDates.setEndTime(twoPlaces.format(today.get(Calendar.HOUR_OF_DAY)) + ":" + twoPlaces.format(today.get(Calendar.MINUTE)) + ":" + twoPlaces.format(today.get(Calendar.SECOND)));
				// The start date is taken after subtracting the hour, so it follows a crossed midnight.
				today.add(Calendar.HOUR_OF_DAY,-1);
				filteredDates.setStartDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				filteredDates.setStartTime(twoPlaces.format(today.get(Calendar.HOUR_OF_DAY)) + ":" + twoPlaces.format(today.get(Calendar.MINUTE)) + ":" + twoPlaces.format(today.get(Calendar.SECOND)));
				break;
			case 1: //Today
				// Whole-day ranges run from the start date at midnight to the end date at
				// midnight, so "Today" ends at tomorrow's midnight to cover all of today.
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setStartDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH) + 1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				today.add(Calendar.DAY_OF_MONTH,+1);
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH) + 1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				break;
			case 2: //Yesterday
				// The end is read first as today, then the calendar moves back one day for the
				// start, so "Yesterday" ends at today's midnight.
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				today.add(Calendar.DAY_OF_MONTH,-1);
				filteredDates.setStartDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				break;
			case 3: //Day Before Yesterday
				// The end moves back one day and the start one more behind it; case 4 does the
				// same from two days back, so with today a Friday "Before 3 Days" runs from
				// Tuesday to Wednesday midnight.
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				today.add(Calendar.DAY_OF_MONTH, -1);
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				today.add(Calendar.DAY_OF_MONTH, -1);
				filteredDates.setStartDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				break;
			case 4: //Before 3 Days
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				today.add(Calendar.DAY_OF_MONTH, -2);
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				today.add(Calendar.DAY_OF_MONTH, -1);
				filteredDates.setStartDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				break;
			case 5: //This Week
				// Runs from Monday of this week at midnight to today's midnight.
				Date weekStartDate = getWeekStartDate();
				Calendar weekstartCalender = Calendar.getInstance();
				weekstartCalender.setTime(weekStartDate);
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				filteredDates.setStartDate(String.format("%s-%s-%s", weekstartCalender.get(Calendar.YEAR), twoPlaces.format(weekstartCalender.get(Calendar.MONTH)+1), twoPlaces.format(weekstartCalender.get(Calendar.DAY_OF_MONTH))));
				break;
			case 6: //Last Week
				Date lastWeekDay = getWeekStartDate();
				Calendar lastweekCalendar = Calendar.getInstance();
				lastweekCalendar.setTime(lastWeekDay);
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				// Starts seven days before this Monday and ends at this Monday's midnight, so it
				// covers last Monday through Sunday.
				filteredDates.setStartDate(addDays(lastWeekDay, -7)); //7 days of last week
				filteredDates.setEndDate(String.format("%s-%s-%s", lastweekCalendar.get(Calendar.YEAR), twoPlaces.format(lastweekCalendar.get(Calendar.MONTH)+1), twoPlaces.format(lastweekCalendar.get(Calendar.DAY_OF_MONTH))));
				break;
			case 7: //This Month
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				// Starts on the 1st of this month, written as a literal "01", and ends at today's
				// midnight.
				filteredDates.setStartDate(String.format("%s-%s-01", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1)));
				filteredDates.setEndDate(String.format("%s-%s-%s", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1), twoPlaces.format(today.get(Calendar.DAY_OF_MONTH))));
				break;
			case 8: //Last Month
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				// Ends at the 1st of this month; the start is one month back from today with its
				// day replaced by "01", so a run in January starts on the 1st of December of the
				// year before.
				filteredDates.setEndDate(String.format("%s-%s-01", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1)));
				String lastMonth = addMonth(today.getTime(), -1);
				// substring(0, 8) keeps the "yyyy-MM-" prefix, which is why the day addMonth
				// produced does not matter.
				lastMonth = lastMonth.substring(0, 8);
				lastMonth = lastMonth.concat("01");
				filteredDates.setStartDate(lastMonth);
				break;
		}
		return filteredDates;
	}

	// "This Week", "Last Week", "This Month", "Last Month"
	public static DatesModel getGraphFilteredDates(int selectedFilter) {
		Log.d(TAG, "getGraphFilteredDates() called with: index = [" + selectedFilter + "]");
		Calendar today = Calendar.getInstance();
		DecimalFormat twoPlaces = new DecimalFormat("00");
		DatesModel filteredDates = new DatesModel();
		// Graph variant with four indexes: "This Week" and "This Month" end at tomorrow's midnight
		// through addDays(today, 1), so today is inside the range, while the two "Last" ranges
		// match cases 6 and 8 of getFilteredDates; an index outside 0 to 3 returns an empty model.
		switch (selectedFilter){
			case 0: //This Week
				Date weeksStartDate = getWeekStartDate();
				Calendar weekCalendar = Calendar.getInstance();
				weekCalendar.setTime(weeksStartDate);
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setEndDate(addDays(today.getTime(), 1));
				filteredDates.setStartDate(String.format("%s-%s-%s", weekCalendar.get(Calendar.YEAR), twoPlaces.format(weekCalendar.get(Calendar.MONTH) + 1), twoPlaces.format(weekCalendar.get(Calendar.DAY_OF_MONTH))));
				break;
			case 1: //Last Week
				Date weekStartDate = getWeekStartDate();
				Calendar weekstartCalender = Calendar.getInstance();
				weekstartCalender.setTime(weekStartDate);
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setStartDate(addDays(weekStartDate, -7));
				filteredDates.setEndDate(String.format("%s-%s-%s", weekstartCalender.get(Calendar.YEAR), twoPlaces.format(weekstartCalender.get(Calendar.MONTH)+1), twoPlaces.format(weekstartCalender.get(Calendar.DAY_OF_MONTH))));
				break;
			case 2: //This Month
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setStartDate(String.format("%s-%s-01", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1)));
				filteredDates.setEndDate(addDays(today.getTime(), 1));
				break;
			case 3: //Last Month
				filteredDates.setEndTime(ZERO_TIME);
				filteredDates.setStartTime(ZERO_TIME);
				filteredDates.setEndDate(String.format("%s-%s-01", today.get(Calendar.YEAR), twoPlaces.format(today.get(Calendar.MONTH)+1)));
				String lastMonth = addMonth(today.getTime(), -1);
				lastMonth = lastMonth.substring(0, 8);
				lastMonth = lastMonth.concat("01");
				filteredDates.setStartDate(lastMonth);
				break;
		}
		return filteredDates;
	}

	/**
	 * Walks back one day at a time until Monday, at most six steps, and returns the current moment
	 * itself on a Monday; the time of day is kept, and callers format only the date part.
	 */
	private static Date getWeekStartDate() {
		Calendar now = Calendar.getInstance();
		while(now.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
			now.add(Calendar.DAY_OF_MONTH, -1);
		}
		return now.getTime();
	}

	/**
	 * Turns the i-th sensor definition of sensorsObj into display text and, unless it is "NA",
	 * appends a tile to linearLayout. The reading comes from the JSON object at position 7 of
	 * objData, keyed by the sensor's param, with "0" when the key is absent. Any JSON or number
	 * error, an absent field included, lands in the outer catch with no log, and no tile is added.
	 */
	public static void checkAndSetSensor(int i, JSONObject sensorsObj, JSONArray objData, LinearLayout linearLayout) {

		try {
			// i indexes the names list of sensorsObj, so it must be below sensorsObj.length();
			// otherwise getString throws and the call adds nothing.
			JSONObject sensorObj = sensorsObj.getJSONObject(sensorsObj.names().getString(i));
			String name = sensorObj.getString("name");
			String result_type = sensorObj.getString("result_type");
			String units = sensorObj.getString("units");
			String param = sensorObj.getString("param");
			String result = objData.getJSONObject(7).optString(param, "0");

			switch (result_type) {
				case "percentage": // for fuel, battery and temperature sensor
					// A reading that already contains "%" or is empty is shown as it is. Otherwise
					// it is mapped linearly onto lv..hv and truncated: lv 10, hv 14 and a reading
					// of 12 give "50"; readings at or below lv give "0", at or above hv "100".
					if (!result.contains("%") && !result.equals("")) {
						double hv = sensorObj.getDouble("hv");
						double lv = sensorObj.getDouble("lv");
						double sensorVal = Double.parseDouble(result);

						if(sensorVal > lv && sensorVal < hv){
							double percent = (sensorVal - lv)/(hv-lv)*100;
							if(percent > 100) {
								result = "100";
							} else {
								result = String.valueOf((int) percent);
							}
						} else if(sensorVal <= lv){
							result = "0";
						} else if(sensorVal >= hv){
							result = "100";
						} else {
							result = "NA";
						}
					}
					break;
				case "logic":  // for binary
					String text_0 = sensorObj.getString("text_0");
					String text_1 = sensorObj.getString("text_1");
					// Only the exact string "1" selects text_1; "1.0", "true" or any other value
					// shows text_0.
					if (result.equals("1"))
						result = text_1;
					else
						result = text_0;
					break;
				case "value": // for logic related
					// A non-numeric reading throws here, and the outer catch drops the whole
					// sensor.
					double sensorVal = Double.parseDouble(result);
					String formula = sensorObj.getString("formula");

					if (!formula.equals("")) {
						// Every "x" in the formula is replaced by the reading in Double form and
						// the result evaluated: "x*2-1" with a reading of 3 becomes "3.0*2-1",
						// which evalExp turns into 5.0, shown as "5.0".
						String formValue = formula.replace("x", String.valueOf(sensorVal));

						sensorVal = Helper.evalExp(formValue);
						result = String.valueOf(sensorVal);
					} else {
						// Without a formula the shown text is the raw string under param; an
						// absent key throws here, unlike the "0" default used when the reading was
						// first read.
						result = objData.getJSONObject(7).getString(sensorObj.getString("param"));
					}
					JSONArray calibration = sensorObj.getJSONArray("calibration");
					// The calibration points are sorted by x. The reading is then interpolated
					// between the pair of points that brackets it. A reading that equals a point's
					// x takes that point's y directly; until then the result reads "NA".
					if(calibration.length()!=0) {
						// sortJsonArray returns a new array in ascending x, which the bracket
						// search below relies on; entries that are not objects are dropped,
						// shortening the table.
						calibration = Helper.sortJsonArray(calibration);
						result = "NA";
						for (int j = 0; j < calibration.length() - 1; j++) {
							JSONObject jsonObject1 = calibration.getJSONObject(j);
							JSONObject jsonObject2 = calibration.getJSONObject(j + 1);
							double x1 = jsonObject1.getDouble("x");
							double x2 = jsonObject2.getDouble("x");
							if (x1 < sensorVal && x2 > sensorVal) {
								// With points (0, 0) and (100, 50) and a value of 25, this pair
								// brackets it and getFuelValue returns "12.50".
								result = Helper.getFuelValue(x1, x2, jsonObject1.getDouble("y"), jsonObject2.getDouble("y"), sensorVal);
								break;
							} else if (x1 == sensorVal) {
								result = jsonObject1.getString("y");
								break;
							} else if (x2 == sensorVal) {
								result = jsonObject2.getString("y");
								break;
							}
						}
						// Readings outside the calibration range are clamped to the y of the last
						// or the first point (a one-point table's own x takes its y). This applies
						// only when result is still "NA" at this stage.
						if(Objects.equals(result, "NA")){
							if(sensorVal >= calibration.getJSONObject(calibration.length()-1).getDouble("x")) {
								result = calibration.getJSONObject(calibration.length()-1).getString("y");
							} else if(sensorVal < calibration.getJSONObject(0).getDouble("x")) {
								result = calibration.getJSONObject(0).getString("y");
							}
						}
					}
					try{
						// The dictionary is optional: when absent, getJSONArray throws, the
						// exception is printed and result keeps its value. Matching is on exact
						// strings, so an entry with value "5" does not match a calibrated result
						// of "5.0".
						JSONArray dictionary = sensorObj.getJSONArray("dictionary");
						for(int index = 0; index < dictionary.length(); index++){
							JSONObject jsonObject = dictionary.getJSONObject(index);
							if(jsonObject.getString("value").equals(result)){
								result = jsonObject.getString("text");
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					result = "NA";
					break;
			}

			// Units follow after one space even when empty, giving for example "50 %".
			String totVal = result + " " + units;

			if (!Objects.equals(result, "NA")) {
				// Sizes below are in dp and density converts them, so at a density of 2 the tile
				// is 140 px wide with 10 px padding and a 60 px icon.
				float scale = Application.getApp().getResources().getDisplayMetrics().density;

				LinearLayout topLinearLayout = new LinearLayout(Application.getApp());
				topLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams topLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
						(int) (70 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
				topLinearLayoutLayoutParams.gravity = Gravity.CENTER;
				topLinearLayout.setLayoutParams(topLinearLayoutLayoutParams);
				int padding = (int) (5 * scale);
				topLinearLayout.setPadding(padding, padding, padding, padding);

				ImageView imageView = new ImageView(Application.getApp());
				LinearLayout.LayoutParams imageviewLayoutParams = new LinearLayout.LayoutParams((int) (30 * scale),
						(int) (30 * scale));
				imageviewLayoutParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(imageviewLayoutParams);
				imageView.setPadding(padding, padding, padding, padding);

				// The icon is chosen from the sensor's display name by getDrawable and tinted with
				// the primary colour, which replaces its own colours.
				imageView.setImageResource(getDrawable(name));
				int color = ContextCompat.getColor(Application.getApp(), R.color.colorPrimary);
				imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				topLinearLayout.addView(imageView);

				TextView textView = new TextView(Application.getApp());
				LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				textViewLayoutParams.gravity = Gravity.CENTER;
				textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				textView.setLayoutParams(textViewLayoutParams);
				textView.setTextColor(Color.parseColor("#3d3c3c"));
				// The label reads "name : value units" at 9sp over at least two lines, the same
				// form addSensorLinearLayoutItem produces.
				String value = String.format("%s : %s", name, totVal);

				textView.setText(value);
				textView.setTextSize(9);
				textView.setMinLines(2);
				topLinearLayout.addView(textView);
				linearLayout.addView(topLinearLayout);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the same tile as checkAndSetSensor, 70dp wide with a 30dp tinted icon, but with a
	 * caller-given drawable and the two texts joined as "textViewText : textViewText1".
	 */
	public static void addSensorLinearLayoutItem(String textViewText, String textViewText1, int drawable, LinearLayout linearLayout) {

		float scale = Application.getApp().getResources().getDisplayMetrics().density;

		LinearLayout topLinearLayout = new LinearLayout(Application.getApp());
		topLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams topLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
				(int) (70 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
		topLinearLayoutLayoutParams.gravity = Gravity.CENTER;
		topLinearLayout.setLayoutParams(topLinearLayoutLayoutParams);
		int padding = (int) (5 * scale);
		topLinearLayout.setPadding(padding, padding, padding, padding);

		ImageView imageView = new ImageView(Application.getApp());
		LinearLayout.LayoutParams imageviewLayoutParams = new LinearLayout.LayoutParams((int) (30 * scale),
				(int) (30 * scale));
		imageviewLayoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(imageviewLayoutParams);
		imageView.setPadding(padding, padding, padding, padding);

		imageView.setImageResource(drawable);
		int color = ContextCompat.getColor(Application.getApp(), R.color.colorPrimary);
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		topLinearLayout.addView(imageView);

		TextView textView = new TextView(Application.getApp());
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textViewLayoutParams.gravity = Gravity.CENTER;
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		textView.setLayoutParams(textViewLayoutParams);
		textView.setTextColor(Color.parseColor("#3d3c3c"));
		String value = String.format("%s : %s", textViewText, textViewText1);

		textView.setText(value);
		textView.setTextSize(9);
		textView.setMinLines(2);
		topLinearLayout.addView(textView);

		linearLayout.addView(topLinearLayout);
	}

	/**
	 * Matches the sensor's display name exactly and case-sensitively; any other name, including
	 * another spelling or case, gets default_sensor.
	 */
	private static int getDrawable(String name){
		switch (name){
		case "Battery Level":
		case "Device Battery Level":
		case "Vehicle Battery Level":
		case "Battery Voltage Level":
		case "Internal Battery Level":
		case "Internal Battery":
		case "Vehicle Battery":
		case "AD1 Voltage":
		case "AD2 Voltage":
		case "Battery Voltage":
		case "External Battery Level":
		case "Battery Charging Status":
		case "Charging Status":
		case "Battery Charging":
		case "Battery Charge":
		case "External Battery":
		case "Device Battery":
			return R.drawable.battery;
		case "Camera Attached":
		case "Camera":
			return R.drawable.camera_attatch_on;
		case "Air Condition":
		case "Air Con":
		case "AC":
			return R.drawable.ac_on;
		case "GPS Signal":
		case "GPS Level":
			return R.drawable.ic_gps;
		case "GSM Signal":
			return R.drawable.gsm_signal;
		case "Door Status":
		case "Door":
			return R.drawable.ic_door;
		case "Defense Mode":
		case "Defense":
			return R.drawable.defence_mode_on;
		case "Humadity Level":
		case "Humadity":
			return R.drawable.humidity_on;
		case "Oil Level":
		case "CNG Level":
		case "LPG Level":
		case "Fuel Level":
		case "Fuel":
		case "LPG":
		case "CNG":
			return R.drawable.ic_fuel;
		case "Weight Level":
		case "Weight":
			return R.drawable.weight_on;
		case "Lights":
		case "Vehicle Lights":
			return R.drawable.lights_on;
		case "Temperature":
			return R.drawable.temperature;
		case "External Voltage":
			return R.drawable.external_voltage;
		case "Moving Status":
			return R.drawable.moving;
		default:
			return R.drawable.default_sensor;
		}
	}

	/**
	 * Puts the first non-whitespace char of each word in title case and lowers the rest: "hELLO
	 * wORLD" becomes "Hello World". Only whitespace separates words, so "mary-jane" becomes
	 * "Mary-jane"; null returns null.
	 */
	public static String toTitleCase(String givenString) {
		if (givenString == null) return null;

		StringBuilder stringBuilder = new StringBuilder(givenString);
		final int len = stringBuilder.length();

		boolean capitalizeNext = true;
		for (int i = 0; i < len; i++) {
			final char c = stringBuilder.charAt(i);

			if (capitalizeNext) {
				char newC = c;
				if (!Character.isWhitespace(c)) { //  capitalize one char of every word
					newC = Character.toTitleCase(c);
					capitalizeNext = false;
				}
				// Whitespace met while waiting for a word start is written back unchanged and
				// keeps the wait going.
				stringBuilder.setCharAt(i, newC);
			} else {
				if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				} else {
					char newC = Character.toLowerCase(c);
					stringBuilder.setCharAt(i, newC);
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Rewrites a yyyy-MM-dd date as dd-MMM-yyyy with English month abbreviations such as "Mar".
	 * parse reads from the start and ignores text after the date, and a string it cannot parse is
	 * returned unchanged after the exception is printed.
	 */
	public static String formatExpiryDate(String date) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date expiryDate = null;
		try {
			expiryDate = dateFormat.parse(date);
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			date = dateFormat.format(expiryDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Maps a report type key to its comma-separated column names. The map is rebuilt on every
	 * call; an unknown key returns null, while the graph types other than speed_graph return an
	 * empty string, so callers have to tell the two apart.
	 */
	public static String getDataItem(String key){
		Map<String, String> dataItem_map = new HashMap<>();
		dataItem_map.put("general", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
		dataItem_map.put("general_merged", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer,total");
		dataItem_map.put("object_info", "imei,transport_model,vin,plate_number,odometer,engine_hours,driver,trailer,gps_device,sim_card_number");
		dataItem_map.put("current_position", "time,position,speed,altitude,angle,status,odometer,engine_hours");
		dataItem_map.put("current_position_off", "time,position,speed,altitude,angle,status,odometer,engine_hours");
		dataItem_map.put("drives_stops", "status,start,end,duration,move_duration,stop_duration,route_length,top_speed,avg_speed,fuel_consumption,fuel_cost,engine_work,engine_idle");
		dataItem_map.put("travel_sheet", "time_a,position_a,time_b,position_b,duration,route_length,fuel_consumption,fuel_cost, total");
		dataItem_map.put("mileage_daily", "time,start,end,route_length,fuel_consumption,avg_fuel_consumption,fuel_cost,engine_hours,total,driver,trailer");
		dataItem_map.put("overspeed", "start,end,duration,top_speed,avg_speed,overspeed_position");
		dataItem_map.put("zone_in_out", "zone_in,zone_out,duration,zone_name,zone_position");
		dataItem_map.put("underspeed", "start,end,duration,top_speed,avg_speed,underspeed_position");
		dataItem_map.put("events", "time,event,event_position,total");
		dataItem_map.put("service", "service,last_service,status");
		dataItem_map.put("fuelfillings", "time,position,before,after,filled,sensor,driver,total");
		dataItem_map.put("fuelthefts", "time,position,before,after,stolen,sensor,driver,total");
		dataItem_map.put("logic_sensors", "sensor,activation_time,deactivation_time,duration,activation_position,deactivation_position");
		dataItem_map.put("rag", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
		dataItem_map.put("rag_driver", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
		dataItem_map.put("tasks", "name,from,start_time,to,end_time,priority,status");
		dataItem_map.put("rilogbook", "group,name,position");
		dataItem_map.put("dtc", "code,position");
		dataItem_map.put("speed_graph", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
		dataItem_map.put("altitude_graph", "");
		dataItem_map.put("acc_graph", "");
		dataItem_map.put("fuellevel_graph", "");
		dataItem_map.put("temperature_graph", "");
		dataItem_map.put("sensor_graph", "");
		dataItem_map.put("routes", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
		dataItem_map.put("routes_stops", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
		dataItem_map.put("image_gallery", "time,position");

		return dataItem_map.get(key);
	}

	/**
	 * Hex colour for a task status: "New" and "Processing" share one colour, any other status gets
	 * black, and a null status throws from the switch.
	 */
	public static String getTaskColor(String status){
		switch (status) {
			case "New":
			case "Processing":
				return "#ecad3f";
			case "Completed":
				return "#16d494";
			case "Failed":
				return "#f26464";
			default:
				return "#000000";
		}
	}

	/**
	 * Opens the payment page inside AppWebView, passing the address in the "URL" extra with the
	 * stored login email appended as the platformUsername value. The Intent is built on the
	 * application context but started from activity, so no new-task flag is needed.
	 */
	public static void payNow(Activity activity){
		String PLATFORM_USERNAME = new LoginSettings(Application.getApp()).getEMAIL();
		String url = "https://crm.tracker.example/payment?platformUsername=" + PLATFORM_USERNAME;
		Intent i = new Intent(Application.getApp(), AppWebView.class);
		i.putExtra("URL", url);
		activity.startActivity(i);
	}

	/**
	 * Lists each day from start, inclusive, up to end, exclusive, as midnight Dates: a start and
	 * end three days apart give three entries, while equal dates or a start after end give none. A
	 * date that fails to parse throws ParseException to the caller.
	 */
	public static List<Date> getDatesBetweenUsingJava7(String start, String end) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date startDate = sdf.parse(start);
		Date endDate = sdf.parse(end);

		List<Date> datesInRange = new ArrayList<>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);

		Calendar endCalendar = new GregorianCalendar();
		endCalendar.setTime(endDate);

		while (calendar.before(endCalendar)) {
			datesInRange.add(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		return datesInRange;
	}

	/**
	 * Day after date as yyyy-MM-dd; adding to DAY_OF_YEAR rolls into the next month and year.
	 */
	public static String getNextDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Converts a text duration into decimal hours as a string. The parts must appear as "H h M min
	 * S s" with single spaces: "1 h 30 min 36 s" becomes 1 + 0.5 + 0.01, shown as "1.51".
	 */
	public static String parseDuration(String duration) {
		String durationInString;
		if (duration.contains("h") && duration.contains("min") && duration.contains("s")) {
            String h =duration.split(" h ")[0];
            String m =duration.split(" h ")[1].split(" min ")[0];
            String s =duration.split(" h ")[1].split(" min ")[1].split(" s")[0];
            float hours = Float.parseFloat(h) + Float.parseFloat(m) / 60 + Float.parseFloat(s) / 3600;
            durationInString = String.valueOf(hours);
		} else if (duration.contains("min") && duration.contains("s")) {
            String m =duration.split(" min ")[0];
            String s =duration.split(" min ")[1].split(" s")[0];
            float hours = Float.parseFloat(m) / 60 + Float.parseFloat(s) / 3600;
            durationInString = String.valueOf(hours);
		} else if(duration.contains("s")){
            String s =duration.split(" s")[0];
            float hours = Float.parseFloat(s) / 3600;
            durationInString = String.valueOf(hours);
        } else
			durationInString = "0";
        return durationInString;
	}

	/**
	 * Formats a count of seconds as "HH h MM m SS s": "3725" gives 1 h, 2 m and 5 s, printed "01 h
	 * 02 m 05 s". Hours are not capped, so 360000 seconds gives "100 h 00 m 00 s"; non-numeric
	 * text throws NumberFormatException.
	 */
	public static String getDurationString(String durationSeconds) {
		int seconds = Integer.parseInt(durationSeconds);
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return Helper.twoDigitString(hours) + " h " + Helper.twoDigitString(minutes) + " m " + Helper.twoDigitString(seconds) + " s";
	}

	/**
	 * Pads 0 to 9 with a leading zero; values of 10 and more are printed as they are.
	 */
	private static String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		}
		if (number / 10 == 0) {
			return "0" + number;
		}
		return String.valueOf(number);
	}

	/**********
	 * Method to call the dialog box which used to choose the vehicle Icon
	 *************/
	public static void chooseVehicleIcon(final Context context,
			final SettingsPrefs settingsPrefs) {
		// The first dialog lists the vehicle names stored in settingsPrefs as a JSON array;
		// picking one opens a second dialog whose icon buttons store that vehicle's icon key.
		final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.ic_launcher_web_custom);
		dialog.setTitle(R.string.select_one_name);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
                R.layout.dialog_alert_text);

		try {
			// If the stored data does not parse as a JSON array, the error is printed and the list
			// shows no names, leaving only Cancel.
			JSONArray dataArray = new JSONArray(settingsPrefs.getDATA());
			for (int i = 0; i < dataArray.length(); i++) {
				arrayAdapter.add(dataArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

		dialog.setAdapter(arrayAdapter,
			new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // which is the tapped position in arrayAdapter, so strName is the vehicle's
                    // name and the key for its icon setting.
                    final String strName = arrayAdapter.getItem(which);
                    Dialog chooseiconDialog = new Dialog(context);
                    chooseiconDialog.setContentView(R.layout.choose_icon_dialog);
                    TextView choose_icon_header_TextView = chooseiconDialog.findViewById(R.id.choose_icon_header_TextView);
                    choose_icon_header_TextView.setText(strName);
                    ImageButton carImageButton = chooseiconDialog.findViewById(R.id.icon_carImageButton);
                    ImageButton bikeImageButton = chooseiconDialog.findViewById(R.id.icon_bike_imageButton);
                    ImageButton truckImageButton = chooseiconDialog.findViewById(R.id.icon_truckImageButton);
                    ImageButton busImageButton = chooseiconDialog.findViewById(R.id.icon_busImageButton);
                    final ImageButton autoImageButton = chooseiconDialog.findViewById(R.id.icon_autoImageButton);
                    final ImageButton excavatorImageButton = chooseiconDialog.findViewById(R.id.icon_excavatorImageButton);
                    final ImageButton generatorImageButton = chooseiconDialog.findViewById(R.id.icon_generator_imageButton);
                    final ImageButton jeepImageButton = chooseiconDialog.findViewById(R.id.icon_jeepImageButton);
                    final ImageButton peopleImageButton = chooseiconDialog.findViewById(R.id.icon_peopleImageButton);
                    final ImageButton shipImageButton = chooseiconDialog.findViewById(R.id.icon_shipImageButton);

                    String str_car_icon = settingsPrefs.getCHOOSE_ICON(strName);
                    // Greys the button of the currently stored key so the present choice is
                    // visible; an unknown key highlights nothing.
                    switch (str_car_icon) {
                        case "car":
                            carImageButton.setBackgroundColor(ContextCompat.getColor(
                                    context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "bike":
                            bikeImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "truck":
                            truckImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "bus":
                            busImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "auto":
                            autoImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "excavator":
                            excavatorImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "generator":
                            generatorImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "jeep":
                            jeepImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "person":
                            peopleImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        case "ship":
                            shipImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        // The key "default" highlights the car button, in line with getMarker,
                        // which also draws car icons for any model it does not list.
                        case "default":
                            carImageButton.setBackgroundColor(ContextCompat.getColor(context,
                                    R.color.light_grey_for_bottom_boxes_color));
                            break;
                        default:
                            break;
                    }

                    carImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The keys these buttons write are the transport models getMarker
                            // switches on; "car" has no case there and gets its default car
                            // drawables.
                            settingsPrefs.setCHOOSE_ICON(strName, "car");
                            carImageButton.setSelected(true);
                            bikeImageButton.setSelected(false);
                            truckImageButton.setSelected(false);
                            busImageButton.setSelected(false);
                            chooseiconDialog.dismiss();
                        }
                    });

                    bikeImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsPrefs.setCHOOSE_ICON(strName, "bike");
                            carImageButton.setSelected(false);
                            bikeImageButton.setSelected(true);
                            truckImageButton.setSelected(false);
                            busImageButton.setSelected(false);
                            chooseiconDialog.dismiss();
                        }
                    });

                    truckImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsPrefs.setCHOOSE_ICON(strName, "truck");
                            carImageButton.setSelected(false);
                            bikeImageButton.setSelected(false);
                            truckImageButton.setSelected(true);
                            busImageButton.setSelected(false);
                            chooseiconDialog.dismiss();
                        }
                    });

                    busImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsPrefs.setCHOOSE_ICON(strName, "bus");
                            carImageButton.setSelected(false);
                            bikeImageButton.setSelected(false);
                            truckImageButton.setSelected(false);
                            busImageButton.setSelected(true);
                            chooseiconDialog.dismiss();
                        }
                    });

                    autoImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsPrefs.setCHOOSE_ICON(strName, "auto");
                            chooseiconDialog.dismiss();
                        }
                    });

                    excavatorImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsPrefs.setCHOOSE_ICON(strName, "excavator");
                            chooseiconDialog.dismiss();
                        }
                    });

                    generatorImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsPrefs.setCHOOSE_ICON(strName, "generator");
                            chooseiconDialog.dismiss();
                        }
                    });

                    jeepImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsPrefs.setCHOOSE_ICON(strName, "jeep");
                            chooseiconDialog.dismiss();
                        }
                    });

                    peopleImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The people button stores "person", the key getMarker maps to the
                            // people drawables.
                            settingsPrefs.setCHOOSE_ICON(strName, "person");
                            chooseiconDialog.dismiss();
                        }
                    });

                    shipImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsPrefs.setCHOOSE_ICON(strName, "ship");
                            chooseiconDialog.dismiss();
                        }
                    });
                    chooseiconDialog.show();
                }
            });
		dialog.show();
	}

	/**********
	 * Method to show the alert dialog box which is used to change the password
	 *************/
	public static void showChangePasswordDialog(final Context context){
		// Collects the old password and the new one twice, then sends the change through
		// ChangeSettingsTask and reports the outcome as a toast.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.change_password_dialog);

		final EditText oldPswdEditText = dialog.findViewById(R.id.old_pswd_edit_text);
		final EditText newPswdEditText = dialog.findViewById(R.id.new_pswd_edit_text);
		final EditText newPswdEditText2 = dialog.findViewById(R.id.new_pswd_edit_text2);

		CheckBox showPassCheckBox = dialog.findViewById(R.id.show_pass_checkbox);
		// The view with id donate_imageView serves as this dialog's cancel control.
		TextView cancelTextView = dialog.findViewById(R.id.donate_imageView);
		TextView submitButton = dialog.findViewById(R.id.submit_button);

		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		showPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
                    // A null transformation shows the text plainly; unchecking puts a new
                    // PasswordTransformationMethod on each field to mask it again.
                    oldPswdEditText.setTransformationMethod(null);
                    newPswdEditText.setTransformationMethod(null);
                    newPswdEditText2.setTransformationMethod(null);
				} else {
                    oldPswdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    newPswdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    newPswdEditText2.setTransformationMethod(new PasswordTransformationMethod());

				}
			}
		});

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldPswdEditText.getText().toString().equals("")) {
                    oldPswdEditText.setError(context.getString(R.string.enter_old_pswd));
                }

                if (newPswdEditText.getText().toString().equals("")) {
                    newPswdEditText.setError(context.getString(R.string.enter_new_pswd));
                }

                // An empty confirm field stops the submit here.
                if (newPswdEditText2.getText().toString().equals("")) {
                    newPswdEditText2.setError(context.getString(R.string.enter_new_pswd));
                    return;
                }

                // A new password under six characters stops the submit with an error on that
                // field.
                if(newPswdEditText.getText().toString().length() < 6){
                    newPswdEditText.setError(context.getString(R.string.pswd_length_constraint));
                    return;
                }

                // The dialog closes before the request runs, so the outcome can only be reported
                // through the toasts below.
                if (newPswdEditText.getText().toString().equals(newPswdEditText2.getText().toString())) {
                    dialog.dismiss();
                    OnSettingsChanged onSettingsChanged = new OnSettingsChanged() {
                        @Override
                        public void settingsChangedSuccessfully(String status) {
                            // Only the status "OK" stores the new password locally;
                            // "ERROR_INCORRECT_PASSWORD" gets its own message and any other status
                            // shows the relogin_toast message.
                            if (status.equals("OK")) {
                                Toast.makeText(context, context.getString(R.string.pswd_changed), Toast.LENGTH_SHORT).show();
                                new LoginSettings(context).setPSWD(newPswdEditText.getText().toString());
                            } else if(status.equals("ERROR_INCORRECT_PASSWORD")){
                                Toast.makeText(context, context.getString(R.string.incorrect_pswd), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void settingsChangedFailed(String e) {
                            Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                        }
                    };
                    // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                    // behind other AsyncTasks on the default serial executor.
                    new ChangeSettingsTask(context, onSettingsChanged,
                            oldPswdEditText.getText().toString(),
                            newPswdEditText.getText().toString(), "")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(context, context.getString(R.string.pswd_not_matched), Toast.LENGTH_SHORT).show();
                }
            }
        });

		dialog.show();
	}

	/*
    whenever the user has no internet connection, show this dialog
    {@param activity - the calling activity}
     */
	public static void showConnectivityErrorDialog(Activity activity){
		// Any exception from building or showing the dialog is printed and ignored.
		try {
			// A single dialog is created on the first call and reused by later calls from the same
			// activity; a call from another activity creates a new one bound to it.
			if (internetDialog == null || internetDialog.getOwnerActivity() != activity) {
				internetDialog = new Dialog(activity);
				internetDialog.setOwnerActivity(activity);
				internetDialog.setContentView(R.layout.internet_dialog);
				internetDialog.setCanceledOnTouchOutside(true);
				// The dialog closes by tapping its image or by tapping outside it.
				ImageView imageView = internetDialog.findViewById(R.id.imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						internetDialog.dismiss();
					}
				});
			}

			if (internetDialog != null) {
				internetDialog.show();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Passes the vehicle's values to the bottom sheet and shows it through the support fragment
	 * manager of context, which has to be a FragmentActivity; any exception, a failed cast
	 * included, is printed and ignored.
	 */
	public void showBottomSheetDialogFragment(String name, String lat, String lng, String imei, String speed, String angle, VehicleBottomSheetFragment vehicleBottomSheetFragment, Context context) {
		try{
			vehicleBottomSheetFragment.sendData(name, lat, lng, imei, speed, angle);
			vehicleBottomSheetFragment.show(((FragmentActivity) context).getSupportFragmentManager(), vehicleBottomSheetFragment.getTag());
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the location settings API whether a high-accuracy request with a 30 s interval and a 5
	 * s fastest interval can be served. If it can, gpsButton is clicked in code so its own handler
	 * runs; if the user can change the settings, the system dialog is shown and its answer reaches
	 * the activity's onActivityResult under request code 20001.
	 */
	public static void locationSettingsRequest(final Context context, final View gpsButton) {
		try {
			GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.build();
			googleApiClient.connect();

			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			builder.setAlwaysShow(true);

			PendingResult<LocationSettingsResult> result =
					LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

			// The result callback is registered only on API 22 and later; on lower API levels the
			// check is made but its result is never handled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(LocationSettingsResult result) {
						final Status status = result.getStatus();
						// Status codes other than SUCCESS and RESOLUTION_REQUIRED match no case,
						// so nothing happens and the button is not clicked.
						switch (status.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								// All location settings are satisfied. The client can
								// initialize location requests here.
								gpsButton.callOnClick();
								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								// Location settings are not satisfied, but this can be fixed
								// by showing the user a dialog.
								try {
									// Show the dialog by calling startResolutionForResult(),
									// and check the result in onActivityResult().
									status.startResolutionForResult((Activity) context, 20001);
								} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
								}
								break;
						}
					}
				});
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
