/*
 * Renders the today focus time home screen widget from values that the Flutter side stored in
 * widget preferences. The stored minutes are split into hours and minutes, and the hour count
 * picks an accent color, a header image and how many of five small corner markers are filled.
 * Markers are made by tinting two corner drawables and drawing them into small bitmaps, so the
 * tinted result can be sent through RemoteViews. Tapping the header image sends a review broadcast
 * back to this provider, which opens MainActivity and asks Dart through the static channel to show
 * the focus review.
 */
package com.bratezo.doing;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import es.antonborri.home_widget.HomeWidgetProvider;

import io.flutter.plugin.common.MethodChannel;

public class TodayFocusTimeWidgetProvider extends HomeWidgetProvider {
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 6 dp at density 2.75
     * is 16.5, plus 0.5 is 17.0, giving 17 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Draws the drawable into a new 6 dp square ARGB bitmap. The drawable's bounds are reset to
     * that square, so its own intrinsic size is ignored.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        int width = dpToPx(context, 6.0f);
        int height = dpToPx(context, 6.0f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * The same views are pushed to every instance of this provider through its ComponentName, so
     * the appWidgetIds argument does not pick the targets.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_today_focus_time);

        // Request code 0 with FLAG_UPDATE_CURRENT means every update reuses one PendingIntent.
        // FLAG_IMMUTABLE is added only from API 23, the level where that flag was introduced.
        PendingIntent pendingReviewIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, TodayFocusTimeWidgetProvider.class).setAction("com.bratezo.doing.widget.focus.review"),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );
        remoteViews.setOnClickPendingIntent(R.id.imageView2, pendingReviewIntent);

        // time holds today's focus minutes as a string. A missing key reads as 0, and a
        // non-numeric value makes parseInt throw NumberFormatException. Example: 135 gives hours
        // 2, and the right label shows 135 - 120 = 15.
        int todayFocusTime = Integer.parseInt(widgetData.getString("time", "0"));
        int hours = todayFocusTime / 60;
        remoteViews.setTextViewText(R.id.lable_today_time_left, String.valueOf(hours));
        remoteViews.setTextViewText(R.id.lable_today_time_right, String.valueOf(todayFocusTime - hours * 60));
        int color;
        Drawable drawableL1 = context.getResources().getDrawable(R.drawable.todo_widget_corner_drawable_1);
        Drawable drawableL2 = context.getResources().getDrawable(R.drawable.todo_widget_corner_drawable_2);
        Bitmap bitmapL1;
        Bitmap bitmapL2;
        // Only the exact string true turns on dark mode; anything else, including a missing key,
        // uses the light images.
        boolean darkMode = widgetData.getString("dark_mode", "false").equals("true");
        // one filled corner per full hour, up to five
        switch (hours) {

            // At five hours the first four markers are filled, and the fifth shows a fixed half
            // corner resource instead of a tinted bitmap.
            case 5:

                color = context.getResources().getColor(R.color.color5);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, darkMode? R.drawable.focus_time_poker5 : R.drawable.focus_time_poker5_light);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL1);
                remoteViews.setImageViewResource(R.id.imageView_b5, R.drawable.todo_corner_half);
                break;
            // From four hours down to one, markers b1 up to the hour count get the first tinted
            // corner and the rest get the second, both in that hour's color.
            case 4:
                color = context.getResources().getColor(R.color.color4);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, !darkMode? R.drawable.focus_time_poker3_light: R.drawable.focus_time_poker3);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL2);
                break;
            case 3:
                color = context.getResources().getColor(R.color.color3);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, !darkMode? R.drawable.focus_time_poker3_light: R.drawable.focus_time_poker3);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL2);
                break;
            case 2:
                color = context.getResources().getColor(R.color.color2);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, darkMode? R.drawable.focus_time_poker2: R.drawable.focus_time_poker2_light);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL2);
                break;
            case 1:
                color = context.getResources().getColor(R.color.color1);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, darkMode? R.drawable.focus_time_poker: R.drawable.focus_time_poker_light);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL2);
                break;
            // With no full hour yet, every marker uses the second corner tinted with color0.
            case 0:
                color = context.getResources().getColor(R.color.color0);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, darkMode? R.drawable.focus_time_poker0: R.drawable.focus_time_poker0_light);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL2);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL2);
                break;
            // More than five hours, and a negative count from negative minutes, land here: all
            // five markers use the first corner in color5.
            default:
                color = context.getResources().getColor(R.color.color5);
                drawableL1.setTint(color);
                drawableL2.setTint(color);
                bitmapL1 = drawableToBitmap(context, drawableL1);
                bitmapL2 = drawableToBitmap(context, drawableL2);
                remoteViews.setImageViewResource(R.id.imageView3, darkMode? R.drawable.focus_time_poker5 : R.drawable.focus_time_poker5_light);
                remoteViews.setImageViewBitmap(R.id.imageView_b1, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b2, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b3, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b4, bitmapL1);
                remoteViews.setImageViewBitmap(R.id.imageView_b5, bitmapL1);
        }

        // Every branch assigns color, so the labels and the title always share the accent chosen
        // for the current hour count.
        remoteViews.setTextColor(R.id.lable_today_time_left, color);
        remoteViews.setTextColor(R.id.lable_today_time_left_title, color);
        remoteViews.setTextColor(R.id.lable_today_time_right, color);
        remoteViews.setTextColor(R.id.lable_today_time_right_title, color);
        remoteViews.setTextColor(R.id.title, color);
        appWidgetManager.updateAppWidget(new ComponentName(context, TodayFocusTimeWidgetProvider.class), remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the base provider still handles the standard widget broadcasts; the
        // switch below adds only the review action.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case "com.bratezo.doing.widget.focus.review": {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver
                    // context. A failure to start is swallowed, and the channel call below still
                    // runs.
                    Intent intent2 = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } catch (Exception e) {

                }
                // Dart is told only once an activity has set the static channel.
                if (MainActivity.channel != null) MainActivity.channel.invokeMethod("focusReview", "", new MethodChannel.Result() {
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
        }
    }
}
