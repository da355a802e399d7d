package com.bratezo.doing;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the rows for widget_list_view. The intent carries the undone_list_json and dark_mode
 * extras.
 */
public class TodoWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodoRemoteViewsFactory(this, intent);
    }
}
