/*
 * Fetches a list of information entries from a remote endpoint and caches every row in a local
 * DBInform table. It then rebuilds a ten-section expandable list from that table. onCreate checks
 * connectivity first. With a network, it queues a Volley request and shows a blocking progress
 * dialog, which the response handler dismisses once the list is built. Tapping the message field
 * opens a form dialog, and its validated contents are emailed from the background SendMail task.
 * The fields db, progressDialog, alertDialog, logmail and logsms are shared across these
 * callbacks, so each flow reassigns them before use.
 */
package prinelio.ortbmultimedia.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import prinelio.ortbmultimedia.Adapter.ExpandableListAdapter;
import prinelio.ortbmultimedia.Models.Infom;
import prinelio.ortbmultimedia.Parsers.JSONParser2;
import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.db.DBInform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Information extends AppCompatActivity {
    /**
     * Built from the cached table by prepareListData and handed to the adapter together with
     * listDataChild.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Maps each header text to its child rows, so header strings must stay distinct or one
     * section's rows would replace another's.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Endpoint used both by the Volley POST in Infotask and by the GET in Task_info.
     */
    private String SERVER_URL = "http://api.newsapp.example/app/get_inform.php";
    /**
     * The response must carry this key with the value 1 for its entries to be cached; any other
     * value empties the cache.
     */
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the JSON array whose objects each become one row of the local table.
     */
    private static final String TAG_PRODUCTS = "info";
    ProgressDialog progressDialog;
    ArrayList<Infom> Inform = new ArrayList<>();
    DBInform db;
    JSONParser2 jParser = new JSONParser2();
    /**
     * Filled only by Task_info; the Volley handler parses into its own local array.
     */
    JSONArray prod = null;
    AlertDialog alertDialog;
    /**
     * logmail and logsms receive the latest form input in Questionperso before they are validated.
     */
    String position, Idprojet, logsms, logmail;
    /**
     * Field that opens the question form when tapped; it is cleared once a message is handed to
     * SendMail.
     */
    EditText message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        ConnectivityManager Manager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first or the later calls would throw.
        if (Manager.getActiveNetworkInfo()!=null && Manager.getActiveNetworkInfo().isAvailable() && Manager.getActiveNetworkInfo().isConnected()){
            progressDialog=new ProgressDialog(this);
            expListView = findViewById(R.id.lvExp);
            // Infotask only queues the request. Volley delivers the response on the main thread,
            // which cannot happen before onCreate returns, so progressDialog is already the dialog
            // shown below when the handler dismisses it.
            Infotask();
            progressDialog = ProgressDialog.show(this,"NewsApp","Please wait...",false,false);
            ImageView envoie=findViewById(R.id.envoie);
            message=findViewById(R.id.plus    );
            // A click listener rather than text input: tapping the field always opens the question
            // dialog.
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Questionperso();
                }
            });
        }else{
            // With no connection, a non-cancelable alert is shown and its only button closes the
            // screen, so the user never stays on an empty list.
            AlertDialog.Builder connexionAlert=new AlertDialog.Builder(Activity_Information.this);
            connexionAlert.setMessage("Pas d'accès internet");
            connexionAlert.setCancelable(false);
            connexionAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            connexionAlert.create().show();
        }
    }
    /**
     * Reads every cached row and sorts the non-empty cells of ten fixed columns into one child
     * list per header. Columns 0, 5, 8 and 9 are never read. For example, two rows with column 1
     * holding "x" and "y" and column 2 holding "" in both give necrotv = [x, y] and an empty
     * necrora, so that header still appears with no children.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // Header order matters, because the puts at the end pair headers with lists by index 0 to
        // 9.
        listDataHeader.add("Annonce nécrologique TV");
        listDataHeader.add("Annonce nécrologique radio");
        listDataHeader.add("Bande défilante");
        listDataHeader.add("Bannière publicitaire");
        listDataHeader.add("Communiqué TV");
        listDataHeader.add("Communiqué radio");
        listDataHeader.add("Reportage TV ou Radios");
        listDataHeader.add("Reportage TV et Radios");
        listDataHeader.add("Vu pour vous en image");
        listDataHeader.add("Vu pour vous en video");

        List<String> necrotv = new ArrayList<String>();
        List<String> necrora = new ArrayList<String>();
        List<String> bandef = new ArrayList<String>();
        List<String> bannpub = new ArrayList<String>();
        List<String> comuntv = new ArrayList<String>();
        List<String> comunra = new ArrayList<String>();
        List<String> reporte = new ArrayList<String>();
        List<String> reportera = new ArrayList<String>();
        List<String> vupouimag = new ArrayList<String>();
        List<String> vupouvid = new ArrayList<String>();
        // Opens its own connection, so it can be called after the caller has closed db.
        db=new DBInform(Activity_Information.this);
        db.open();
        Cursor donnees = db.recuperer();
        while (donnees.moveToNext()){
            // isEmpty is called directly on each cell, so these columns are expected to hold
            // non-null strings.
            if (!donnees.getString(1).isEmpty()){
                necrotv.add(donnees.getString(1));
            }
            if (!donnees.getString(2).isEmpty()){
                necrora.add(donnees.getString(2));
            }
            if (!donnees.getString(3).isEmpty()){
                bandef.add(donnees.getString(3));
            }
            if (!donnees.getString(4).isEmpty()){
                bannpub.add(donnees.getString(4));
            }
            if (!donnees.getString(6).isEmpty()){
                comuntv.add(donnees.getString(6));
            }
            if (!donnees.getString(7).isEmpty()){
                comunra.add(donnees.getString(7));
            }
            if (!donnees.getString(10).isEmpty()){
                reporte.add(donnees.getString(10));
            }
            if (!donnees.getString(11).isEmpty()){
                reportera.add(donnees.getString(11));
            }
            if (!donnees.getString(12).isEmpty()){
                vupouimag.add(donnees.getString(12));
            }
            if (!donnees.getString(13).isEmpty()){
                vupouvid.add(donnees.getString(13));
            }
        }
        // The cursor is closed before the database that owns it.
        donnees.close();
        db.close();

        // Each list is stored even when empty, so every header always has an entry in the map.
        listDataChild.put(listDataHeader.get(0), necrotv); // Header, Child data
        listDataChild.put(listDataHeader.get(1), necrora);
        listDataChild.put(listDataHeader.get(2), bandef);
        listDataChild.put(listDataHeader.get(3), bannpub);
        listDataChild.put(listDataHeader.get(4), comuntv);
        listDataChild.put(listDataHeader.get(5), comunra);
        listDataChild.put(listDataHeader.get(6), reporte);
        listDataChild.put(listDataHeader.get(7), reportera);
        listDataChild.put(listDataHeader.get(8), vupouimag);
        listDataChild.put(listDataHeader.get(9), vupouvid);
    }
    /**
     * Posts to SERVER_URL with no body parameters, replaces the cached table with the returned
     * entries, then rebuilds the list on the main thread. A failed request or an answer that
     * cannot be read only closes the progress dialog.
     */
    private  void Infotask(){

        // A new request queue is created on every call, and stopped once its answer is handled.
        final RequestQueue RQ = com.android.volley.toolbox.Volley.newRequestQueue(Activity_Information.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                RQ.stop();
                try {
                    JSONObject Reponse = new JSONObject(response);
                    // getInt throws JSONException when the key is absent, which lands in the catch
                    // below.
                    if (Reponse.getInt(TAG_SUCCESS) == 1) {


                        JSONArray prod = Reponse.getJSONArray(TAG_PRODUCTS);
                        db = new DBInform(Activity_Information.this);
                        db.open();
                        // Emptying the table before inserting makes the cache mirror the latest
                        // response exactly; without it, rows would pile up on every visit.
                        db.Truncate();
                        for (int i = 0; i < prod.length(); i++) {
                            JSONObject c = prod.getJSONObject(i);

                            // getString throws if any of these keys is missing, which ends the
                            // loop and jumps to the catch with the rows inserted so far; the catch
                            // closes the database.
                            String necrotv = c.getString("necrotv");
                            String necroradio = c.getString("necroradio");
                            String bdefi = c.getString("bdefi");
                            String bpub = c.getString("bpub");
                            String bapp = c.getString("bapp");
                            String comtv = c.getString("comtv");
                            String comradio = c.getString("comradio");
                            String pisite = c.getString("pisite");
                            String ppsite = c.getString("ppsite");
                            String rept = c.getString("rept");
                            String reptr = c.getString("reptr");
                            String vpvi = c.getString("vpvi");
                            String vpvv = c.getString("vpvv");
                            String comtvs = c.getString("comtvs");
                            // The argument order fixes the column positions that prepareListData
                            // later reads by index.
                            db.Inserer(necrotv,necroradio,bdefi,bpub,bapp,comtv,comradio,pisite,ppsite,rept,reptr,vpvi,vpvv,comtvs);
                        }
                        db.close();
                        // The list is rebuilt only after the write connection is closed.
                        prepareListData();
                        listAdapter = new ExpandableListAdapter(Activity_Information.this, listDataHeader, listDataChild);
                        expListView.setAdapter(listAdapter);
                        progressDialog.dismiss();
                    } else {
                        // A non-1 success value clears the cache and closes the dialog without
                        // building a list, so no adapter is set.
                        db = new DBInform(Activity_Information.this);
                        db.open();
                        db.Truncate();
                        db.close();
                        progressDialog.dismiss();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    if (db != null) {
                        db.close();
                    }
                    progressDialog.dismiss();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                RQ.stop();
                progressDialog.dismiss();
            }
        });
        // A 30000 ms timeout with zero retries, so the POST is never resent; with no retries, the
        // backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RQ.add(stringRequest);
    }

    /**
     * Shows a dialog holding an address field and a message field. Its button validates both
     * fields and, on success, emails the message and closes the dialog.
     */
    public void Questionperso(){
        AlertDialog.Builder Dialoglogin=new AlertDialog.Builder(Activity_Information.this);
        Dialoglogin.setIcon(R.mipmap.ic_launcher);
        Dialoglogin.setTitle("Préoccupations");

        // Inflated without a parent because the dialog builder attaches the view itself.
        final View loginFormView = getLayoutInflater().inflate(R.layout.activity_demande,null);
        Dialoglogin.setView(loginFormView);
        Button login = loginFormView.findViewById(R.id.loginFormLoginButton);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    EditText userName = loginFormView.findViewById(R.id.loginFormUserName);
                    EditText usersms = loginFormView.findViewById(R.id.loginFormUsermessage);
                    logmail = userName.getText().toString();
                    logsms = usersms.getText().toString();

                    // Either field left blank blocks sending and shows an alert that only
                    // dismisses itself.
                    if(logmail == null || logmail.isEmpty() ||  logsms == null || logsms.isEmpty()){
                        AlertDialog.Builder DialoglLoginNull=new AlertDialog.Builder(Activity_Information.this);
                        DialoglLoginNull.setMessage("Email ou mot de passe incorrecte");
                        DialoglLoginNull.setCancelable(false);
                        DialoglLoginNull.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        DialoglLoginNull.create().show();
                    }else{
                        Pattern emailpatt = Pattern.compile(".+@.+\\.[a-z]+");
                        if(emailpatt.matcher(logmail).matches() == false){
                            AlertDialog.Builder DialoglLoginNull=new AlertDialog.Builder(Activity_Information.this);
                            DialoglLoginNull.setMessage("Entrer un email valide");
                            DialoglLoginNull.setCancelable(false);
                            DialoglLoginNull.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            DialoglLoginNull.create().show();
                        }else{
                            // Shown before the task starts; SendMail.onPostExecute dismisses it.
                            progressDialog = ProgressDialog.show(Activity_Information.this,"NewsApp","Please wait...",false,false);
                            String smsquestion=logsms+"\n\nE-mail de réponse: "+logmail;
                            message.setText("");
                            String subject = "Nouvelle question posée via l'application NEWSAPP";
                            // The recipient is fixed; only the subject and body depend on the
                            // user's input.
                            SendMail sm = new SendMail(Activity_Information.this, "webservice@newsapp.example", subject, smsquestion);
                            sm.execute();
                            // alertDialog was assigned below before show, and the button can only
                            // be clicked after that, so this always closes the form that is on
                            // screen.
                            alertDialog.cancel();
                        }

                    }
                }catch (Exception ex){ex.printStackTrace();}
            }
        });

        Dialoglogin.setCancelable(true);
        alertDialog = Dialoglogin.create();
        alertDialog.show();
    }

    /**
     * Loads the same data as Infotask, but with a GET through JSONParser2 on a background thread,
     * then builds the list in onPostExecute.
     */
    class Task_info extends AsyncTask<Void,Integer,String> {
        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> parametres = new ArrayList<NameValuePair>();
            // An empty parameter list means no query values are added.
            JSONObject json = jParser.makeHttpRequest(SERVER_URL, "GET", parametres);
            Log.d("All Products: ", json.toString());

            try{
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1){
                    // Stored in the shared prod field, unlike the local array in Infotask.
                    prod = json.getJSONArray(TAG_PRODUCTS);
                    db=new DBInform(Activity_Information.this);
                    db.open();
                    db.Truncate();
                    // The same key set and insert order as Infotask, so both loaders fill
                    // identical columns.
                    for (int i = 0; i < prod.length(); i++) {
                        JSONObject c = prod.getJSONObject(i);

                        String necrotv = c.getString("necrotv");
                        String necroradio = c.getString("necroradio");
                        String bdefi = c.getString("bdefi");
                        String bpub = c.getString("bpub");
                        String bapp = c.getString("bapp");
                        String comtv = c.getString("comtv");
                        String comradio = c.getString("comradio");
                        String pisite = c.getString("pisite");
                        String ppsite = c.getString("ppsite");
                        String rept = c.getString("rept");
                        String reptr = c.getString("reptr");
                        String vpvi = c.getString("vpvi");
                        String vpvv = c.getString("vpvv");
                        String comtvs = c.getString("comtvs");

                        Log.i("Le retour4", ""+necrotv );
                        db.Inserer(necrotv,necroradio,bdefi,bpub,bapp,comtv,comradio,pisite,ppsite,rept,reptr,vpvi,vpvv,comtvs);
                    }
                    db.close();
                }else{
                    db=new DBInform(Activity_Information.this);
                    db.open();
                    db.Truncate();
                    db.close();
                    progressDialog.dismiss();
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            // The same value is returned even after a JSONException, so onPostExecute always
            // rebuilds from whatever the table holds.
            return "fini";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, where touching the list view and dismissing the dialog is
            // allowed.
            prepareListData();
            listAdapter = new ExpandableListAdapter(Activity_Information.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one plain-text message over authenticated SMTP in the background, then dismisses the
     * shared progress dialog on the main thread.
     */
    public class SendMail extends AsyncTask<Void,Void,Void> {
        //Declaring Variables
        private Context context;
        /**
         * Assigned in doInBackground; it holds the mail session for this send only.
         */
        private Session session;
        //Information to send email
        private String email;
        private String subject;
        private String message;
        //Class Constructor
        public SendMail(Context context, String email, String subject, String message){
            this.context = context;
            this.email =email;
            this.subject =subject;
            this.message =message;
        }
        /**
         * Set by doInBackground once the message is sent.
         */
        private boolean envoye;
        /**
         * Runs whether or not sending succeeded, because doInBackground catches MessagingException
         * itself; the toast tells which.
         */
        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);
            // Closes the dialog opened in Questionperso just before execute.
            progressDialog.dismiss();
            Toast.makeText(Activity_Information.this,envoye ? "Message envoyé" : "Message non envoyé",Toast.LENGTH_LONG).show();

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // These settings use implicit SSL on port 465 with SMTP authentication; the socket
            // factory class makes the connection TLS from its first byte.
            Properties props = new Properties();
            //Configuring props for Gmail
            props.put("mail.smtp.host", "smtp.gmail.com");
            props.put("mail.smtp.socketFactory.port", "465");
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.port", "465");

            //Creating a new session
            session = Session.getDefaultInstance(props,
                    new Authenticator() {
                        //Authenticating the password
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication("newsapp.mailer", "");
                        }
                    });

            // JavaMail's getDefaultInstance hands back a process-wide session: the first call
            // creates it, and later calls reuse it along with its original properties.
            try {
                //Creating MimeMessage object
                MimeMessage mm = new MimeMessage(session);
                //Setting sender address
                mm.setFrom(new InternetAddress("newsapp.mailer"));
                //Adding receiver
                mm.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
                //Adding subject
                mm.setSubject(subject);
                //Adding message
                mm.setText(message);
                //Sending email
                Transport.send(mm);
                envoye = true;
            }catch (MessagingException e){
                // A failed send is logged, and onPostExecute tells the user.
                e.printStackTrace();
            }
            // Void tasks must return null; nothing is passed to onPostExecute.
            return null;
        }
    }
}
