/*
 * Shows one row per SettingsEnum constant, in declaration order, using three row kinds:
 * title-and-subtitle rows, switch rows and section title rows. getItemViewType maps each constant
 * to a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder casts to
 * that holder class, so the two switch statements must agree. Switch rows read and write a boolean
 * in the "PREFERENCES_KEY" preferences under the constant's key; HomeListAdapter reads the image
 * search value from the same place. Every row passes a tap to the OnClickListener along with the
 * constant it last bound.
 */
package com.eltefen.codebhak.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.enums.SettingsEnum;

import org.jetbrains.annotations.NotNull;

public class SettingsAdapter  extends RecyclerView.Adapter<SettingsAdapter.SettingsUniversalHolder>{


    private Context mContext;

    private OnClickListener onClickListener;

    public SettingsAdapter(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public int getItemCount() {

        // One row per constant, so a row's position equals the constant's ordinal.
        return SettingsEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        final SettingsEnum settingsType = SettingsEnum.values()[position];

        switch (settingsType) {

            case GOOGLE:
            case WIKIPEDIA:
            case IMAGE_SEARCH:
            case AUTO_SPEAK:
                // Type 1 builds a switch row, type 2 a section title row, and type 0 a
                // title-and-subtitle row.
                return 1;
            case TEXT_SPEECH_SECTION:
            case TELL_A_FRIEND:
            case CLEAN:
                return 2;
            case CLEAR_FAVORITES:
            case CLEAR_HISTORY:
            case FONT_SIZE:
            case SUPPORT:
            case FACEBOOK_SHARE:
            case RATE:
            case REMOVE_ADS:
            // Constants not listed fall to default and get a title-and-subtitle row.
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NotNull SettingsUniversalHolder holder, int position) {

        final SettingsEnum settingsType = SettingsEnum.values()[position];

        // Each case must name the same constants as the matching type in getItemViewType; a
        // mismatch makes the cast throw a ClassCastException.
        switch (settingsType) {

            case CLEAR_FAVORITES:
            case CLEAR_HISTORY:
            case FONT_SIZE:
            case SUPPORT:
            case FACEBOOK_SHARE:
            case RATE:
            case REMOVE_ADS:
                SettingsHolder settingsHolder = (SettingsHolder) holder;
                settingsHolder.configureFromEnum(settingsType);
                break;
            case GOOGLE:
            case WIKIPEDIA:
            case IMAGE_SEARCH:
            case AUTO_SPEAK:

                SettingsSwitchHolder settingsSwitchHolder = (SettingsSwitchHolder) holder;
                settingsSwitchHolder.configureFromEnum(settingsType);

                break;
            case TEXT_SPEECH_SECTION:
            case TELL_A_FRIEND:
            case CLEAN:
                SettingsTitleHolder settingsTitleHolder = (SettingsTitleHolder) holder;
                settingsTitleHolder.configureFromEnum(settingsType);
                break;
        }

    }

    @NotNull
    @Override
    public SettingsUniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 2, and any value other than 0 or 1, builds a section title row.
        switch (viewType) {

            case 0: {

                ViewGroup settingsRowView = (ViewGroup) inflater.inflate(R.layout.settings_row, parent, false);

                return new SettingsHolder(settingsRowView);

            }

            case 1: {

                ViewGroup settingsRowView = (ViewGroup) inflater.inflate(R.layout.settings_switch_row, parent, false);

                return new SettingsSwitchHolder(settingsRowView);
            }

            default: {

                ViewGroup settingsRowView = (ViewGroup) inflater.inflate(R.layout.settings_title_row, parent, false);

                return new SettingsTitleHolder(settingsRowView);
            }
        }
    }

    /**
     * Base holder for all three row kinds; setting stays null until configureFromEnum runs, so a
     * tap before binding passes null.
     */
    public class SettingsUniversalHolder extends RecyclerView.ViewHolder{

        SettingsEnum setting;


        SettingsUniversalHolder(View v) {

            super(v);

            // Attached once when the holder is created; setting is read at tap time, so a recycled
            // holder reports the constant it shows now.
            v.setOnClickListener(view -> onItemClicked(view));

        }

        private void onItemClicked(View v) {

            // The listener must be set through setOnClickListener before a tap, since it is called
            // without a check.
            onClickListener.onClick(setting);

        }
    }

    public class SettingsTitleHolder extends SettingsUniversalHolder {

        private TextView titleTextView;

        SettingsTitleHolder(View v) {
            super(v);

            titleTextView = (TextView) v.findViewById(R.id.title);

        }

        private void configureFromEnum(SettingsEnum settingsType) {

            this.setting = settingsType;

            // Section titles take the app's main colour; the other row kinds keep the layout's
            // colours.
            titleTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR);
            titleTextView.setText(settingsType.getTitle(mContext));

        }

    }

    public class SettingsHolder extends SettingsUniversalHolder{

        private TextView titleTextView;
        private TextView subNameTextView;

        SettingsHolder(View v) {

            super(v);

            titleTextView = (TextView) v.findViewById(R.id.title);
            subNameTextView = (TextView) v.findViewById(R.id.subTitle);

        }

        private void configureFromEnum(SettingsEnum settingsType) {

            this.setting = settingsType;

            titleTextView.setText(settingsType.getTitle(mContext));
            subNameTextView.setText(settingsType.getSubTitle(mContext));

        }

    }

    public class SettingsSwitchHolder extends SettingsUniversalHolder{

        private TextView titleTextView;
        private SwitchCompat aSwitch;

        SettingsSwitchHolder(View v) {
            super(v);

            titleTextView = (TextView) v.findViewById(R.id.title);
            aSwitch = (SwitchCompat) v.findViewById(R.id.switchButton);

        }

        private void onSwitchChanged(SettingsEnum settingsType, CompoundButton v, boolean isChecked) {


            final SharedPreferences SharedPref2 = mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            // Writes the switch's current state, which equals isChecked, under this row's
            // constant; apply saves in the background.
            SharedPref2.edit().putBoolean(settingsType.getKey(mContext), aSwitch.isChecked()).apply();

        }

        private void configureFromEnum(SettingsEnum settingsType) {

            this.setting = settingsType;

            titleTextView.setText(settingsType.getTitle(mContext));

            final SharedPreferences SharedPref2 = mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            // A setting never saved falls back to the constant's isEnabled value.
            boolean isSwitchOn = SharedPref2.getBoolean(settingsType.getKey(mContext), settingsType.isEnabled());

            // The listener of the setting this row showed before must not hear the new state.
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(isSwitchOn);
            // The new listener captures this bind's constant, so changes are saved under the
            // setting the row now shows.
            aSwitch.setOnCheckedChangeListener((button, isChecked) -> onSwitchChanged(settingsType, button, isChecked));
        }

    }

    public void setOnClickListener(OnClickListener onClickListener){

        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        /**
         * Receives the constant of the tapped row, or null if the row was never bound.
         */
        void onClick(SettingsEnum settingsType);
    }

}
