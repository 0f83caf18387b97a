/*
 * Shows a menu of reports whose buttons open report screens, with the buttons shown depending on
 * the current user's access level. onCreate reads that level from DatabaseHelper for the user ID
 * held by MyApplication, and then subButtons wires each button to an intent and sets its
 * visibility. Picking Rate and Menu are always visible. The back key is routed through the Menu
 * button, which opens Home.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import elmeto.co.uk.croppicker.reports.PayReport;

public class Reports extends AppCompatActivity {
    /**
     * The default is "U", but onCreate overwrites it. Because the field is static, every instance
     * shares the last level loaded.
     */
    private static String AccessLevel="U";
    private static final String TAG = "croppicker";
    private static Context context = MyApplication.getAppContext();
    private static MyApplication myApp = MyApplication.getNMAConfig();

    private DatabaseHelper dh;
    private Button btnPayReport=null;
    private Button btnPickingRate=null;
    private Button btnWorkSummary=null;
    private Button btnKilosPerHour=null;
    private Button btnStatistics=null;
    private Button btnMenu=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        this.dh = DatabaseHelper.getInstance(this);
        // This must run before subButtons, which reads AccessLevel to decide which buttons to
        // show.
        this.AccessLevel = this.dh.getUserData(this.myApp.strGetUserID(), "AccessLevel");

        subButtons();
    }

    /**
     * Each button starts hidden or shown by default; the access-level check at the end then
     * reveals the restricted ones.
     */
    private void subButtons() {
        this.btnPayReport=(Button) findViewById(R.id.btnPayReport);
        // The button stays hidden unless the level is something other than "G" or "U".
        this.btnPayReport.setVisibility(View.GONE);
        this.btnPayReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayReport.class);
                startActivity(intent);
            }
        });

        this.btnPickingRate=(Button) findViewById(R.id.btnPickingRate);
        this.btnPickingRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three buttons open SelectJob and differ only in the "action" extra: pickingrate,
                // worksummary or kilosperhour.
                Intent intent = new Intent(context, SelectJob.class);
                intent.putExtra("action","pickingrate");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });

        this.btnWorkSummary=(Button) findViewById(R.id.btnWorkSummary);
        this.btnWorkSummary.setVisibility(View.GONE);
        this.btnWorkSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectJob.class);
                intent.putExtra("action","worksummary");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });

        this.btnKilosPerHour=(Button) findViewById(R.id.btnKilosPerHour);
        this.btnKilosPerHour.setVisibility(View.GONE);
        this.btnKilosPerHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectJob.class);
                intent.putExtra("action","kilosperhour");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });

        this.btnStatistics=(Button) findViewById(R.id.btnStatistics);
        this.btnStatistics.setVisibility(View.GONE);
        this.btnStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics opens SelectJobsMultiple instead and passes no action extra.
                Intent intent= new Intent(context, SelectJobsMultiple.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });

        this.btnMenu=(Button) findViewById(R.id.btnMenu);
        this.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(context, Home.class);
                startActivity(home);
            }
        });

        // Case is ignored in these checks. For example, "G" sees only Picking Rate and Menu, "U"
        // also gets Work Summary, Kilos per Hour and Statistics, and any other level additionally
        // gets Pay Report.
        if (!(this.AccessLevel.equalsIgnoreCase("G"))) {
            if (!(this.AccessLevel.equalsIgnoreCase("U"))) {
                this.btnPayReport.setVisibility(View.VISIBLE);
            }

            this.btnKilosPerHour.setVisibility(View.VISIBLE);
            this.btnWorkSummary.setVisibility(View.VISIBLE);
            this.btnStatistics.setVisibility(View.VISIBLE);
        }
        ContextCompat.getColor(context,R.color.Silver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only below API level 5 is the first press of the back key routed by hand to
        // onBackPressed.
        if (Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back runs the Menu button's listener, so it opens Home instead of simply closing this
        // screen.
        btnMenu.performClick();
    }
}
