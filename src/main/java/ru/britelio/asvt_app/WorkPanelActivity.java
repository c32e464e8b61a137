/*
 * Shows the client portal for a signed-in uid in a WebView, with four bottom buttons that load
 * portal pages and mark the active one with a filled icon. The uid arrives as an intent extra from
 * MainActivity and is appended to every content.php URL. A back press first asks the loaded page
 * through JavaScript where to go. On the first page, two presses in a row exit. Logout clears the
 * saved uid, loads the portal's logout page and POSTs a logout command through DataSource, whose
 * reply leads back to MainActivity.
 */
package ru.britelio.asvt_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WorkPanelActivity extends AppCompatActivity {
    SharedPreferences asvtPref;
    SharedPreferences.Editor asvtEditor;

    /**
     * Bottom navigation buttons; the one for the page on show carries its filled icon and the
     * others their outline icons.
     */
    ImageButton homeBtn,payBtn,supportBtn,notifBtn;
    String uid;
    WebView htmlOut;
    Window window;
    String base_url = "https://client-portal.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // for color status bar
        window = getWindow();
        // The status bar takes the same 0xFF0099DF colour that NotificationsListenerService gives
        // its notifications.
        window.setStatusBarColor(0xFF0099DF);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_panel);

        homeBtn = findViewById(R.id.home);
        payBtn = findViewById(R.id.pay);
        supportBtn = findViewById(R.id.support);
        notifBtn = findViewById(R.id.notifHistory);

        Intent intent = getIntent();
        Bundle arguments = intent.getExtras();
        // A missing extras bundle or "uid" extra throws here, so this activity must be started
        // with the uid extra, as MainActivity does.
        uid = arguments.get("uid").toString();

        htmlOut = findViewById(R.id.htmlOut);
        WebSettings webSettings = htmlOut.getSettings();
        // JavaScript must stay enabled here because onBackPressed queries the page with
        // evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        htmlOut.loadUrl(base_url + "/content.php?cmd=home&uid=" + uid);
        homeBtn.setImageResource(R.drawable.home_full_32);

        TextView tPL = findViewById(R.id.textSupport);
        Linkify.addLinks(tPL, Linkify.ALL);

        // While the notification permission is denied, each creation of this activity asks for it
        // again so NotificationsListenerService can post; request code 1 has no result handler
        // here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

    }

    @Override
    public void onBackPressed() {
        if (htmlOut.canGoBack()) {

            // The result comes back JSON-encoded on the UI thread, such as "\"pageForm\"", or the
            // text null when no up_page element exists, so the checks below use indexOf rather
            // than equality.
            htmlOut.evaluateJavascript("document.getElementsByClassName('up_page')[0].id", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String pageFormId) {

                    // All icons are reset to outline first; the branches below fill the one that
                    // matches the page shown next.
                    homeBtn.setImageResource(R.drawable.home_32);
                    payBtn.setImageResource(R.drawable.pay_32);
                    supportBtn.setImageResource(R.drawable.support_32);
                    notifBtn.setImageResource(R.drawable.bell_32);
                    // Ordinary pages step back in WebView history, and the icon is chosen from the
                    // URL; for example, a URL containing cmd=pay fills the pay icon.
                    if ((pageFormId.indexOf("supportIssuePostForm") < 0) & (pageFormId.indexOf("pageForm") < 0)){

                    htmlOut.goBack();
                    String originalUrl = htmlOut.getOriginalUrl();
                    if(originalUrl.indexOf("home")>-1)
                        {homeBtn.setImageResource(R.drawable.home_full_32);}
                    if(originalUrl.indexOf("pay")>-1)
                        payBtn.setImageResource(R.drawable.pay_full_32);
                    if(originalUrl.indexOf("notifhistory")>-1)
                        notifBtn.setImageResource(R.drawable.bell_light_32);
                    if(originalUrl.indexOf("support")>-1)
                        supportBtn.setImageResource(R.drawable.support_full_32);
                    }
                    // Leaving the support issue form reloads the support page instead of stepping
                    // back.
                    if(pageFormId.indexOf("supportIssuePostForm")>-1) {
                        htmlOut.loadUrl(base_url + "/content.php?cmd=support&uid=" + uid);
                        supportBtn.setImageResource(R.drawable.support_full_32);
                    }
                    // An up_page id containing pageForm loads the home page instead of stepping
                    // back.
                    if(pageFormId.indexOf("pageForm")>-1) {
                        htmlOut.loadUrl(base_url + "/content.php?cmd=home&uid=" + uid);
                        homeBtn.setImageResource(R.drawable.home_full_32);
                    }
                }
            });

        } else {
            // глобальный обработчик выйти
            onBackFirstAct();
        }
    }

    // выход из приложения по запросу на закрытие в первом экране
    private static long back_pressed;
    /**
     * back_pressed is static and starts at 0, so the first press only shows the toast, and a
     * second press within 2000 ms finishes the activity. Example: presses at t and t+1500 exit;
     * presses at t and t+2500 show the toast twice.
     */
    public void onBackFirstAct() {

        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else Toast.makeText(getBaseContext(), "Нажмите еще раз, чтобы выйти", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();

    }

    @Override
    public void onDestroy() {
        // Closing this screen ends the whole process rather than returning to the login activity;
        // a configuration change (such as a rotation) only recreates it.
        if (!isChangingConfigurations()) {
            this.moveTaskToBack(true);
        }
        super.onDestroy();
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }

    /**
     * Each page button loads its cmd page for the same uid, fills its own icon and sets the other
     * three to outline; the notification history button uses bell_light_32 as its filled form.
     */
    public void homeBtnClick(View v) {
        htmlOut.loadUrl(base_url + "/content.php?cmd=home&uid=" + uid);
        homeBtn.setImageResource(R.drawable.home_full_32);
        payBtn.setImageResource(R.drawable.pay_32);
        supportBtn.setImageResource(R.drawable.support_32);
        notifBtn.setImageResource(R.drawable.bell_32);
    }

    public void payBtnClick(View v) {
        htmlOut.loadUrl(base_url + "/content.php?cmd=pay&uid=" + uid);
        homeBtn.setImageResource(R.drawable.home_32);
        payBtn.setImageResource(R.drawable.pay_full_32);
        supportBtn.setImageResource(R.drawable.support_32);
        notifBtn.setImageResource(R.drawable.bell_32);
    }

    public void supportBtnClick(View v) {
        htmlOut.loadUrl(base_url + "/content.php?cmd=support&uid=" + uid);
        homeBtn.setImageResource(R.drawable.home_32);
        payBtn.setImageResource(R.drawable.pay_32);
        supportBtn.setImageResource(R.drawable.support_full_32);
        notifBtn.setImageResource(R.drawable.bell_32);
    }

    public void notifhistoryBtnClick(View v) {
        htmlOut.loadUrl(base_url + "/content.php?cmd=notifhistory&uid=" + uid);
        homeBtn.setImageResource(R.drawable.home_32);
        payBtn.setImageResource(R.drawable.pay_32);
        supportBtn.setImageResource(R.drawable.support_32);
        notifBtn.setImageResource(R.drawable.bell_light_32);
    }

    /**
     * Only "uid" is removed and tokenStatus stays, so the next start of MainActivity reads the
     * "--" default and shows the login form.
     */
    public void logoutBtnClick(View v) {

        asvtPref = PreferenceManager.getDefaultSharedPreferences(this);
        asvtEditor = asvtPref.edit();
        asvtEditor.remove("uid").commit();
        // Nothing orders the WebView's logout page load against the background POST started on the
        // next line.
        htmlOut.loadUrl(base_url + "/content.php?cmd=logout&uid=" + uid);
        new DataSource().execute();

    }

    /**
     * The request body carries only cmd, without the uid.
     */
    class DataSource extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void...params) {
            try {
                URL url = new URL(base_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();

                jsonParam.put("cmd", "logout" );

                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonParam.toString().getBytes("UTF-8"));
                os.close();

                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader rd = new BufferedReader(isw);
                String line = "";

                // Every reply line starts MainActivity again with a "cmd" extra, and an empty
                // reply body leaves the panel open.
                while ((line = rd.readLine()) != null) {

                                Intent intent = new Intent(WorkPanelActivity.this, MainActivity.class);
                                intent.putExtra("cmd", "logout");
                                startActivity(intent);


                }
                urlConnection.disconnect();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


}
