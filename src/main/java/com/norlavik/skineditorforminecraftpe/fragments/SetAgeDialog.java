/*
 * Shows a dialog that cannot be cancelled and asks for the user's age on a seek bar. For ages 13
 * and up, when the consent library reports an EEA or unknown location, it also asks for a choice
 * between personalized and non-personalized ads. The seek bar value drives the age text, the emoji
 * picture and whether the consent card is shown, both at open time from the stored age and on
 * every change. The button checks that an age above zero is set and the agreement box is ticked,
 * then writes an ad consent status and under-age tag. It then saves the age, reports it, passes it
 * to the host activity and closes.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.MainActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.card.MaterialCardView;
import com.yandex.metrica.YandexMetrica;

public class SetAgeDialog extends AppCompatDialogFragment {
    /**
     * The visibility of this card, set at open time and by the seek bar listener, is what the
     * button later reads to choose the consent path.
     */
    private MaterialCardView mGDPRCard;
    private RadioGroup mRadioGroup;
    private AppCompatImageView mAgeEmoji;
    private AppCompatTextView mCurrentAge;
    private AppCompatSeekBar mSeekBar;
    private AppCompatCheckBox mAgree;
    private AppCompatButton mNext;
    private AppCompatTextView mPrivacyPolicyCLicker;

    private final static String URL_PRIVACY_POLICY = "https://www.skins.example/pp/index.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
        // With cancelling off, back presses and outside taps do nothing, so the dialog closes only
        // through accept().
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.setup_age, container, false);

        mGDPRCard = mView.findViewById(R.id.set_age_gdpr_card);
        mRadioGroup = mView.findViewById(R.id.set_age_radiogroup);
        mAgree = mView.findViewById(R.id.set_age_checkbox_agree);
        mNext = mView.findViewById(R.id.set_age_done_button);
        mAgeEmoji = mView.findViewById(R.id.set_age_image_emoji);
        mCurrentAge = mView.findViewById(R.id.set_age_current_text);
        mSeekBar = mView.findViewById(R.id.set_age_seek_bar);

        mPrivacyPolicyCLicker = mView.findViewById(R.id.set_age_privacy_policy_click);
        mPrivacyPolicyCLicker.setPaintFlags(mPrivacyPolicyCLicker.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyPolicyCLicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URL_PRIVACY_POLICY));
                startActivity(intent);
            }
        });

        // With no stored age the value is 0, which shows the baby emoji, hides the card and makes
        // the button refuse to continue.
        int currentAge = MyApp.getSharedPreferences().getInt("current_age", 0);
        mSeekBar.setProgress(currentAge);
        setEmoji(currentAge);

        // The seek bar listener is attached only further down, so the setProgress call above
        // triggers nothing and the initial card, text and emoji state must be applied by hand
        // here.
        if (currentAge >= 13 && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
            mGDPRCard.setVisibility(View.VISIBLE);
        } else {
            mGDPRCard.setVisibility(View.GONE);
        }

        if (currentAge >= 18) {
            mCurrentAge.setText(String.valueOf(currentAge) + "+");
        } else {
            mCurrentAge.setText(String.valueOf(currentAge));
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // For example, 18 shows "18+" and 17 shows "17".
                if (progress == 18) {
                    mCurrentAge.setText(String.valueOf(progress) + "+");
                } else {
                    mCurrentAge.setText(String.valueOf(progress));
                }

                if (progress >= 13 && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
                    mGDPRCard.setVisibility(View.VISIBLE);
                } else {
                    mGDPRCard.setVisibility(View.GONE);
                }
                setEmoji(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Tapping the emoji jumps to the start of the next age group, wrapping from 18 back to 0
        mAgeEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, 10 jumps to 12 and 17 jumps to 18. Each setProgress call fires
                // onProgressChanged, so the text, emoji and card update as well.
                int progressEmoji = mSeekBar.getProgress();
                if (progressEmoji >= 0 && progressEmoji <= 3) {
                    mSeekBar.setProgress(4);
                } else if (progressEmoji >= 4 && progressEmoji <= 7) {
                    mSeekBar.setProgress(8);
                } else if (progressEmoji >= 8 && progressEmoji <= 11) {
                    mSeekBar.setProgress(12);
                } else if (progressEmoji >= 12 && progressEmoji <= 15) {
                    mSeekBar.setProgress(16);
                } else if (progressEmoji >= 16 && progressEmoji <= 17) {
                    mSeekBar.setProgress(18);
                } else if (progressEmoji == 18) {
                    mSeekBar.setProgress(0);
                }
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: age, then agreement, then consent choice. Each failure
                // shakes only the view at fault and leaves the dialog open.
                if (mSeekBar.getProgress() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                    mSeekBar.startAnimation(animation);
                } else if (!mAgree.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                    mAgree.startAnimation(animation);
                } else if (mGDPRCard.getVisibility() != View.GONE) {
                    // The card shows only from 13 on, so an earlier under-age tag is cleared here.
                    ConsentInformation.getInstance(getContext()).setTagForUnderAgeOfConsent(false);
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.set_age_personalized) {
                        setPersonalizedAds();
                        accept();
                    } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.set_age_nonpersonalized) {
                        setNonPersonalizedAds();
                        accept();
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                        mGDPRCard.startAnimation(animation);
                    }
                } else {
                    // A hidden card means the age is below 13 or the location is outside the EEA.
                    // For example, 12 gives non-personalized ads with the under-age tag, while 14
                    // outside the EEA gives personalized ads with the tag cleared.
                    if (mSeekBar.getProgress() <= 12) {
                        setNonPersonalizedAds();
                        ConsentInformation.getInstance(getContext()).setTagForUnderAgeOfConsent(true);
                    } else {
                        ConsentInformation.getInstance(getContext()).setTagForUnderAgeOfConsent(false);
                        setPersonalizedAds();
                    }
                    accept();
                }
            }
        });

        return mView;
    }

    private void accept() {
        int progressSeek = mSeekBar.getProgress();

        // The cast throws if the host is not MainActivity. If the fragment has no activity,
        // nothing is saved and the dialog stays open.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Saving the age lets the next opening start the seek bar from it.
            MyApp.getSharedPreferences().edit()
                    .putInt("current_age", progressSeek)
                    .putBoolean("age_dialog", false)
                    .apply();

            // The event name carries the age, for example "Age: 14".
            YandexMetrica.reportEvent("Age: " + String.valueOf(progressSeek));

            activity.acceptedAge(progressSeek);

            // Dismissal comes after the activity has received the age, so the activity acts on it
            // while the dialog is still attached.
            dismiss();
        }
    }

    /**
     * These brackets match the ranges used by the emoji click handler: 0–3, 4–7, 8–11, 12–15, and
     * 16 and above. A negative age leaves the current image unchanged.
     */
    private void setEmoji(int age) {
        if (age >= 0 && age <= 3) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_baby));
        } else if (age >= 4 && age <= 7) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_kid_old));
        } else if (age >= 8 && age <= 11) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_kid));
        } else if (age >= 12 && age <= 15) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_teenager));
        } else if (age >= 16){
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_boy));
        }
    }

    /**
     * Writes the status on the shared ConsentInformation instance. Every caller follows this with
     * accept().
     */
    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * Counterpart of setNonPersonalizedAds. It is reached for ages 13 and up, either by explicit
     * choice on the card or when the card is hidden.
     */
    private void setPersonalizedAds() {
        ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
    }
}
