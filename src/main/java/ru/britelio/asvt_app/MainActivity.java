/*
 * Signs a client in against the portal server and hands the resulting session uid to
 * WorkPanelActivity. onCreate reads the saved uid and token status from the default
 * SharedPreferences. With a saved uid it runs DataSource at once as a session check; otherwise it
 * shows the login form and waits for loginBtnClick. DataSource runs on a background thread: it may
 * fetch a Firebase push token, POSTs one JSON command to base_url and splits each reply line into
 * a token status and a uid. The UI thread and that task share svdUID, tokenStatus, textOut and
 * push_token, and the catch block switches back to the login form when a session check fails.
 */
package ru.britelio.asvt_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Device model name from Build.MODEL, sent with every request in both command shapes.
     */
    String model;
    String push_token="--";
    SharedPreferences asvtPref;
    SharedPreferences.Editor asvtEditor;

    private TextView textOut;
    /**
     * replyUid and tokenStatus hold the last parsed reply; svdUID is the uid saved by an earlier
     * sign-in, or "--" when there is none.
     */
    private String replyUid,svdUID,tokenStatus;

    boolean askForToken = false;

    String base_url = "https://client-portal.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        model = Build.MODEL;

        super.onCreate(savedInstanceState);

        replyUid = "";

        asvtPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "--" is the placeholder for no stored session, and the code tests for it throughout to
        // choose between the auth and checkssn requests.
        svdUID = asvtPref.getString("uid", "--");
        // tokenStatus is the first character of the last successful reply; a "Y" in it makes the
        // next DataSource run fetch a push token.
        tokenStatus = asvtPref.getString("tokenStatus", "--");

        // With a saved uid no layout is set here, so the screen stays empty until the check either
        // opens WorkPanelActivity or fails into the catch, which installs the form.
        if(svdUID!="--"){
            new DataSource().execute();
        }else{
            setContentView(R.layout.activity_main);
            EditText loginVal = findViewById(R.id.loginVal);
            EditText passwdVal = findViewById(R.id.passwdVal);
            TextView tPL = findViewById(R.id.textOut);
            Linkify.addLinks(tPL, Linkify.ALL);

            loginVal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        loginVal.setBackgroundResource(R.drawable.auth_edittext);
                        passwdVal.setBackgroundResource(R.drawable.auth_edittext);
                    }
                }
            });

            passwdVal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        loginVal.setBackgroundResource(R.drawable.auth_edittext);
                        passwdVal.setBackgroundResource(R.drawable.auth_edittext);
                    }
                }
            });

        }

    } // end onCreate

    /**
     * Setting textOut before the task starts marks this as the manual path: on failure the catch
     * writes the message into the visible form instead of reinstalling the layout.
     */
    public void loginBtnClick(View v) {

        textOut = findViewById(R.id.textOut);
        new DataSource().execute();
    }

    class DataSource extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void...params) {
            try {
                // Reset on every run; stays "--" when no token is asked for or none is obtained.
                push_token = "--";
                askForToken = false;

                // A token is fetched for every sign-in, but on a session check only when the
                // stored status contains "Y"; otherwise push_token goes out as "--".
                if(svdUID=="--" ){
                    askForToken=true;
                }

                if (tokenStatus.indexOf("Y")>-1 ) {
                    askForToken=true;
                }

                if (askForToken) {
                    Task<String> task = FirebaseMessaging.getInstance().getToken();
                    // Waits here, off the UI thread, so that this request carries the token.
                    Tasks.await(Tasks.whenAllComplete(task));
                    // If the task failed or returned null, push_token keeps "--" and the request
                    // still goes ahead.
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            push_token = task.getResult();
                        }
                    }
                }


                    URL url = new URL(base_url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();

                    // These lookups stay null on the session-check path, where no layout was set
                    // (looking there would install AppCompat's decor from this thread while the UI
                    // thread does the same); only the auth branch reads their text.
                    EditText loginVal = svdUID=="--" ? findViewById(R.id.loginVal) : null;
                    EditText passwdVal = svdUID=="--" ? findViewById(R.id.passwdVal) : null;

                    JSONObject jsonParam = new JSONObject();

                // auth sends the typed login and password, checkssn sends only the saved uid, and
                // both carry model and push_token.
                if(svdUID=="--") {
                        jsonParam.put("cmd", "auth");
                        jsonParam.put("login", loginVal.getText().toString() );
                        jsonParam.put("passwd", passwdVal.getText().toString() );
                        jsonParam.put("model", model );
                        jsonParam.put("push_token", push_token );
                    } else {
                        jsonParam.put("cmd", "checkssn" );
                        jsonParam.put("uid",svdUID );
                        jsonParam.put("model", model );
                        jsonParam.put("push_token", push_token );
                    }

                    OutputStream os = urlConnection.getOutputStream();
                    os.write(jsonParam.toString().getBytes("UTF-8"));
                    os.close();

                    // HttpURLConnection throws here on an error HTTP status, which ends in the
                    // catch below with the exception message shown.
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader rd = new BufferedReader(isw);
                    String line = "";

                    // first character of the reply is the token status, the rest is the uid
                    while ((line = rd.readLine()) != null) {

                        // Example: the reply line "Yab12" gives tokenStatus "Y" and replyUid
                        // "ab12". An empty line makes substring throw, which also lands in the
                        // catch.
                        replyUid = line.substring( 1, line.length());
                        tokenStatus = line.substring( 0, 1);

                            // Success means the uid part contains neither "rror" nor "--", so
                            // replies such as "NError: wrong password" or "N--" count as refusals.
                            if ((replyUid.indexOf("rror")==-1) & (replyUid.indexOf("--")==-1)) {
                                // The uid and status are committed before WorkPanelActivity
                                // starts, so the next launch of this activity takes the
                                // session-check path.
                                asvtEditor = asvtPref.edit();
                                asvtEditor.putString("uid", replyUid);
                                asvtEditor.putString("tokenStatus", tokenStatus);
                                asvtEditor.commit();

                                Intent intent = new Intent(MainActivity.this, WorkPanelActivity.class);
                                intent.putExtra("uid", replyUid);
                                intent.putExtra("tokenStatus", tokenStatus);
                                startActivity(intent);
                            } else if (loginVal == null) {
                                // A refused session check: the catch below shows the login form.
                                throw new Exception(replyUid);
                            } else {
                                // On failure both fields switch to the error background on the UI
                                // thread; focusing either field restores the normal one through the
                                // listeners set in onCreate.
                                loginVal.post(() -> {
                                    loginVal.setBackgroundResource(R.drawable.auth_edittext_error);
                                    passwdVal.setBackgroundResource(R.drawable.auth_edittext_error);
                                });
                            }

                    }
                    urlConnection.disconnect();

            } catch (Exception e) {
                // textOut is still null when the automatic session check fails: the login form is
                // then shown with the message, and Login signs in anew.
                runOnUiThread(() -> {
                    if (textOut == null) {
                        // Resetting svdUID makes the next Login press send auth rather than
                        // checkssn.
                        svdUID = "--";
                        setContentView(R.layout.activity_main);
                        textOut = findViewById(R.id.textOut);
                    }
                    textOut.setText(e.getMessage());
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
