package com.bratezo.doing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class TodoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    Context context;
    Intent intent;

    public TodoRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return TodoWidgetProvider.undoneList.length();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.todo_widget_stack_content);
        try {
            remoteView.setTextViewText(R.id.todo_name, new JSONObject(TodoWidgetProvider.undoneList.getString(position)).getString("name"));
            remoteView.setImageViewResource(R.id.checkbox,new JSONObject(TodoWidgetProvider.undoneList.getString(position)).getString("state").equals("done")? R.drawable.task_checkbox_selected : R.drawable.task_checkbox_unselected);
            // Text colour follows the provider's static darkMode flag: white when it is true,
            // black otherwise.
            remoteView.setTextColor(R.id.todo_name,TodoWidgetProvider.darkMode?Color.parseColor("#FFFFFF"):Color.parseColor("#000000"));
            JSONObject data = new JSONObject(new JSONObject(TodoWidgetProvider.undoneList.getString(position)).getString("data"));
            // star is compared as text against "true"; if it is absent or has any other value, the
            // unselected icon is shown.
            if(data.has("star")&&data.getString("star").equals("true")){
                remoteView.setImageViewResource(R.id.star, R.drawable.task_star_selected);
            }else{
                remoteView.setImageViewResource(R.id.star, R.drawable.task_star_unselected);
            }

            //设置截止日期
            if(data.has("deadline")){
                remoteView.setViewVisibility(R.id.deadline_container,View.VISIBLE);
                // deadline holds epoch milliseconds stored as a string.
                Date deadline = new Date(Long.parseLong(data.getString("deadline")));
                Date now = new Date(System.currentTimeMillis());
                int state = 0;//0 未过截止日期(今日）；1 已过截止日期；2 未到截止日期
                // Compares local calendar year, month and day rather than instants, so a deadline
                // earlier today still counts as today. Example: a deadline of today 08:00 viewed
                // at 15:00 gives state 0, yesterday 23:00 gives 1, and tomorrow 00:30 gives 2.
                if (deadline.getYear()!=now.getYear()||deadline.getMonth()!=now.getMonth()||deadline.getDate()!=now.getDate()) {//排除同一天的情况
                    if(deadline.before(now)){//已过截止日期
                        state = 1;
                    }else{//非今日且未超过截止日期
                        state = 2;
                    }
                }
                switch (state){
                    case 0://今日
                        remoteView.setImageViewResource(R.id.deadline_image, R.drawable.deadline_today);
                        remoteView.setTextColor(R.id.deadline_text, 0xFF2196F3);
                        break;
                    case 1:
                        remoteView.setImageViewResource(R.id.deadline_image, R.drawable.deadline_over);
                        remoteView.setTextColor(R.id.deadline_text, 0xFFF44336);
                        break;
                    case 2:
                        remoteView.setImageViewResource(R.id.deadline_image, R.drawable.deadline_time);
                        remoteView.setTextColor(R.id.deadline_text, 0xAA000000);
                        break;
                }
                // Only month and day are shown, e.g. "03/07"; the icon and colour chosen above
                // carry whether the deadline is today, past or upcoming.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
                String dateString = formatter.format(deadline);
                remoteView.setTextViewText(R.id.deadline_text,dateString);
            }else{
                remoteView.setViewVisibility(R.id.deadline_container,View.GONE);
            }

            //设置点击完成
            Intent clickIntent = new Intent("com.bratezo.doing.widget.todo.done");
            Bundle bundle = new Bundle();
            bundle.putString("data",new JSONObject(TodoWidgetProvider.undoneList.getString(position)).getString("id"));
            clickIntent.putExtras(bundle);
            // When the checkbox is tapped, this intent's action and extras are merged into the
            // collection's pending-intent template, so the id under "data" tells which row was
            // clicked.
            remoteView.setOnClickFillInIntent(R.id.checkbox, clickIntent);
        } catch (JSONException e) {
            // Any missing key or malformed JSON in the entry lands here. Views already set stay as
            // they were, but the name is overwritten with a fixed placeholder.
            remoteView.setTextViewText(R.id.todo_name, "名称");
            Log.e("ddddddd", String.valueOf(e));
        }
        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(),
                R.layout.todo_widget_stack_content);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and hasStableIds is false, so the host does not assume a row
        // keeps its identity when the list changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
