/*
 * Posts params[0] as uid to "payments" off the main thread, answering the raw reply or "" if
 * unreachable.
 */
package com.garnovo.bigbosscash;

import android.os.AsyncTask;

/** execute(uid): the agent's payments, {"payments":[{"orderid","da","payment","paystatus"}]}. */
public class PaymentReportTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return ServerRequest.post("payments", "uid", params[0]);
    }
}
