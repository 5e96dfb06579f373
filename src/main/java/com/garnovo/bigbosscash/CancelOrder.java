package com.garnovo.bigbosscash;

import android.os.AsyncTask;

/** execute(uid, orderid, reason): "1" when the agent's picked order is now cancelled, else "0". */
public class CancelOrder extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return ServerRequest.post("cancel", "uid", params[0], "orderid", params[1], "reason", params[2]);
    }
}
