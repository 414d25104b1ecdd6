/*
 * Manual test screen for phone-number lookup. Digit buttons append characters to the input. The
 * delete button removes the last character, and a long press clears everything. Query resolves a
 * location synchronously and then runs a remote query on a worker thread. The query's callback
 * posts a Message to a main-thread handler, which formats the result from msg.what and the status
 * from msg.arg1. A non-null result's number is stored in the default shared preferences under
 * "test_number".
 */
package com.baidu.wear.app.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.query.QueryClient;
import com.baidu.query.callback.ResponseCallback;
import com.baidu.query.json.model.PhoneResult;
import com.baidu.query.json.model.WordResult;
import com.baidu.wear.app.R;

import java.util.Locale;

public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * update views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            StringBuilder builder = new StringBuilder();

            // what 1 carries a PhoneResult and what 3 a WordResult; other values add no result
            // text.
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        builder.append("query result : " + (PhoneResult) msg.obj);
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        builder.append("search result : " + (WordResult) msg.obj);
                    }
                    break;
            }

            // Status text is appended with no separator, for example "query result : X" followed
            // by "response ok"; unlisted codes add nothing.
            switch (msg.arg1) {
                case 0:
                    builder.append("response ok");
                    break;
                case 200:
                    builder.append("input error");
                    break;
                case 300:
                    builder.append("network error");
                    break;
                case 101:
                    builder.append("response error");
                    break;
            }

            resultView.setText(builder);
            System.out.println("=========================mResult:"
                    + resultView.getText());
        };
    };

    private TextView inputView, resultView, locationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        inputView = (TextView) findViewById(R.id.input);
        resultView = (TextView) findViewById(R.id.result);
        locationView = (TextView) findViewById(R.id.location);
        findViewById(R.id.btn_del).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                inputView.setText("");
                clearResults();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        onBtnClick(v);
    }

    /**
     * Buttons without a listed id fall to default and append the first character of their label,
     * lowercased.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.query:
                query();
                break;
            case R.id.search:
                break;
            case R.id.btn_del:
                deleteLast();
                break;
            default:
                appendDigit(((TextView) v).getText().toString());
        }
    }

    /**
     * Results are cleared even when the input is already empty and nothing is removed.
     */
    private void deleteLast() {
        clearResults();
        String inputs = inputView.getText().toString();
        if (inputs.length() > 0) {
            inputs = inputs.substring(0, inputs.length() - 1);
            inputView.setText(inputs);
        }
    }

    private void clearResults() {
        locationView.setText("");
        resultView.setText("");
    }

    private void appendDigit(String c) {
        // Only the first character is used, so a button with an empty label would throw at
        // charAt(0).
        c = c.toLowerCase(Locale.CHINA);
        inputView.setText((CharSequence) (inputView.getText() + String.valueOf(c
                .charAt(0))));
    }

    private void query() {
        final String number = inputView.getText().toString();
        // locate runs on the main thread before the worker starts, so the location shows before
        // the query reply arrives.
        String location = QueryClient.getInstance(getApplicationContext()).locate(number);
        System.out.println("===================location:" + location);
        System.out.println("===================number:" + number);
        locationView.setText("location:" + location);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The callback may run off the main thread, which is why it hands the result to
                // the handler instead of touching views.
                QueryClient.getInstance(getApplicationContext()).query(number, new ResponseCallback() {

                    @Override
                    public void onResult(PhoneResult result, int responseCode) {
                        Message msg = new Message();
                        msg.obj = (Object) result;
                        // what 1 selects the PhoneResult branch in the handler; arg1 carries the
                        // response code mapped there to status text.
                        msg.what = 1;
                        msg.arg1 = responseCode;
                        handler.sendMessage(msg);
                        System.out
                                .println("=========================assemble:" + result);
                        if (result != null) {
                            saveNumber(result.number);
                        }
                    }
                });
            }
        }).start();
    }

    private void saveNumber(String number) {
        // commit writes synchronously on whichever thread invoked the callback.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("test_number", number).commit();
    }
}
