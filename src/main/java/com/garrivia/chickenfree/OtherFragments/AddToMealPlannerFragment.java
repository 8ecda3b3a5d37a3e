/*
 * Lets the user schedule the recipe passed in the "recipe" argument as a named meal-plan event.
 * Typing a name updates a preview label and a keyword-chosen cover image. The date card opens a
 * date picker whose callback then opens a time picker, and both callbacks write into the shared
 * calendar field and the eventDate and eventTime strings. Saving checks that a date, a time and a
 * name are present and that the name is new. It then inserts the plan through
 * mealplanner_SqlOperations, schedules two reminder alarms from the calendar, reports the plan
 * over HTTP and to analytics, and navigates back.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garrivia.chineseRecipesNew.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddToMealPlannerFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * eventTime and eventDate stay empty until the pickers fire, which is what the save check
     * tests. eventName is the lowercased text used for keyword matching, updated on every
     * keystroke.
     */
    String eventTime = "", eventDate = "", eventName = "";
    BaseValues baseValues;
    Recipe recipe;
    mealplanner_SqlOperations plannerDb;
    /**
     * Starts as "now" in onViewCreated, then takes the picked date and time. buildNotification and
     * scheduleNotification read it, so it must hold the event moment before saving.
     */
    Calendar calendar;
    ImageView plannerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            OnBackPressedCallback handleBackPress = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBackNavigation();
                        // Handle the back button event
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Registering with this fragment as lifecycle owner ties the callback to the
                // fragment's lifecycle, so back presses go to MainActivity.handleBackNavigation
                // only while this screen is alive. A failed cast is caught inside the callback.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, handleBackPress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; every listener is wired in onViewCreated.
        View rootView = inflater.inflate(
                R.layout.mealplanner_popup, container, false);


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each toolbar step has its own try so a failure in one does not skip the others.
        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).configureToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();


    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e) {
            e.printStackTrace();
            // If the title cannot be set, no listeners are wired and the page-load analytics below
            // are skipped too.
            return;
        }
        try {
            // If there are no arguments, this throws and the outer catch skips all wiring. recipe
            // then stays null and the analytics call below fails inside its own catch.
            recipe = (Recipe) getArguments().getSerializable("recipe");
            try {
                baseValues = ((MainActivity) getActivity()).baseValues;
            } catch (Exception e) {
                // Fallback when the host is not a MainActivity or its field cannot be read.
                baseValues = new BaseValues(getActivity(), null, null);
            }

            plannerDb = new mealplanner_SqlOperations(getActivity());
            final EditText eventNameEdit = rootView.findViewById(R.id.event_name_edittext);
            final TextView eventNameText = rootView.findViewById(R.id.event_name_text);
            plannerImage = rootView.findViewById(R.id.planner_cover_image);
            CardView saveCard = rootView.findViewById(R.id.card_view);
            CardView pickDateCard = rootView.findViewById(R.id.card_view2);


            eventNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            // Initial cover by the current hour: 9 gives morning, 13 gives lunch, 18 gives dinner.
            calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 11) {
                plannerImage.setImageResource(R.drawable.planner_morning);
            } else if (hour < 16) {
                plannerImage.setImageResource(R.drawable.planner_lunch);
            } else if (hour >= 16) {
                plannerImage.setImageResource(R.drawable.planner_dinner);
            }

            eventNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                    // The preview label keeps the typed case. The eventName field is lowercased so
                    // keyword matches ignore case.
                    eventNameText.setText(eventNameEdit.getText().toString());
                    eventName = eventNameEdit.getText().toString().toLowerCase();
                    // Pick a cover image from keywords in the event name
                    if (eventName.contains("birthday")
                            || eventName.contains("anniversary")
                            || eventName.contains("wedding")
                            || eventName.contains("get together")) {
                        plannerImage
                                .setImageResource(R.drawable.planner_bday_shadow);
                    } else if (eventName.contains("party")
                            || eventName.contains("bbq")
                            || eventName.contains("barbecue")
                            || eventName.contains("barbeque")
                            || eventName.contains("fun")) {
                        plannerImage
                                .setImageResource(R.drawable.planner_bbq_party);
                    } else if (eventName.contains("morning")
                            || eventName.contains("wake up")
                            || eventName.contains("early")
                            || eventName.contains("breakfast")
                            || eventName.contains("starter")) {
                        plannerImage
                                .setImageResource(R.drawable.planner_morning);
                    } else if (eventName.contains("dinner")
                            || eventName.contains("supper")
                            || eventName.contains("date")) {
                        plannerImage
                                .setImageResource(R.drawable.planner_dinner);
                    } else if (eventName.contains("lunch")
                            || eventName.contains("meal")
                            || eventName.contains("family")) {
                        plannerImage
                                .setImageResource(R.drawable.planner_lunch);
                    }
                }
            });


            pickDateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // The picker opens on today's date. This fragment is its listener, so
                        // onDateSet runs next and chains the time picker.
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(AddToMealPlannerFragment.this,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            saveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quotes and commas are stripped for the duplicate check and the insert
                    // below alike, so a name saved twice is found.
                    String eventName = eventNameEdit.getText().toString().replace("'", "").replace(",", "");
                    // Checked before the name, so a missing date or time is reported even when the
                    // name is also blank. eventTime is set only by onTimeSet, so dismissing the
                    // time picker still fails here.
                    if (eventDate == null || eventDate.isEmpty() || eventTime == null || eventTime.isEmpty()) {
                        Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                        return;
                    }if (!eventName.equals("")) {
                        // The database is opened before the duplicate check and closed on both
                        // paths: before the early return and after the insert.
                        plannerDb.open();
                        if (plannerDb.checkPlannerExist(eventName)) {
                            Snackbar.make(v, getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                            plannerDb.close();
                            return;
                        } else {
                            try {
                                Log.e("meal plan times", eventDate + eventTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stores the event with the date as "dd/MM/yy" and the time as
                            // "HH:mm", plus the recipe's name, short code and image URL.
                            plannerDb.insert_mealplan(eventName,
                                    recipe.getRecipeName(), recipe.getShortCode(), eventDate, eventTime, recipe.getImgUrl());

                            plannerDb.close();
                            try {
                                // Reminders are scheduled only when the notification permission is
                                // granted and the "push_toggle" preference, read from the
                                // package-named preferences file, is on. A missing preference
                                // counts as on.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                            getActivity().getPackageName(), Context.MODE_PRIVATE);
                                    boolean notifications = sharedPref.getBoolean("push_toggle", true);
                                    if (notifications) {
                                        Notification notification = buildNotification("Prepare for your planned meal", eventNameEdit.getText().toString());
                                        // The offsets are hours from the event in calendar. An
                                        // event at 19:30 gets alarms at 19:30 the day before and
                                        // at 18:30 the same day. An alarm whose time has already
                                        // passed fires at once under AlarmManager.
                                        scheduleNotification(notification, 5000, -24);
                                        Notification notification2 = buildNotification("Your planned meal is coming up.", eventNameEdit.getText().toString());
                                        scheduleNotification(notification2, 5000, -1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Set after every successful insert, whether or not reminders were
                            // scheduled.
                            BaseValues.mealPlanCreated = true;
                            String url = "";
                            try {
                                // The base URL is Base64-decoded at run time. The event name and
                                // time are URL-encoded; the date and recipe code are appended as
                                // they are, followed by BaseValues' own parameters.
                                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", android.util.Base64.DEFAULT));
                                url = url + "&mealplanner" + "&event=" + URLEncoder.encode(eventNameEdit.getText().toString()) + "&eventdate=" + eventDate + "&eventtime=" + URLEncoder.encode(eventTime) + "&code=" + recipe.getShortCode() + "&ingredients=1" + baseValues.append_UrlParameters();
                                baseValues.sendMealPlannerData(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("MealPlanner", "New mealplan created",
                                        eventNameEdit.getText().toString() + " #" + recipe.getShortCode(),false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Leaves the screen after saving. The activity's back press goes
                                // through the dispatcher, so the callback registered in onCreate
                                // handles it.
                                getActivity().onBackPressed();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        Snackbar.make(v, getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // Runs even when setup above failed. The true flag is passed as given here, while
                // the save event passes false.
                BaseValues.logAnalytics("MealPlanner", "Mealplanner page loaded",
                        recipe.getRecipeName()+" #"+recipe.getShortCode(),true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int h, int m, int s) {
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            eventTime = sdfTime.format(calendar.getTime());
            // Same keyword order as the text watcher, but here a name with no keyword falls back
            // to the picked hour rather than keeping the current image.
            if (eventName.contains("birthday")
                    || eventName.contains("anniversary")
                    || eventName.contains("wedding")
                    || eventName.contains("get together")) {
                plannerImage
                        .setImageResource(R.drawable.planner_bday_shadow);
            } else if (eventName.contains("party")
                    || eventName.contains("bbq")
                    || eventName.contains("barbecue")
                    || eventName.contains("barbeque")
                    || eventName.contains("fun")) {
                plannerImage
                        .setImageResource(R.drawable.planner_bbq_party);
            } else if (eventName.contains("morning")
                    || eventName.contains("wake up")
                    || eventName.contains("early")
                    || eventName.contains("breakfast")
                    || eventName.contains("starter")) {
                plannerImage
                        .setImageResource(R.drawable.planner_morning);
            } else if (eventName.contains("dinner")
                    || eventName.contains("supper")
                    || eventName.contains("date")) {
                plannerImage
                        .setImageResource(R.drawable.planner_dinner);
            } else if (eventName.contains("lunch")
                    || eventName.contains("meal")
                    || eventName.contains("family")) {
                plannerImage
                        .setImageResource(R.drawable.planner_lunch);
            } else {
                // No keyword matched: fall back to the chosen hour
                if (h < 11) {
                    plannerImage.setImageResource(R.drawable.planner_morning);
                } else if (h < 16) {
                    plannerImage.setImageResource(R.drawable.planner_lunch);
                } else if (h >= 16) {
                    plannerImage.setImageResource(R.drawable.planner_dinner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        try {
            // month is zero-based as the picker delivers it and Calendar expects, so month 2
            // formats as "03".
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            eventDate = sdf.format(calendar.getTime());
            Calendar now = Calendar.getInstance();
            // The false argument opens the time picker in 12-hour mode, starting at the current
            // time. Its listener is this fragment, so onTimeSet completes the pair.
            TimePickerDialog tpd = TimePickerDialog.newInstance(AddToMealPlannerFragment.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            );
            tpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            // Unlike onTimeSet, this has no hour fallback: with no keyword the image stays
            // unchanged.
            if (eventName.contains("birthday")
                    || eventName.contains("anniversary")
                    || eventName.contains("wedding")
                    || eventName.contains("get together")) {
                plannerImage
                        .setImageResource(R.drawable.planner_bday_shadow);
            } else if (eventName.contains("party")
                    || eventName.contains("bbq")
                    || eventName.contains("barbecue")
                    || eventName.contains("barbeque")
                    || eventName.contains("fun")) {
                plannerImage
                        .setImageResource(R.drawable.planner_bbq_party);
            } else if (eventName.contains("morning")
                    || eventName.contains("wake up")
                    || eventName.contains("early")
                    || eventName.contains("breakfast")
                    || eventName.contains("starter")) {
                plannerImage
                        .setImageResource(R.drawable.planner_morning);
            } else if (eventName.contains("dinner")
                    || eventName.contains("supper")
                    || eventName.contains("date")) {
                plannerImage
                        .setImageResource(R.drawable.planner_dinner);
            } else if (eventName.contains("lunch")
                    || eventName.contains("meal")
                    || eventName.contains("family")) {
                plannerImage
                        .setImageResource(R.drawable.planner_lunch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a notification titled with the event name (tag) and showing message as its text.
     * Tapping it opens MainActivity with the meal-plan deeplink, the tag, notify id 192 and a
     * message holding the event's hour from calendar. Every call uses request code 0 with the same
     * intent, so FLAG_UPDATE_CURRENT makes both reminders from one save share one PendingIntent
     * carrying the latest extras.
     */
    private Notification buildNotification(String message, String tag) {
        Intent main = new Intent(getActivity(), MainActivity.class);
        int notifyID;
        PendingIntent pi;
        String deeplinkUrl = "recipes.example/mealplan";
        main.putExtra("deeplinkURL", deeplinkUrl);
        notifyID = 192;
        main.putExtra("message", tag + " Time: "+calendar.get(Calendar.HOUR_OF_DAY));
        main.putExtra("tag", tag);
        main.putExtra("notifyID", notifyID);

        // FLAG_IMMUTABLE exists only from API 23, so older devices get the plain update flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getActivity(getActivity(), 0,
                    main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(getActivity(), 0,
                    main, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return new NotificationCompat.Builder(getActivity(), "Others")
                .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                .setContentTitle(tag)
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.foodsearchx.R.mipmap.ic_launcher))
                .setContentIntent(pi)
                .build();
    }

    /**
     * Wraps the built notification in a broadcast to NotificationPublisher and sets a wake-up
     * alarm at the event time in calendar shifted by offsetHrs hours. The alarm uses wall-clock
     * time, and set() may deliver it late on newer platforms.
     */
    private void scheduleNotification(Notification notification, int delay, int offsetHrs) {
        try {
            Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
            notificationIntent.putExtra("notification-id", 1);
            notificationIntent.putExtra("notification", notification);
            // A request code that changes per call keeps the -24 and -1 alarms from collapsing
            // into one PendingIntent; the offset keeps two calls in the same millisecond apart.
            int intentCode = (int) System.currentTimeMillis() + offsetHrs;
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), intentCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), intentCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }

            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Offset a copy so each alarm is relative to the event time
            Calendar alarmTime = (Calendar) calendar.clone();
            alarmTime.add(Calendar.HOUR_OF_DAY, offsetHrs);
            Log.e("my_cal",alarmTime.getTimeInMillis()+"");
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
