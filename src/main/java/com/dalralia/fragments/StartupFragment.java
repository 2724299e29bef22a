/*
 * Start screen where the user picks a language and then a role. When the view is created it asks
 * SignInActivity for permissions, binds the views, and applies the stored language id (2 for
 * Arabic, otherwise English) to the radio buttons, the locale and the three images. Tapping the
 * provider or consumer image opens LoginFragment with userType 1 or 2 and the current language id.
 * Changing the radio selection saves the new language and restarts the activity so the locale
 * takes effect.
 */
package com.dalralia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalralia.R;
import com.dalralia.activities.SignInActivity;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.utils.Utility;

public class StartupFragment extends Fragment implements View.OnClickListener {

    ImageView iv_serviceProvider, iv_consumer, iv_OR;
    RadioGroup radioGroup;
    RadioButton rd_btn_eng, rd_btn_arab;
    /**
     * Set only inside the radio listener, where it is passed to changeDefaultLanguage as the
     * locale code.
     */
    String LanguageName = "";
    String TAG="StartupFragment";
SharedPreferences mSharedPreferences;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences=new SharedPreferences(getActivity(),null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.startup_fragment, container, false);
        ((SignInActivity) getActivity()).requestPermission();
        // The view is passed in because mView is local to onCreateView.
        initView(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView(View mView) {
        iv_serviceProvider = (ImageView) mView.findViewById(R.id.iv_serviceProvider);
        iv_serviceProvider.setOnClickListener(this);
        iv_consumer = (ImageView) mView.findViewById(R.id.iv_consumer);
        iv_OR = (ImageView) mView.findViewById(R.id.iv_OR);
        iv_consumer.setOnClickListener(this);
        radioGroup = (RadioGroup) mView.findViewById(R.id.rd_language);
        rd_btn_eng = (RadioButton) mView.findViewById(R.id.rd_btn_eng);
        rd_btn_arab = (RadioButton) mView.findViewById(R.id.rd_btn_arab);
        // Must come after the bindings above, since it uses the radio buttons and image views.
        setSelectedLanguage();
    }

    @Override
    public void onClick(View v) {

        // Both role images lead to the same LoginFragment in app_login_frame; only userType
        // differs (1 for provider, 2 for consumer).
        switch (v.getId()) {
            case R.id.iv_serviceProvider:
                Bundle b = new Bundle();
                b.putInt("userType", 1);
                b.putInt("LanguageID", Utility.getInstance().LanguageID);
                Utility.ShowFragment(new LoginFragment(), R.id.app_login_frame, b, getActivity(),TAG);
                break;


            case R.id.iv_consumer:
                Bundle bundle = new Bundle();
                bundle.putInt("userType", 2);
                bundle.putInt("LanguageID", Utility.getInstance().LanguageID);
                Utility.ShowFragment(new LoginFragment(), R.id.app_login_frame, bundle, getActivity(), TAG);

                break;
        }
    }

    /**
     * Any stored id other than 2, including an unset one, takes the English branch, which writes 1
     * back to storage and to the singleton.
     */
    private void setSelectedLanguage() {

        //  1 - english, 2 - arabic
        if (Utility.getLanguageId(getActivity()) == 2) {
            //Arabic
            rd_btn_eng.setChecked(false);
            rd_btn_arab.setChecked(true);
            // The locale is reapplied each time the view is created, so the restarted activity
            // picks up the saved choice.
            Utility.changeDefaultLanguage(getActivity(), 2, "ar");
            Utility.getInstance().LanguageID = 2;
            Utility.setLanguageId(getActivity(), 2);

            iv_serviceProvider.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_service_providerarb));
            iv_consumer.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_consumerarb));
            iv_OR.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_orarb));


        } else {
            //English
            rd_btn_eng.setChecked(true);
            rd_btn_arab.setChecked(false);
            Utility.changeDefaultLanguage(getActivity(), 1, "en");
            Utility.setLanguageId(getActivity(), 1);
            Utility.getInstance().LanguageID = 1;
            iv_serviceProvider.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_service_provider));
            iv_consumer.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_consumer));
            iv_OR.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_or));
        }

        // The listener is attached only after the setChecked calls above; attached earlier, those
        // calls would fire it and restart the activity on every launch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // If checkedId matches neither button, LanguageID and LanguageName keep their
                // previous values, and the activity still restarts.
                if (checkedId == R.id.rd_btn_eng) {
                    Utility.getInstance().LanguageID = 1;
                    LanguageName = "en";
                    iv_serviceProvider.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_service_provider));
                    iv_consumer.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_consumer));
                    iv_OR.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_or));


                } else if (checkedId == R.id.rd_btn_arab) {
                    Utility.getInstance().LanguageID = 2;
                    LanguageName = "ar";
                    iv_serviceProvider.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_service_providerarb));
                    iv_consumer.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_consumerarb));
                    iv_OR.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_orarb));
                }

                // The two lines below still run in this call, because finish and startActivity
                // only schedule the transition; the restarted activity then reads the saved
                // language.
                reStartActivity();


                Utility.changeDefaultLanguage(getActivity(), Utility.getInstance().LanguageID, LanguageName);
                Utility.setLanguageId(getActivity(), Utility.getInstance().LanguageID);
            }
        });

    }

    /**
     * The current intent is reused, so the activity relaunches with the same extras.
     */
    private void reStartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }


}
