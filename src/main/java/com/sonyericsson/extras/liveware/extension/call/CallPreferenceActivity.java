/*
 * Shows the extension's settings screen from an XML preference resource, with an open-source
 * license dialog reachable from the options menu. The host package name comes from the launching
 * intent's "aha_package_name" extra. When that host passes the DeviceInfoHelper check and the
 * platform is Honeycomb or later, the message-templates entry opens MessagingTemplateActivity and
 * forwards the same extra. Otherwise the entry is removed. The menu item goes through the managed
 * showDialog/onCreateDialog path, which builds the dialog in createLicenseDialog.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template.MessagingTemplateActivity;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;

/**
 * Call preferences. Contains switch and intent to messaging activity.
 */
public class CallPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Both conditions must hold for the templates entry to stay. A missing or empty host
        // package name fails the first check, so the entry is removed.
        if (getSmartWatch2Supported()
                && android.os.Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
            Preference preference = findPreference(getString(R.string.preference_key_message_templates));
                    preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(CallPreferenceActivity.this, MessagingTemplateActivity.class);
                            // Forwarding the extra lets the template screen know which host app
                            // the settings were opened for.
                            intent.putExtra("aha_package_name", getIntent().getStringExtra("aha_package_name"));
                            startActivity(intent);
                            return true;
                        }

                    });

        } else {
            Preference preference = findPreference(getString(R.string.preference_key_message_templates));
            // The entry is removed rather than disabled, so it is not shown at all for unsupported
            // hosts or older platforms.
            getPreferenceScreen().removePreference(preference);

        }
    };

    private boolean getSmartWatch2Supported() {
        String hostAppPackageName =  getIntent().getStringExtra("aha_package_name");
        // TextUtils.isEmpty treats null and "" alike, so DeviceInfoHelper is only asked about a
        // non-empty package name.
        return !TextUtils.isEmpty(hostAppPackageName) && DeviceInfoHelper.isSmartWatch2ApiAndScreenDetected(getApplicationContext(), hostAppPackageName);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case R.id.oss_license_menu:
                // The first time, showDialog calls onCreateDialog with this id. After that the
                // activity keeps the created dialog and shows it again.
                showDialog(DIALOG_SHOW_LICENSE);
                break;
            default:
                // Other items go to the superclass, so its handling and its return value apply.
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // An unknown id returns null, which tells the framework there is no dialog for that id.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SHOW_LICENSE:
                dialog = createLicenseDialog();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Creates the License details and returns as AlertDialog.
     *
     * @return - AlertDialog with details
     */
    private AlertDialog createLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attributions_item);
        View dialoglayout = getLayoutInflater().inflate(R.layout.licenses_dialog,
                findViewById(R.id.dialog_root));
        // Wrapping the inflated layout in a ScrollView lets a long notice text scroll inside the
        // dialog.
        ScrollView sv = new ScrollView(this);
        sv.addView(dialoglayout);
        builder.setView(sv);
        String dialogBody = getString(R.string.permission_notices_extension);
        TextView textView = dialoglayout.findViewById(R.id.dialog_text);
        // If the layout has no dialog_text view, the dialog still shows, but without body text.
        if (textView != null) {
            SpannableString s = new SpannableString(dialogBody);
            // Linkify turns web URLs and email addresses in the notice into link spans. The
            // movement method set below is what makes them respond to taps.
            Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            textView.setText(s);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Id shared by onOptionsItemSelected and onCreateDialog; both must use this same value for the
     * license dialog to appear.
     */
    private static final int DIALOG_SHOW_LICENSE = 1;

}
