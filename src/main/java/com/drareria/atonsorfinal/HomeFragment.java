/*
 * Shows the business name and a list of recent clients, and lets the user search every client
 * through the API. The session token and login id are read from SecureStorage to build the
 * ApiService; if reading them fails, the user is sent to loginActivity. Tapping the search icon or
 * label fetches the full client list once and caches it in DataManager. Each edit to the search
 * box then filters that cache locally by the field chosen in the spinner, with no new request.
 * Closing the search restores the recent list, and tapping any client records it as recent and
 * opens ClientProfile.
 */
package com.drareria.atonsorfinal;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ItemAdapter is given this fragment as its listener, so row taps arrive in onItemClick.
 */
public class HomeFragment extends Fragment implements ItemAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private ApiService apiService;
    private EditText searchText;
    private ProgressBar loadingcircle;
    private FrameLayout informationframelayout;
    private RecentClientsHolder recentClientsHolder;
    private String DrareRiaAPIUrl;
    private Spinner spinner;
    /**
     * Holds "name", "email" or "phone", set by the spinner; the text watcher falls back to name
     * filtering for any other value.
     */
    private String searchQueryParam = "name";
    private TextView clientsviewheader;
    private TextView informationText;
    private FrameLayout closebuttoncontainerframelayout;
    private ImageView searchCloseBtn;
    private TextView searchTextTextLabel;
    private ImageView searchImageButtonImageView;
    private ImageView AddNewClientPlusButton;
    private TextView businessnametext;
    private ImageView logoImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        return inflater.inflate(R.layout.home_page, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        //Initialize the API URL
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        businessnametext = view.findViewById(R.id.businessnametext);

        // Reading storage and building the API client share one try, so a GeneralSecurityException
        // or IOException from either path ends in the login redirect.
        try {

            SecureStorage secureStorage = new SecureStorage(getContext());

            String token = secureStorage.getSessionToken();
            String uniqueLoginIDToken = secureStorage.getUniqueLoginId();
            String businessname = secureStorage.getKeyBusinessname();

            businessnametext.setText(businessname);

            // The Retrofit client is reset before getClient each time the view is created, so the
            // token read just above is the one passed in.
            RetrofitClient.resetRetrofit();

            apiService = RetrofitClient.getClient(DrareRiaAPIUrl, token, "uniqueloginid", uniqueLoginIDToken, "", "").create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // On a storage or security failure, the login screen is started and the host activity
            // finished, so the user cannot stay on this page without a session.
            startActivity(new Intent(getContext(), loginActivity.class));
            requireActivity().finish();
        }

        searchText = view.findViewById(R.id.editTextText);
        loadingcircle = view.findViewById(R.id.searchProgressBar);

        informationframelayout = view.findViewById(R.id.informationframelayout);


        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new ItemAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty query still runs the filter below, and since every string contains "",
                // the whole cached list is shown again.
                if(s.length() == 0){
                    clientsviewheader.setText("Search Results");
                }

                String query = s.toString();

                // The filter field is read at each edit, so a spinner change only affects the next
                // keystroke and does not refilter text already typed.
                if ("name".equals(searchQueryParam)) {
                    filterResultsWithName(query);
                } else if ("email".equals(searchQueryParam)) {
                    filterResultsWithEmail(query);
                } else if ("phone".equals(searchQueryParam)) {
                    filterResultsWithPhone(query);
                }
                else {

                    filterResultsWithName(query);

                }

            }
        });

        spinner = view.findViewById(R.id.spinner);

        // Create an ArrayAdapter using a simple spinner layout and the items array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.spinner_items, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels come from R.array.spinner_items and are matched by substring; any label
                // that matches none of the three falls back to name search.
                String selectedItem = (String) parent.getItemAtPosition(position);

                // Perform actions based on the selected item
                if (selectedItem.contains("Search by Name")) {
                    searchQueryParam = "name";

                } else if (selectedItem.contains("Search by Email")) {
                    searchQueryParam = "email";

                } else if (selectedItem.contains("Search by Phone Number")) {

                    searchQueryParam = "phone";
                }
                else{

                    searchQueryParam = "name";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing here
            }
        });

        clientsviewheader = view.findViewById(R.id.clientsviewheader);
        informationText = view.findViewById(R.id.informationText);

        searchCloseBtn = view.findViewById(R.id.searchcloseiconbtn);

        searchCloseBtn.setOnClickListener(viewclosebtn -> {
            closesearch();
            // Apply a scaling animation
            animateButton(viewclosebtn);
        });

        AddNewClientPlusButton = view.findViewById(R.id.AddNewClientPlusButton);

        AddNewClientPlusButton.setOnClickListener(viewAddNewClientPlusButton -> {
            openaddnewclient();
            // Apply a scaling animation
            animateButton(viewAddNewClientPlusButton);
        });

        recentClientsHolder = RecentClientsHolder.getInstance(getContext());


        // The list first shows recent clients, with "recent" choosing the "No Recent Clients"
        // message when there are none.
        List<Item> recentsFetched = recentClientsHolder.getRecentClients();

        updateRecyclerView(recentsFetched, "recent");


        closebuttoncontainerframelayout = view.findViewById(R.id.closebuttoncontainerframelayout);
        searchTextTextLabel = view.findViewById(R.id.searchTextLabel);
        searchImageButtonImageView = view.findViewById(R.id.searchiconbtn);

        searchImageButtonImageView.setOnClickListener(viewsearchBtn -> {
            animateButton(viewsearchBtn);
            // Each tap on the icon or the label sends a fresh request and replaces the cached
            // list.
            fetchItems();
        });

        searchTextTextLabel.setOnClickListener(viewSearchLabel -> {
            fetchItems();
        });

        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(getContext());

        logoImage = view.findViewById(R.id.logoImage);
        // The logo drawable is whatever resource id PremiumUIOperations returns for this context.
        logoImage.setImageResource(premiumUIOperations.getLogo());

    }

    @Override
    public void onItemClick(Item item, View view) {

        // The client is recorded before the profile opens, so it appears in the list when the
        // search is later closed.
        recentClientsHolder.addRecentClient(item);


        Intent intent = new Intent(getContext(), ClientProfile.class);

        intent.putExtra("firstname", item.getFirstName());
        intent.putExtra("lastname", item.getLastName());
        intent.putExtra("email", item.getEmail());
        intent.putExtra("phone", item.getPhone());
        intent.putExtra("focusedclientid", item.getClientId());

        startActivity(intent);

    }

    private void fetchItems() {

        clientsviewheader.setText("Search Results");
        searchTextTextLabel.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.VISIBLE);

        closebuttoncontainerframelayout.setVisibility(View.VISIBLE);
        startSearch();

        // The call runs asynchronously, and on Android Retrofit delivers the callback on the main
        // thread, so views can be touched directly here.
        apiService.getItems().enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                // By the time the response arrives the fragment may be detached, when getContext
                // would return null; the early return skips all UI work.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // A null body is shown as no clients.
                    List<Item> items = response.body() != null ? response.body() : new ArrayList<>();
                    // Caching the full result here is what the three filter methods work from;
                    // before any successful fetch the cache is null and filtering does nothing.
                    DataManager.getInstance().setItems(items);
                    updateRecyclerView(items, "search");
                    endSearch();
                    // The search box grows to 550 pixels and the spinner appears only after a
                    // successful fetch, not on failure.
                    animateEditTextWidth(searchText, 550);

                } else {
                    // On an HTTP error the list and the cache keep their previous contents.
                    Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
                    endSearch();
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Error fetching data", Toast.LENGTH_SHORT).show();
                endSearch();

            }
        });
    }

    /**
     * Each call first resets the panel to "list visible, message hidden", then, for an empty list,
     * hides the list, clears the header and shows a message chosen by typeofupdate ("recent" or
     * "search"). The list must not be null, since its size is read.
     */
    private void updateRecyclerView(List<Item> items, String typeofupdate) {

        recyclerView.setVisibility(View.VISIBLE);
        informationframelayout.setVisibility(View.GONE);
        informationText.setText("");

        adapter.setItems(items);

        if(items.size() == 0){

            if(typeofupdate == "recent"){
                informationText.setText("No Recent Clients");
            }

            if(typeofupdate == "search"){

                informationText.setText("No Clients Found");
            }
           recyclerView.setVisibility(View.GONE);
            clientsviewheader.setText("");

            informationframelayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Matches case-insensitively anywhere in the first name only; for example, query "An" becomes
     * "an" and matches "Ana" and "Daniel" but not "Bob".
     */
    private void filterResultsWithName(String query) {
        List<Item> allResults = DataManager.getInstance().getItems();
        if (allResults != null) {
            List<Item> filteredResults = allResults.stream()
                    .filter(item -> item.getFirstName().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());

            // Update the RecyclerView with the filtered results
            adapter.setItems(filteredResults);

            if(filteredResults.size() == 0){

                // When the information text still reads "No Clients Found" (the last fetch came
                // back empty), the header is cleared instead of saying "No Results Found".
                if(informationText.getText().equals("No Clients Found")){
                    clientsviewheader.setText("");
                }
                else{
                    clientsviewheader.setText("No Results Found");
                }


            }
        }


    }

    /**
     * Same substring match as the name filter, but on the email, and it always sets "No Results
     * Found" when nothing matches.
     */
    private void filterResultsWithEmail(String query) {
        List<Item> allResults = DataManager.getInstance().getItems();
        if (allResults != null) {
            List<Item> filteredResults = allResults.stream()
                    .filter(item -> item.getEmail().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());

            // Update the RecyclerView with the filtered results
            adapter.setItems(filteredResults);
            if(filteredResults.size() == 0){
                clientsviewheader.setText("No Results Found");

            }
        }
    }

    /**
     * Phone values are lowercased like the other fields, which changes nothing for digits, so
     * "555" matches any phone containing that sequence.
     */
    private void filterResultsWithPhone(String query) {
        List<Item> allResults = DataManager.getInstance().getItems();
        if (allResults != null) {
            List<Item> filteredResults = allResults.stream()
                    .filter(item -> item.getPhone().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());

            // Update the RecyclerView with the filtered results
            adapter.setItems(filteredResults);
            if(filteredResults.size() == 0){
                clientsviewheader.setText("No Results Found");

            }
        }

    }

    /**
     * Paired with endSearch, which every branch of the fetch callback calls once the fragment is
     * still attached.
     */
    public void startSearch() {
        // Show the loading indicator
        loadingcircle.setVisibility(View.VISIBLE);
    }

    public void endSearch() {
        // Hide the loading indicator
        loadingcircle.setVisibility(View.GONE);
    }

    /**
     * Animates from the current layout width to targetWidth over 900 ms, reassigning the layout
     * params on each frame so the view is laid out again. After closesearch has set the width to
     * 0, a fetch with target 550 animates 0 to 550.
     */
    private void animateEditTextWidth(final EditText editText, int targetWidth) {
        final ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();

        // Get the current width of the EditText
        int currentWidth = layoutParams.width;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentWidth, targetWidth);
        valueAnimator.setDuration(900); // Set the duration of the animation in milliseconds

        valueAnimator.addUpdateListener(animation -> {
            // Update the width of the EditText during the animation
            layoutParams.width = (int) animation.getAnimatedValue();
            editText.setLayoutParams(layoutParams);
        });

        valueAnimator.start();

        // The spinner is shown at once, as the animation starts, not when it ends.
        spinner.setVisibility(View.VISIBLE);
    }

    private void closesearch(){

        searchTextTextLabel.setVisibility(View.VISIBLE);
        clientsviewheader.setText("Recent Clients");
        closebuttoncontainerframelayout.setVisibility(View.GONE);


        searchImageButtonImageView.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);


        // The width is set to 0 so the next successful search animates the box open from zero; the
        // box is already GONE, so no relayout is requested here.
        searchText.getLayoutParams().width = 0;


        spinner.setVisibility(View.GONE);

        List<Item> recentsFetched = recentClientsHolder.getRecentClients();
        // The recent list is read again rather than reused, so clients opened during the search
        // are included.
        updateRecyclerView(recentsFetched, "recent");

    }

    private void openaddnewclient(){

        Intent intent = new Intent(getContext(), MainActivity.class);
        // Opens a new MainActivity with the extra PAGE_NUMBER set to 1.
        intent.putExtra("PAGE_NUMBER", 1);
        startActivity(intent);
    }

    /**
     * Shrinks the view to 65% around its centre in 50 ms, then one REVERSE repeat brings it back
     * over another 50 ms.
     */
    private void animateButton(View button) {
        // Scale animation to simulate a button press effect
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.65f,  // Start and end X scale
                1.0f, 0.65f,  // Start and end Y scale
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // With the reverse repeat, the state kept after the animation is full size, so the view
        // does not stay shrunk.
        scaleAnimation.setFillAfter(true);  // Keep the transformed state after the animation ends
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        button.startAnimation(scaleAnimation);
    }

}
