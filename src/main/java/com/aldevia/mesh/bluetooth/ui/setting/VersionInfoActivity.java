/*
 * Shows the app's installed version name and asks a remote service whether a newer one exists,
 * once on creation and again on each tap of the version row. The response arrives on a
 * VolleyListener callback. A code of "1" reveals the badge image, and the isClick flag, which only
 * a tap sets, decides whether the upgrade dialog also opens. Accepting that dialog sends a view
 * intent for this package to the store app.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.ota.HTTPUtils;
import com.aldevia.mesh.bluetooth.utils.ota.VolleyListener;

import java.util.Locale;

import org.json.JSONObject;

public class VersionInfoActivity extends BaseActivity {
    private LinearLayout versionLayout;
    private TextView version_info;
    private ImageView versionImg;
    private TextView title;
    /**
     * Once a tap sets it, it stays true for the life of the screen, so every later response with
     * code "1" opens the dialog as well.
     */
    private boolean isClick = false;//手动点击后有新版本时弹出升级对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_info_layout);
        versionLayout = (LinearLayout) findViewById(R.id.version_lay);
        versionLayout.setOnClickListener(this);
        versionImg = (ImageView) findViewById(R.id.version_img);
        // The badge starts hidden and is only ever made visible, by a response with code "1"; no
        // path in this screen hides it again.
        versionImg.setVisibility(View.GONE);
        version_info = (TextView) findViewById(R.id.version_text);
        findViewById(R.id.back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.device_version_title);
        // The label uses getVersion, which falls back to "0", while the request uses
        // getVersionName, which falls back to null.
        version_info.setText(getVersion());
        // The automatic check runs with isClick still false, so at most it shows the badge.
        getAppUpgradeInfo();
    }


    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.version_lay:
                isClick = true;
                getAppUpgradeInfo();
                break;
        }
    }


    private final String LDSAppVersionURL = "http://update.example/app_version_manage/api/checkAppVersion?appId=";
    private void getAppUpgradeInfo() {
        String appId = "YOUR_APP_ID";
        String curVersion = getVersionName();
        String curLanguage = Locale.getDefault().getLanguage();
        // Builds the query from app id, language and version. For example, language "en" and
        // version "1.2" append "&curLanguage=en&curVersion=1.2". A null version is appended as the
        // text null.
        String LDSUrl = LDSAppVersionURL+appId+"&curLanguage="+curLanguage+"&curVersion="+curVersion;
        Log.e("LDSUrl", "LDSUrl"+LDSUrl);
        HTTPUtils.get(VersionInfoActivity.this, LDSUrl, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only toasts the error text; the badge and isClick are left as
                // they are.
                Toast.makeText(VersionInfoActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(final String response) {
                try {
                    Log.e("getAppUpgradeInfo ", "onResponse: "+response);
                    // A body that isn't JSON, or lacks any of code, content or version, throws and
                    // is shown as a long toast, as a network failure is.
                    JSONObject jsonObject = new JSONObject(response);
                    String	code = jsonObject.getString("code");//结果代码,“1”表示有新版本
                    String content = jsonObject.getString("content");//更新内容
                    final String	version = jsonObject.getString("version");//更新版本
                    // Any code other than "1" changes nothing on screen.
                    if("1".equals(code) && isClick){
                        versionImg.setVisibility(View.VISIBLE);
                        showAppUpgradeDialog(content,version);
                    }else if("1".equals(code)&& !isClick){
                        versionImg.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(VersionInfoActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void showAppUpgradeDialog(final String content,final String version){
        final String pkName  = getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView msg = new TextView(this);
        // The message is the title string, then "v" and the version, then the content on a new
        // line; version "2.0" gives the title followed by "v2.0" above the notes.
        msg.setText(getResources().getString(R.string.checkNewVersion_title)+"v"+version+"\n"+ content);
        msg.setTextSize(18);
        msg.setPadding(10, 50, 10, 0);
        builder.setView(msg);
        //设置文本居中
        msg.setGravity(Gravity.CENTER);
        builder.setPositiveButton(R.string.checkNewVersion_update,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's page in the store app.
                launchAppDetail(pkName,"com.android.vending");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.checkNewVersion_cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty or null package name returns before any intent is built.
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            // setPackage limits the view intent to the given store package, and
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            intent.setPackage(marketPkg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);


        } catch (Exception e) {
            // When the store app isn't installed, startActivity throws and is caught here, so the
            // tap does nothing visible.
            e.printStackTrace();
        }
    }


    private String getVersionName() {
        String pkName = null;
        try {
            pkName = this.getPackageName();
            // Returns null when the package lookup throws, and getAppUpgradeInfo then puts that
            // into the URL.
            return this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
    public String getVersion() {
        String version ;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps the version label from ever being empty.
            version = "0" ;
        }
        return version;
    }

}
