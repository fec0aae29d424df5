package com.evvalio.appinbox.utils;

import static com.evvalio.appinbox.TestSupport.waitFor;

import android.app.Application;

import com.evvalio.appinbox.TestSupport;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInBoxWSTest {

    @Test
    public void anAnswerReachesAHandlerThatOnlyTheRequestHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RequestParams params = new RequestParams();
        params.put("user_id", TestSupport.newUser(app));
        final List<String> answers = new ArrayList<>();
        final int requests = TestSupport.stub().requests.size();
        AppInBoxWS.post(app, "markasread", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                answers.add(content);
            }
        });
        waitFor(() -> TestSupport.stub().requests.size() > requests);
        Thread.sleep(200);
        System.gc();
        waitFor(() -> answers.size() == 1);
    }
}
