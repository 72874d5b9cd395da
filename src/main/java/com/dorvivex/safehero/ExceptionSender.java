/*
 * Sends ACRA crash reports to the app's server. send builds request parameters from the device
 * model and Android release, the stack trace, an OS source code and, when someone is logged in,
 * the username and the serial of their watch. It posts them through
 * ApiClient.uploadMobileErrorLog, and unless the JSON reply says "success" it throws
 * ReportSenderException.
 */
package com.dorvivex.safehero;

import android.content.Context;
import android.os.Build;

import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.dorvivex.safehero.service.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.json.JSONObject;

public class ExceptionSender implements ReportSender {

    private ApiClient apiClient = new ApiClient();

    public ExceptionSender(Context ctx) {
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {

        RequestParams params = new RequestParams();
        String device = Build.MODEL + " Android" + Build.VERSION.RELEASE;
        params.put("device", device);//device
        params.put("exceptionInfo", report.get(ReportField.STACK_TRACE));
        params.put("ossource", 1);//ossource: 1是安卓
        // Username and sn are optional, so reports made before login or without a bound watch are
        // sent without them.
        User user = SafeHeroApplication.getInstance().getLoginUser();
        if (user != null) {
            params.put("username", user.getUsername());//username
            Watch watch = user.getWatch();
            if (watch != null) {
                params.put("sn", watch.getSn());
            }
        }
        // The upload is synchronous, so the handlers have run when it returns. Unless the server
        // accepted the report, ReportSenderException is raised and ACRA keeps the report.
        final boolean[] sent = new boolean[1];
        apiClient.uploadMobileErrorLog(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optBoolean gives false when "success" is absent or not a boolean, so such a
                // reply counts as rejected.
                sent[0] = response.optBoolean("success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // sent[0] stays false here, so any network or HTTP failure ends in the exception
                // below.
                super.onFailure(statusCode, headers, responseString, throwable);

            }

        });
        if (!sent[0]) {
            throw new ReportSenderException("crash report not accepted by the server");
        }
    }
}
