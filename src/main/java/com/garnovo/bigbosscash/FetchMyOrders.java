/*
 * Posts only params[0] as uid to the backend's "myorders" call on AsyncTask's worker thread and
 * hands back the raw reply, or "" if the server is unreachable.
 */
package com.garnovo.bigbosscash;

import android.content.Context;
import android.os.AsyncTask;

/** execute(uid, tag): the agent's picked orders, {"orders":[{"orderid","phone","name","orderlist","lat","lng","otp"}]}. */
public class FetchMyOrders extends AsyncTask<String, Void, String> {

    public FetchMyOrders(Context context) {
    }

    @Override
    protected String doInBackground(String... params) {
        return ServerRequest.post("myorders", "uid", params[0]);
    }
}
