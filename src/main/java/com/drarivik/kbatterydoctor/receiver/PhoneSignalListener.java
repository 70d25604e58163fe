/*
 * Records call state and signal quality in PreferenceStore. Call changes keep an in-call flag, and
 * when a call ends while the offline flag set by SwitchSleepModeAlarm is pending, the flag is
 * cleared and airplane mode is applied then. Signal changes, only while isPhoneLowModeSwitch is
 * on, stamp the current time as the start of a low or a high signal period.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

public final class PhoneSignalListener extends PhoneStateListener {
    /**
     * GSM strength is in ASU, where 99 means unknown; 99 or anything at or below 2 counts as low,
     * so 2 is low and 3 is high.
     */
    private int gsmThreshold = 2;
    /**
     * CDMA readings at or below -113 dBm count as low, anything above as high.
     */
    private int cdmaThreshold = -113;
    private PreferenceStore settings;
    private Context context;

    public PhoneSignalListener(Context context) {
        this.context = context;
        settings = PreferenceStore.getInstance(context.getApplicationContext());
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            settings.setCurrentPhoneState(false);
            if (settings.isSwitchOffLine()) {
                settings.setSwitchOffLine(false);
                DeviceUtils.setAirplaneMode(context, context.getContentResolver(), true);
            }
            break;
        // Ringing and off-hook both land here and mark the phone as in a call, which
        // SwitchSleepModeAlarm checks before it asks to go offline.
        default:
            settings.setCurrentPhoneState(true);
            break;
        }
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (settings.isPhoneLowModeSwitch()) {
            if (signalStrength.isGsm()) {
                int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                if (gsmSignalStrength != 99 && gsmSignalStrength > gsmThreshold) {
                    settings.setPhoneSignalHighStartTime(System.currentTimeMillis());
                } else {
                    settings.setPhoneSignalLowStartTime(System.currentTimeMillis());
                }
            } else {
                int cdmaDbm = signalStrength.getCdmaDbm();
                if (cdmaDbm <= cdmaThreshold) {
                    settings.setPhoneSignalLowStartTime(System.currentTimeMillis());
                } else {
                    settings.setPhoneSignalHighStartTime(System.currentTimeMillis());
                }
            }
        }
    }

}
