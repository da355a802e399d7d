/*
 * Robolectric tests of the two home-screen widgets, their list service, and the taps and
 * broadcasts that send actions to Dart. Widget data is written to the HomeWidgetPreferences
 * preferences before a widget is created or updated, and views are then read back through
 * ShadowAppWidgetManager. Colours are checked by sampling the centre pixel of an ImageView's
 * bitmap, which native graphics mode makes real. The UpdateByComponent shadow lets updates made by
 * provider class reach the created widget ids. Taps are followed by idling the main looper or
 * launching MainActivity from the started intent, and Dart's side is read from the messenger's
 * toDart list.
 */
package com.bratezo.doing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import io.flutter.plugin.common.BinaryMessenger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetsTest.UpdateByComponent.class)
public class WidgetsTest {
    /** Robolectric drops updateAppWidget(ComponentName, ...): this forwards it to the provider's ids. */
    @Implements(AppWidgetManager.class)
    public static class UpdateByComponent extends ShadowAppWidgetManager {
        /**
         * getAppWidgetIds(provider) returns every id created for that provider class, so each of
         * those widgets receives the views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static final long DAY = 24 * 3600_000L;

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /**
     * commit() writes synchronously, so a widget created or updated right after reads the new
     * value.
     */
    void widgetData(String key, String value) {
        app().getSharedPreferences("HomeWidgetPreferences", 0).edit().putString(key, value).commit();
    }

    /**
     * Returns the ARGB colour at the centre of the view's bitmap; the view must be an ImageView
     * holding a BitmapDrawable, otherwise the cast throws.
     */
    static int pixel(View view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * One to-do row as a JSON string; data is itself a JSON string, stored as a string value.
     */
    static String todo(String id, String name, String state, String data) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("state", state).put("data", data).toString();
    }

    @Test
    public void todoWidgetShowsListOrEmptyAnimationWithIconsByDarkMode() throws Exception {
        widgetData("undone_list_json", new JSONArray().put(todo("1", "Buy milk", "undone", "{}")).toString());
        widgetData("dark_mode", "true");
        int id = widgets().createWidget(TodoWidgetProvider.class, R.layout.widget_todo_list);
        View view = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_list_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lottieAnimationView).getVisibility());
        // Dark mode on gives a white imageView5, and the provider's undoneList holds the one item.
        assertEquals(0xFFFFFFFF, pixel(view.findViewById(R.id.imageView5)));
        assertEquals(1, TodoWidgetProvider.undoneList.length());

