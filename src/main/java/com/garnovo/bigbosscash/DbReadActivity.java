package com.garnovo.bigbosscash;

import android.os.AsyncTask;

/** execute(uid, orderid): picks the order for the agent; "1" when it is now the agent's, else "0". */
public class DbReadActivity extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return ServerRequest.post("pick", "uid", params[0], "orderid", params[1]);
    }
}
