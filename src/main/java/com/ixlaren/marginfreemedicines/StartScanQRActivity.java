package com.ixlaren.marginfreemedicines;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

/**
 * Asks a barcode scanner app for a QR code, then opens the user's home with the code.
 */
public class StartScanQRActivity extends AppCompatActivity {
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int SCAN_REQUEST_CODE = 49374;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SessionManager(this).checkLogin();
        Intent scan = new Intent(SCAN_ACTION);
        scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(scan, SCAN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No QR code scanner found...", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            try {
                int qrCodeData = Integer.parseInt(data.getStringExtra("SCAN_RESULT").trim());
                Class<?> home = LoginActivity.getHomeActivity(new SessionManager(this).getUserDetails().get(SessionManager.KEY_TYPE));
                if (home != null) {
                    Intent intent = new Intent(this, home);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Constants.IS_FROM_QR_SCREEN, true);
                    intent.putExtra(Constants.QRCODE_DATA, qrCodeData);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Invalid QR Code...", Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
