/*
 * Report screen that reads a DistanceCalculatorReport, a unit suffix and a km-to-unit factor from
 * Intent extras. It writes distance, top and average speed, total time and paused time into the
 * layout's text views. When the autosave extra is true, it also saves an image of the report view
 * after layout. Speeds go through the same factor and suffix as the distance.
 */
package com.garvazo.android.distancecalc.report;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvazo.android.commons.ScreenshotSaver;
import com.garvazo.android.distancecalc.common.R;
import com.garvazo.android.distancecalc.common.TextFormatter;
import com.garvazo.android.distancecalc.common.files.FileNamingManager;

/*
 * 計測結果のレポート画面。autosave が true なら表示後に画像として保存する
 */
public class DistanceCalculatorReportActivity extends AppCompatActivity {
    private static final String lg = "report";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);

        final Intent intent = getIntent();
        final DistanceCalculatorReport report = (DistanceCalculatorReport) intent.getSerializableExtra("com.garvazo.distancecalc.report");
        final String distanceSuffix = intent.getStringExtra("com.garvazo.distancecalc.distancesuffix");
        // Defaults to 1, the factor for km, when the caller sent none.
        final float multiplier = intent.getFloatExtra("com.garvazo.distancecalc.multiplier", 1);
        final String hoursStr = getString(R.string.Hr);

        setText(R.id.reportDistance, getString(R.string.reportDistance,
                TextFormatter.getDistanceForNotification(report.getDistanceMeters(), multiplier, distanceSuffix)));
        setText(R.id.reportMaxSpeed, TextFormatter.getVisualCurrentSpeed(report.getMaximumSpeedMetersPerSecond(),
                multiplier, distanceSuffix, hoursStr, getString(R.string.reportMaxSpeed)));
        setText(R.id.reportAvgSpeed, TextFormatter.getVisualCurrentSpeed(report.getAverageSpeedMetersPerSecond(),
                multiplier, distanceSuffix, hoursStr, getString(R.string.reportAvgSpeed)));
        // Millisecond totals are cut to whole seconds before formatting, so 20 800 ms shows as 20
        // s.
        setText(R.id.reportTotalTime, getString(R.string.reportTotalTime,
                TextFormatter.getTimeForReport(report.getTotalTimeMillis() / 1000)));
        setText(R.id.reportPausedTime, getString(R.string.reportPausedTime,
                TextFormatter.getTimeForReport(report.getPausedTimeMillis() / 1000)));

        if (intent.getBooleanExtra("com.garvazo.distancecalc.autosave", false)) {
            // The report is saved once it has been laid out, so the image holds what is shown.
            final View reportView = findViewById(R.id.report);
            // post queues the save behind the pending layout pass on the main thread.
            reportView.post(() -> {
                try {
                    // The file name is "dcr_", then the current time, then ".png", as built by
                    // FileNamingManager.
                    new ScreenshotSaver().save(this, new FileNamingManager("dcr").getCaptureFileName(), reportView);
                } catch (IllegalStateException e) {
                    Log.i(lg, "report could not be saved", e);
                    Toast.makeText(this, R.string.msg_unable_to_save, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Every id passed must name a TextView in the report layout; otherwise the cast throws.
     */
    private void setText(final int id, final String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
