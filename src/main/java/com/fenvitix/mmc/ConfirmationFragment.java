/*
 * Shows the confirmation message passed in the fragment arguments and offers buttons to go home,
 * list all reports, start a new report or open the store listing. Each navigation target is chosen
 * from the group stored in AppStorage when the view is created: 20 and 13 get their own home
 * screens, only 20 gets the report screens, and any other value gets an empty Fragment. The update
 * button is shown when the installed version code is below the "latest_version" argument. A host
 * activity that does not implement ConfirmationListener makes onAttach throw.
 */
package com.fenvitix.mmc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.device.LocationTracker;

/**
 * Views and the group are set up in onCreateView; the click listeners read userType as it was at
 * that moment.
 */
public class ConfirmationFragment extends Fragment {
    private TextView messageView;
    private Button newReportButton, allReportButton;
    private Context context;
    private LinearLayout homeButton;
    private int userType;
    private AppStorage session;
    private ImageView updateImage;
    private LinearLayout updateContainer;

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Confirmation", "Ondetached called");
    }

    public ConfirmationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.fenvitix.mmc.R.layout.fragment_confirmation, container, false);

        session = new AppStorage();
        context = container.getContext();

        // When LocationTracker reports its updates as running, opening this screen disconnects its
        // shared client, which stops those updates.
        if (LocationTracker.updatesRunning) {
            LocationTracker.apiClient.disconnect();
        }

        messageView = rootView.findViewById(com.fenvitix.mmc.R.id.confirmationMessage);
        newReportButton = rootView.findViewById(com.fenvitix.mmc.R.id.newReportButton);
        allReportButton = rootView.findViewById(com.fenvitix.mmc.R.id.allReportButton);
        updateImage = rootView.findViewById(com.fenvitix.mmc.R.id.img_btn_update);
        updateContainer = rootView.findViewById(com.fenvitix.mmc.R.id.update_button_container);

        Bundle bundle = getArguments();

        // Without arguments the message view keeps its layout text and the update check below is
        // skipped.
        if (bundle != null) {
            messageView.setText(bundle.getString("message"));
        }

        userType = session.getGroup(context);

        homeButton = rootView.findViewById(com.fenvitix.mmc.R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a group other than 20 or 13 this empty Fragment is what replaces the content
                // frame.
                Fragment fragment = new Fragment();
                if (userType == 20) {
                    fragment = new HomeFragment();
                } else if (userType == 13) {
                    fragment = new OfficerHomeFragment();
                }

                // Each call queues one pop, so two back-stack entries are removed before the
                // replace; the replace itself is not added to the back stack, so Back cannot
                // return to this screen.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(com.fenvitix.mmc.R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });

        allReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only group 20 gets ReportFragment; group 13 and others land on an empty Fragment
                // after one entry is popped.
                Fragment fragment = new Fragment();
                if (userType == 20) {
                    fragment = new ReportFragment();
                }

                getActivity().getSupportFragmentManager().popBackStack();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(com.fenvitix.mmc.R.id.content_frame, fragment);
                fragmentTransaction.commit();

            }
        });

        newReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the all-reports button, only group 20 gets the report form.
                Fragment fragment = new Fragment();
                if (userType == 20) {
                    fragment = new ReportFormFragment();
                }

                getActivity().getSupportFragmentManager().popBackStack();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(com.fenvitix.mmc.R.id.content_frame, fragment);
                fragmentTransaction.commit();

            }
        });
        updateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception while opening the store listing is printed and the screen
                    // stays as it is.
                    AppUtils.openPlayStore(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // getInt returns 0 when "latest_version" is absent, so the container stays hidden unless a
        // positive version above the installed one is passed.
        if (bundle != null && AppUtils.getVersionCode(getActivity()) < bundle.getInt("latest_version")) {
            updateContainer.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the empty ConfirmationListener; the cast result is not
        // kept, so the check is the only effect.
        if (context instanceof ConfirmationFragment.ConfirmationListener) {
            ConfirmationFragment.ConfirmationListener listener = (ConfirmationFragment.ConfirmationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface ConfirmationListener {
    }
}
