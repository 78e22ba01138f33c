/*
 * Shows the extension's hub screen with four buttons and starts the matching control through the
 * control manager when one is pressed. onStart inflates the hub layout and parses it into mLayout
 * with click listeners attached; onResume shows the same layout resource; onObjectClick hands each
 * touched layout reference to mLayout, which calls the matching listener. mLayout is only set in
 * onStart, so click routing depends on onStart having run first. The phone book button picks
 * between two quick-select controls by the default locale's language.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.dialer.DialerControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.log.CallLogListControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.PhoneBookDynamicQuickSelectControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.PhoneBookFavouritesControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.PhoneBookQuickSelectControl;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.util.Locale;

/**
 * The Costanza extension Hub control.
 *
 */
public class HubControl extends ManagedControlExtension {

    /**
     * The layout references for this hub.
     */
    private ControlViewGroup mLayout;

    /**
     * Create the Hub control
     *
     * @param context - The application context
     * @param hostAppPackageName - The host application package
     * @param controlManager - The control manager
     * @param intent - The intent that started this control
     */
    public HubControl(final Context context,
                      final String hostAppPackageName,
                      ControlManagerCostanza controlManager,
                      Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the clickable view tree on each start, before any click can be routed to it.
        setupClickables(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is shown again on every resume; the listeners set in onStart stay attached to
        // mLayout.
        showLayout(R.layout.layout_hub, null);
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        Dbg.d("onObjectClick() " + event.getClickType());
        // Events with reference -1 are dropped; any other reference is passed on for mLayout to
        // match against its views.
        if (event.getLayoutReference() != -1) {
            mLayout.onClick(event.getLayoutReference());
        }
    }

    /**
     * Setup the layout clickables
     *
     * @param context - The application context
     */
    private void setupClickables(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated locally only to be parsed; the view itself is not kept, just the
        // ControlViewGroup built from it.
        final View layout = layoutInflater.inflate(R.layout.layout_hub, null);
        mLayout = parseLayout(layout);

        // When parsing gives null, no listeners are set.
        if (mLayout != null) {

            // Each of the four button ids must exist in layout_hub, because the findViewById
            // result is used without a null check.
            ControlView dialer = mLayout.findViewById(R.id.btn_dialer);
            dialer.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    openDialer();
                }
            });

            ControlView callLog = mLayout.findViewById(R.id.btn_call_log);
            callLog.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    openCallLog();
                }
            });

            ControlView phoneBook = mLayout.findViewById(R.id.btn_phonebook);
            phoneBook.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    openPhoneBook();
                }
            });

            ControlView favourites = mLayout.findViewById(R.id.btn_favourites);
            favourites.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    openFavourites();
                }
            });
        }
    }

    protected void openFavourites() {
        // Render phone book favourites
        Intent intent = new Intent(mContext, PhoneBookFavouritesControl.class);
        mControlManager.startControl(intent);

    }

    protected void openPhoneBook()
    {
        //Render dynamic quickselect or fixed depending on locale.
        Intent intent;
        // Example: a default locale of ja_JP has language "ja" and opens the fixed quick-select
        // control, while en_GB opens the dynamic one.
        if(isDynamicQuickselectSupportedInLocale()) {
            intent = new Intent(mContext, PhoneBookDynamicQuickSelectControl.class);
        } else {
            intent = new Intent(mContext, PhoneBookQuickSelectControl.class);
        }
        mControlManager.startControl(intent);
    }

    /**
     * Compares only the language code, so any Chinese, Japanese or Korean locale, whatever its
     * country, counts as unsupported.
     */
    private boolean isDynamicQuickselectSupportedInLocale() {
        Locale currentLocale = Locale.getDefault();
        final String localeLanguage = currentLocale.getLanguage().trim();
        Dbg.d("Locale is:" + currentLocale + ", language code is: " + localeLanguage);
        // Dynamic quickselect is not used for Chinese, Japanese and Korean.
        final boolean isDynamicQuickselectSupported = !(localeLanguage.equals(Locale.CHINESE.getLanguage()) ||
                localeLanguage.equals(Locale.JAPANESE.getLanguage()) ||
                localeLanguage.equals(Locale.KOREAN.getLanguage()));

        return isDynamicQuickselectSupported;
    }

    protected void openCallLog() {
        Intent intent = new Intent(mContext, CallLogListControl.class);
        mControlManager.startControl(intent);
    }

    protected void openDialer() {
        Intent intent = new Intent(mContext, DialerControl.class);
        mControlManager.startControl(intent);
    }
}
