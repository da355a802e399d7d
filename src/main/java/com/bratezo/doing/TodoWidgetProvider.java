package com.bratezo.doing;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.antonborri.home_widget.HomeWidgetProvider;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;

public class TodoWidgetProvider extends HomeWidgetProvider {

    /**
     * Shared by all instances and overwritten on each update with the list parsed last; it keeps
     * the previous value when parsing fails.
     */
    static JSONArray undoneList = new JSONArray();
    /**
     * Incremented before each use, so every done template gets its own request code and is not
     * merged with one from an earlier update.
     */
    static int requestCode = 0;
    /**
     * Holds the ids from the last onUpdate on this instance.
     */
    int[] appWidgetIds;
    /**
     * Static copy of the dark mode flag, refreshed in the same try block as undoneList.
     */
    static boolean darkMode = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        this.appWidgetIds = appWidgetIds;
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_todo_list);
            // Every widget uses request code 0 with the same intent, so all of them share one
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
            remoteViews.setOnClickPendingIntent(R.id.imageView5,
                    PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).setAction("com.bratezo.doing.widget.todo.show").putExtra("action", "showTodo"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            // Emptiness is an exact string test against [], so an array written with spaces, such
            // as [ ], counts as non-empty and shows the list view.
            remoteViews.setViewVisibility(R.id.widget_list_view, widgetData.getString("undone_list_json", "[]").equals("[]") ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.lottieAnimationView, widgetData.getString("undone_list_json", "[]").equals("[]") ? View.VISIBLE : View.GONE);
            if (widgetData.getString("dark_mode", "false").equals("true")) {
                remoteViews.setImageViewResource(R.id.imageView5, R.drawable.folder_open_white);
                remoteViews.setImageViewResource(R.id.imageView4, R.drawable.emoji_todo_bg_dark);

            } else {
                remoteViews.setImageViewResource(R.id.imageView5, R.drawable.folder_open);
                remoteViews.setImageViewResource(R.id.imageView4, R.drawable.emoji_todo_bg_light);
            }

            try {
                // Malformed JSON throws here. That skips the adapter, the row template and the add
                // button for this widget, but the header set above is still applied below.
                undoneList = new JSONArray(widgetData.getString("undone_list_json", "[]"));
                darkMode = widgetData.getString("dark_mode", "false").equals("true");
                Intent intent = new Intent(context, TodoWidgetService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The intent is turned into a URI and set as its own data, so service intents for
                // different widget ids are told apart; extras alone do not make intents distinct.
                // The random extra is added afterwards and is not part of that URI.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                intent.putExtra("random",System.currentTimeMillis());
                remoteViews.setRemoteAdapter(R.id.widget_list_view, intent.putExtra("undone_list_json", widgetData.getString("undone_list_json", "[]")).putExtra("dark_mode", widgetData.getString("dark_mode", "false")));

                Intent doneIntent = new Intent("com.bratezo.doing.widget.todo.done").setPackage(context.getPackageName());
                doneIntent.putExtra("random",System.currentTimeMillis());
                // 设置 PendingIntentTemplate
                PendingIntent doneTemplate = PendingIntent.getBroadcast(context, ++requestCode, doneIntent, PendingIntent.FLAG_MUTABLE);
                remoteViews.setPendingIntentTemplate(R.id.widget_list_view, doneTemplate);
                // Asks the list to reload its rows through the adapter bound above.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);
                // Fixed request code 5 keeps the add button's PendingIntent apart from the folder
                // button's, which uses code 0.
                PendingIntent pendingAddIntent = PendingIntent.getActivity(context,
                        5,
                        new Intent(context, MainActivity.class)
                                .setAction("com.bratezo.doing.widget.todo.add").putExtra("action","addTodo"),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
                remoteViews.setOnClickPendingIntent(R.id.imageView4, pendingAddIntent);

            } catch (Exception e) {
                Log.e("eeeeeee", e.toString());
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders only the resized widget, going through the three-argument onUpdate of the
        // base provider.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});

    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("aaa", "ddddd");
        String action = intent.getAction();

        switch (action) {
            case "com.bratezo.doing.widget.todo.show": {
                Intent intent2 = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
                // Like the focus widget's review handling: start MainActivity, then call Dart
                // through the static channel only when one exists.
                if (MainActivity.channel != null) MainActivity.channel.invokeMethod("showTodo", "", new MethodChannel.Result() {
                    @Override
                    public void success(@org.jetbrains.annotations.Nullable Object result) {
                        Log.d("methodChannelSuccess", "");

                    }

                    @Override
                    public void error(@NonNull String errorCode, @org.jetbrains.annotations.Nullable String errorMessage, @org.jetbrains.annotations.Nullable Object errorDetails) {
                        Log.e("methodChannelError", errorCode + errorMessage);
                    }

                    @Override
                    public void notImplemented() {

                    }
                });
                break;
            }
            case "com.bratezo.doing.widget.todo.add":{
                Intent intent2 = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);

                if (MainActivity.channel != null) MainActivity.channel.invokeMethod("addTodo", "", new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        Log.d("methodChannelSuccess", "");
                        // After Dart has handled addTodo, every list of this provider is told to
                        // reload; errors in the lookup are swallowed.
                        try {
                            Log.d("1111111", "dddd");
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, TodoWidgetProvider.class)), R.id.widget_list_view);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                        Log.e("methodChannelError", errorCode + errorMessage);
                    }

                    @Override
                    public void notImplemented() {

                    }
                });
                break;
            }

        }
    }
}