        widgetData("undone_list_json", "[]");
        widgetData("dark_mode", "false");
        // The options-change callback with null options redraws the widget from the changed data:
        // the empty list shows the animation and light mode changes the icon colours.
        widgets().getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app(), AppWidgetManager.getInstance(app()), id, null);
        view = widgets().getViewFor(id);
        assertEquals(View.GONE, view.findViewById(R.id.widget_list_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lottieAnimationView).getVisibility());
        assertEquals(0xFF37474F, pixel(view.findViewById(R.id.imageView5)));
        assertEquals(0xFF43A047, pixel(view.findViewById(R.id.imageView4)));
    }

    /**
     * Each to-do is put into the array as a string element. A widget is created after the list is
     * written, so the provider has updated with it before the service's factory is made.
     */
    RemoteViewsService.RemoteViewsFactory rows(String... todos) {
        JSONArray list = new JSONArray();
        for (String t : todos) list.put(t);
        widgetData("undone_list_json", list.toString());
        widgets().createWidget(TodoWidgetProvider.class, R.layout.widget_todo_list);
        return Robolectric.setupService(TodoWidgetService.class).onGetViewFactory(new Intent());
    }

    @Test
    public void todoRowsShowNameDoneStarAndDeadline() throws Exception {
        long now = System.currentTimeMillis();
        // a is done, starred with the string "true" and due today; b is three days overdue; c is
        // starred with the boolean true and due in three days; d has empty data; the last row has
        // only a name.
        RemoteViewsService.RemoteViewsFactory factory = rows(
                todo("a", "Today", "done", new JSONObject().put("star", "true").put("deadline", String.valueOf(now)).toString()),
                todo("b", "Overdue", "undone", new JSONObject().put("deadline", String.valueOf(now - 3 * DAY)).toString()),
                todo("c", "Later", "undone", new JSONObject().put("star", true).put("deadline", String.valueOf(now + 3 * DAY)).toString()),
                todo("d", "Plain", "undone", "{}"),
                "{\"name\":\"no data\"}");
        // All five rows are counted, the one without id, state or data included.
        assertEquals(5, factory.getCount());
        // Done gives the green checkbox, undone grey; both star forms show amber; the deadline is
        // blue for today, red when overdue and grey in the future, where the text colour is
        // 0xAA000000.
        int[][] expected = {
                // checkbox, star, deadline image, deadline text colour
                {0xFF4CAF50, 0xFFFFC107, 0xFF2196F3, 0xFF2196F3},
                {0xFFBDBDBD, 0xFF9E9E9E, 0xFFF44336, 0xFFF44336},
                {0xFFBDBDBD, 0xFFFFC107, 0xFF757575, 0xAA000000}};
        String[] names = {"Today", "Overdue", "Later"};
        for (int i = 0; i < 3; i++) {
            View row = factory.getViewAt(i).apply(app(), null);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.todo_name)).getText().toString());
            assertEquals(expected[i][0], pixel(row.findViewById(R.id.checkbox)));
            assertEquals(expected[i][1], pixel(row.findViewById(R.id.star)));
            assertEquals(expected[i][2], pixel(row.findViewById(R.id.deadline_image)));
            TextView deadline = row.findViewById(R.id.deadline_text);
            assertEquals(expected[i][3], deadline.getCurrentTextColor());
            // The deadline text is the deadline date as MM/dd in the default locale and time zone.
            assertEquals(new java.text.SimpleDateFormat("MM/dd").format(new java.util.Date(now + (i == 0 ? 0 : i == 1 ? -3 : 3) * DAY)), deadline.getText().toString());
        }
        // A row with no deadline hides the whole deadline container.
        assertEquals(View.GONE, factory.getViewAt(3).apply(app(), null).findViewById(R.id.deadline_container).getVisibility());
        // The row lacking id, state and data shows the placeholder text 名称, not its name field.
        assertEquals("名称", ((TextView) factory.getViewAt(4).apply(app(), null).findViewById(R.id.todo_name)).getText().toString());
    }

    @Test
    public void doneTapTellsDartWhichTodoIsDone() throws Exception {
        ActivityController<MainActivity> activity = MainActivityTest.launch(null);
        RemoteViewsService.RemoteViewsFactory factory = rows(todo("a", "first", "undone", "{}"), todo("id-7", "second", "undone", "{}"));
        ListView list = widgets().getViewFor(widgets().createWidget(TodoWidgetProvider.class, R.layout.widget_todo_list)).findViewById(R.id.widget_list_view);
        // The adapter fills the list with loading views so there are child views onto which real
        // rows can be reapplied.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convert, ViewGroup parent) { return factory.getLoadingView().apply(app(), parent); }
        });
        // Measuring and laying out at 400 by 400 makes the list create its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        RemoteViews row = factory.getViewAt(1);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the widget host marks list rows
        // Row 1, the to-do id-7, is applied onto the second child so its checkbox gets that row's
        // click intent.
        row.reapply(app(), list.getChildAt(1));
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Idling the main looper delivers the broadcast to DoneReceiver, which passes "id-7" to
        // Dart as "done".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("methodChannel done id-7", MainActivityTest.dart(activity).toDart.get(0));
        // The last broadcast is the done intent, and it carries this app's package.
        Intent done = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("the done intent names this app", app().getPackageName(), done.getPackage());
    }

    /** Launches MainActivity from the intent the tap started, as Android does: Dart's calls are read from it. */
    BinaryMessenger open() {
        // The tap must have started MainActivity; launching it from that intent is what makes its
        // action reach Dart.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return MainActivityTest.dart(Robolectric.buildActivity(MainActivity.class, started).setup());
    }

    @Test
    public void openAndAddTapsOpenTheAppWithTheirAction() {
        widgetData("undone_list_json", "[]");
        View view = widgets().getViewFor(widgets().createWidget(TodoWidgetProvider.class, R.layout.widget_todo_list));
        // imageView5 opens the app with showTodo and imageView4 with addTodo; each open() launches
        // a fresh activity and reads its first call.
        view.findViewById(R.id.imageView5).performClick();
        assertEquals("methodChannel showTodo ", open().toDart.get(0));
        view.findViewById(R.id.imageView4).performClick();
        assertEquals("methodChannel addTodo ", open().toDart.get(0));
    }

    @Test
    public void showAndAddBroadcastsOpenTheAppAndTellDart() {
        for (String action : new String[]{"show", "add"}) {
            BinaryMessenger messenger = MainActivityTest.dart(MainActivityTest.launch(null));
            // Each broadcast starts MainActivity and also tells Dart, through the activity already
            // running, showTodo or addTodo.
            app().sendBroadcast(new Intent(app(), TodoWidgetProvider.class).setAction("com.bratezo.doing.widget.todo." + action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            assertEquals(java.util.Collections.singletonList("methodChannel " + action + "Todo "), messenger.toDart);
        }
    }

    /**
     * Sets the focus minutes and dark mode, then creates a focus widget and returns its view.
     */
    View focus(String minutes, String darkMode) {
        widgetData("time", minutes);
        widgetData("dark_mode", darkMode);
        return widgets().getViewFor(widgets().createWidget(TodayFocusTimeWidgetProvider.class, R.layout.widget_today_focus_time));
    }

    /** Asserts the picture, the label colour and which of the five slots are filled (opaque). */
    static void assertFocus(View view, String hours, String minutes, int picture, int color, int filled) {
        assertEquals(hours, ((TextView) view.findViewById(R.id.lable_today_time_left)).getText().toString());
        assertEquals(minutes, ((TextView) view.findViewById(R.id.lable_today_time_right)).getText().toString());
        assertEquals(picture, pixel(view.findViewById(R.id.imageView3)));
        for (int label : new int[]{R.id.title, R.id.lable_today_time_left, R.id.lable_today_time_right_title}) {
            assertEquals(color, ((TextView) view.findViewById(label)).getCurrentTextColor());
        }
        int[] slots = {R.id.imageView_b1, R.id.imageView_b2, R.id.imageView_b3, R.id.imageView_b4, R.id.imageView_b5};
        for (int i = 0; i < 5; i++) {
            // A filled slot is fully opaque, alpha 0xFF; an empty one has alpha 0x50, read as the
            // top byte.
            assertEquals("slot " + (i + 1), i < filled ? 0xFF : 0x50, pixel(view.findViewById(slots[i])) >>> 24);
        }
    }

    @Test
    public void focusWidgetShowsHoursMinutesPictureSlotsAndColourByHours() {
        // Hours and minutes split the total: 135 gives 2 and 15, 241 gives 4 and 1. Filled slots
        // equal whole hours up to five, so 420 (7 hours) fills 5. Under an hour the label is grey
        // and the picture depends only on dark mode; from two hours up, picture and label colour
        // change with the hours: green, amber, orange, red.
        assertFocus(focus("0", "false"), "0", "0", 0xFFE0E0E0, 0xFF9E9E9E, 0);
        assertFocus(focus("45", "true"), "0", "45", 0xFF616161, 0xFF9E9E9E, 0);
        assertFocus(focus("135", "true"), "2", "15", 0xFF1B5E20, 0xFF43A047, 2);
        assertFocus(focus("200", "false"), "3", "20", 0xFFFFE082, 0xFFFFA000, 3);
        assertFocus(focus("241", "true"), "4", "1", 0xFFFF8F00, 0xFFF57C00, 4);
        assertFocus(focus("420", "false"), "7", "0", 0xFFEF9A9A, 0xFFE53935, 5);
    }

    @Test
    public void focusReviewTapOpensTheAppAndTellsDart() {
        // The review broadcast must still start MainActivity with no channel to Dart.
        MainActivity.channel = null; // no activity yet
        app().sendBroadcast(new Intent(app(), TodayFocusTimeWidgetProvider.class).setAction("com.bratezo.doing.widget.focus.review"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        BinaryMessenger messenger = MainActivityTest.dart(MainActivityTest.launch(null));
        // The review tap on a live activity starts MainActivity again and tells Dart focusReview
        // once.
        focus("60", "false").findViewById(R.id.imageView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList("methodChannel focusReview "), messenger.toDart);
    }

    @Test
    public void widgetPluginRedrawsBothWidgetsFromSavedData() {
        BinaryMessenger messenger = MainActivityTest.dart(MainActivityTest.launch(null));
        // The focus view is taken before the update, so the check below shows the update redraws
        // the widget already created.
        View focus = focus("60", "false");
        widgetData("undone_list_json", "[]");
        int todo = widgets().createWidget(TodoWidgetProvider.class, R.layout.widget_todo_list);
        widgetData("time", "125");
        widgetData("undone_list_json", "[\"{}\"]");
        // Both widgets are redrawn from the saved data: 125 minutes gives 2 hours, and the
        // one-item list makes the list visible.
        messenger.callApp("WidgetChannel", "update", null, new Reply());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) focus.findViewById(R.id.lable_today_time_left)).getText().toString());
        assertEquals(View.VISIBLE, widgets().getViewFor(todo).findViewById(R.id.widget_list_view).getVisibility());
    }
}
