package com.garnovo.bigbosscash;

import android.content.Context;
import android.os.AsyncTask;

/** execute(lat, lng, uid): records the agent's position and answers the open orders, {"orders":[{"orderid","phone","orderlist","lat","lng","jobtype","deliveryfees"}]}. */
public class DbEntryActivity extends AsyncTask<Object, Void, String> {

    public DbEntryActivity(Context context) {
    }

    @Override
    protected String doInBackground(Object... params) {
        return ServerRequest.post("nearby", "lat", params[0], "lng", params[1], "uid", params[2]);
    }
}
