package com.garnovo.bigbosscash;

import android.os.AsyncTask;

/** execute(orderid): "1" when the picked order is now delivered and its fee booked to its agent, else "0". */
public class ComfirmDeliveryOrder extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return ServerRequest.post("deliver", "orderid", params[0]);
    }
}
