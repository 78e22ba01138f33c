/*
 * Runs a phone keypad on the accessory. The number is built in mNumberString and echoed to the
 * header text after every change; the call button places the call. onStart inflates layout_dialer
 * once and binds a listener to every key. onObjectClick routes host clicks and long clicks through
 * mLayout to those listeners. onResume redraws the layout and the current number, so an entry
 * survives pause and resume.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.dialer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

public class DialerControl extends ManagedControlExtension {

    private ControlViewGroup mLayout;

    /**
     * Starts empty and is never reset on resume, only by the delete keys. This lets the typed
     * digits persist across pauses.
     */
    private String mNumberString = "";

    public DialerControl(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupClickables(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        showLayout(R.layout.layout_dialer, null);
        // The number must be re-sent after showLayout, because showing the layout draws the header
        // without the current digits.
        updateTextDisplay();
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        Dbg.d("onObjectClick() type:" + event.getClickType() + " event.layoutReference : "
                + event.getLayoutReference());
        // Click type 0 goes to the short-click listeners and type 1 to the long-click listeners.
        // Other types and a layout reference of -1 are ignored.
        if (event.getLayoutReference() != -1 && event.getClickType() == 0) {
                mLayout.onClick(event.getLayoutReference());
        } else if (event.getLayoutReference() != -1 && event.getClickType() == 1) {
            Dbg.d("Long click:" + event.getClickType());
            mLayout.onLongClick(event.getLayoutReference());
        }
    }

    private void setupClickables(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialer, null);
        mLayout = parseLayout(layout);
        if (mLayout != null) {
            ControlView btn = mLayout.findViewById(R.id.btn_1);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_1);
                }
            });
            // Long-pressing 1 appends the asterisk string instead of the digit. Likewise, 7 gives
            // the hash and 0 gives the plus below.
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    addText(R.string.dialer_btn_asterisk);
                }
            });

            btn = mLayout.findViewById(R.id.btn_2);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_2);
                }
            });

            btn = mLayout.findViewById(R.id.btn_3);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_3);
                }
            });

            btn = mLayout.findViewById(R.id.btn_4);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_4);
                }
            });

            btn = mLayout.findViewById(R.id.btn_5);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_5);
                }
            });

            btn = mLayout.findViewById(R.id.btn_6);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_6);
                }
            });

            btn = mLayout.findViewById(R.id.btn_7);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_7);
                }
            });
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    addText(R.string.dialer_btn_hash);
                }
            });

            btn = mLayout.findViewById(R.id.btn_8);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_8);
                }
            });

            btn = mLayout.findViewById(R.id.btn_9);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_9);
                }
            });

            btn = mLayout.findViewById(R.id.btn_0);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_0);
                }
            });
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    addText(R.string.dialer_btn_plus);
                }
            });

            btn = mLayout.findViewById(R.id.btn_del);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    delOneCharacter();
                }
            });
            // Short press removes the last character and long press clears the whole number. For
            // example, "123" becomes "12" on a short press and "" on a long press.
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    delAllCharacters();
                }
            });

            btn = mLayout.findViewById(R.id.btn_call);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    callEnteredNumber();
                }
            });

            // The extra 0, delete and call buttons bind the same actions as the main ones, so
            // either copy in the layout behaves identically.
            btn = mLayout.findViewById(R.id.btn_0_extra);
            Dbg.w("Extra button 0 is " + btn.getId());
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    addText(R.string.dialer_btn_0);
                }
            });
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    addText(R.string.dialer_btn_plus);
                }
            });
            btn = mLayout.findViewById(R.id.btn_del_extra);
            Dbg.w("Extra button del is "+btn.getId());
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    delOneCharacter();
                }
            });
            btn.setOnLongClickListener(new ControlView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    delAllCharacters();
                }
            });
            btn = mLayout.findViewById(R.id.btn_call_extra);
            Dbg.w("Extra button call is "+btn.getId());
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    Dbg.d("Extra button touched");
                    callEnteredNumber();
                }
            });
        }
    }

    protected void callEnteredNumber() {
        Dbg.d("Calling entered number");
        // The current string is handed over as is, including when it is empty. Any check on the
        // number is left to CostanzaPhoneUtils.callNumber.
        CostanzaPhoneUtils.callNumber(mContext, mControlManager, mNumberString);
    }

    protected void delOneCharacter() {
        // On an empty number nothing is removed, but the display is still refreshed.
        if (mNumberString.length() > 0) {
            mNumberString = mNumberString.substring(0, mNumberString.length() - 1);
        }
        updateTextDisplay();
    }

    protected void delAllCharacters() {
        mNumberString = "";
        updateTextDisplay();
    }

    protected void addText(int id) {
        // Appends the resource string, not a raw digit, so a key's output is whatever that string
        // resource holds.
        mNumberString += mContext.getString(id);
        Dbg.d("Added text:" +mNumberString);
        updateTextDisplay();
    }

    private void updateTextDisplay() {
        Dbg.d("Sending text:" + mNumberString);
        // An empty number is sent as a single space rather than an empty string, so the header is
        // overwritten with blank text.
        if (TextUtils.isEmpty(mNumberString)) {
            sendText(R.id.header_text, " ");
        } else {
            sendText(R.id.header_text, mNumberString);
        }
    }
}
