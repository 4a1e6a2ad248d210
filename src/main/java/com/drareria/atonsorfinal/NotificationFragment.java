/*
 * Shows the business's notifications in a list. onViewCreated sets up the RecyclerView and the
 * business name, builds the API service from SecureStorage, and sets the logo; if storage can't be
 * read it opens the login screen and finishes the activity. Each onResume fetches the list again.
 * While a request is pending, an overlay is shown and the scroll layout and all its descendants
 * are disabled, and every response path enables them again.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotificationFragment extends Fragment  {
    private String DrareRiaAPIUrl;
    private RecyclerView recyclerView;
    private List<Notificationitem> notificationItems ;
    private ApiService apiService;

    private NotificationAdapter adapter;
    private ImageView logoImage;
    private TextView businessnametext;
    private NestedScrollView mainLayout;
    private FrameLayout transparent_layout;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.notification_page, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DrareRiaAPIUrl=Constants.DrareRiaAPIUrl;
        mainLayout=view.findViewById(R.id.notificationlayout);
        transparent_layout=view.findViewById(R.id.transparent_layout);
        recyclerView = view.findViewById(R.id.notification_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Row taps are accepted but do nothing.
        adapter = new NotificationAdapter(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Notificationitem notificationitem) {
            }
        });
        recyclerView.setAdapter(adapter);
        try {
            // The overlay shown here stays up until the fetch started by onResume ends it.
            startLoading();
            SecureStorage secureStorage = new SecureStorage(getContext());
            String sessiontoken = secureStorage.getSessionToken();
            String uniqueloginid = secureStorage.getUniqueLoginId();
            String businessname = secureStorage.getKeyBusinessname();
            businessnametext=view.findViewById(R.id.businessnametext);
            businessnametext.setText(businessname);
            RetrofitClient.resetRetrofit();
            Retrofit retrofit = RetrofitClient.getClient(DrareRiaAPIUrl, sessiontoken, "uniqueloginid", uniqueloginid, "", "");
            apiService = retrofit.create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(getContext(), loginActivity.class));
            requireActivity().finish();
        }
        // Runs even after a storage failure, while loginActivity is being started.
        PremiumUIOperations premiumUIOperations=new PremiumUIOperations(getContext());
        logoImage=view.findViewById(R.id.logoImage);
        logoImage.setImageResource(premiumUIOperations.getLogo());
    }
    @Override
    public void onResume() {
        super.onResume();
        if (apiService == null) return; // the storage read failed and loginActivity is opening
        fetchNotifications();  // Fetch notifications when fragment is shown
    }
    private void fetchNotifications() {

        startLoading();

        Call<List<Notificationitem>> call = apiService.getNotifications();
        call.enqueue(new Callback<List<Notificationitem>>() {
            @Override
            public void onResponse(Call<List<Notificationitem>> call, retrofit2.Response<List<Notificationitem>> response) {
                // A response can arrive after the fragment has been detached, when getContext
                // would be null; it is then ignored.
                if (!isAdded()) return;
                // A successful response can still carry a null body, which is shown as no
                // notifications.
                if (response.isSuccessful() ) {
                    List<Notificationitem> receivednotificationitems = response.body() != null ? response.body() : new ArrayList<>();

                    updateRecyclerView(receivednotificationitems);
                    endLoading();
                } else {
                    // A non-2xx answer keeps the list as it was and only ends the loading state.
                    Toast.makeText(getContext(), "Something went wrong" , Toast.LENGTH_SHORT).show();
                    endLoading();
                }
            }
            @Override
            public void onFailure(Call<List<Notificationitem>> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Error getting notifications", Toast.LENGTH_SHORT).show();
                endLoading();
            }
        });
    }
    private void updateRecyclerView(List<Notificationitem> receivednotificationitems) {
        adapter.setItems(receivednotificationitems);
    }
    private void startLoading() {
        transparent_layout.setVisibility(View.VISIBLE);
        setViewAndChildrenEnabled(mainLayout, false);
    }


    private void endLoading() {
        transparent_layout.setVisibility(View.GONE);
        setViewAndChildrenEnabled(mainLayout, true);
    }
    /**
     * Disabling a ViewGroup does not disable its children, so the method walks the tree
     * depth-first and sets each view.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }
}
