/*
 * Shows a product list the user can pick from and sends them on to either the main screen or the
 * style creation screen. onCreate reads client details from the launching intent and builds an
 * authenticated API service from the stored session token and login id. It then fills the list
 * from a shared product cache, or fetches it from the network and caches it. Selections are kept
 * in the shared SelectedProductsManager; the adapter reports each pick through onProductSelected,
 * which refreshes the count label. The done button and system back both route on the "backfrom"
 * extra.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class suggestproduct_activity extends AppCompatActivity implements ProductAdapter.OnProductSelectedListener {

    private RecyclerView hairproductsrecycleview;
    private TextView hairtext;
    private FrameLayout hairbutton;
    private TextView selectedCountTextView;
    private ProductAdapter productAdapter;
    private ApiService apiService;

    /**
     * getStringExtra returns null for a missing extra, so these empty defaults become null when
     * absent; "client".equals(backfrom) then takes the AddNewStyle branch.
     */
    private String focusedClientId = "",firstname="",lastname="",email="",phone="",backfrom="";

    /**
     * Singleton cache of the product list, so reopening this screen can skip the network call.
     */
    private productsCacheManager _productsCacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.productselector_view);

        // Retrieve the data passed from the previous activity
        Intent intent = getIntent();
        focusedClientId = intent.getStringExtra("focusedclientid");
        firstname = intent.getStringExtra("firstname");
        lastname = intent.getStringExtra("lastname");
        phone = intent.getStringExtra("phone");
        email = intent.getStringExtra("email");
        backfrom = intent.getStringExtra("backfrom");

        hairproductsrecycleview = findViewById(R.id.hairproductsrecycleview);
        selectedCountTextView = findViewById(R.id.selectedCountTextView);

        hairproductsrecycleview.setLayoutManager(new LinearLayoutManager(this));

        // Must be set before checkAndFetchProducts runs, because that method reads it.
        _productsCacheManager = productsCacheManager.getInstance();

        // The client is reset and rebuilt so its headers carry the current session token and login
        // id. If secure storage throws, the user is sent to login and return skips the rest of
        // onCreate, which would otherwise run with no apiService.
        try {
            SecureStorage storage = new SecureStorage(this);
            String sessionToken = storage.getSessionToken();
            String uniqueLoginId = storage.getUniqueLoginId();

            RetrofitClient.resetRetrofit();
            Retrofit retrofit = RetrofitClient.getClient(Constants.DrareRiaAPIUrl, sessionToken,"uniqueloginid", uniqueLoginId, "", "");
            apiService = retrofit.create(ApiService.class);

            checkAndFetchProducts();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            return;
        }

        // Runs the cache-or-fetch check again. When the cache already held data, the adapter made
        // by the first pass now exists, so this pass only calls notifyDataSetChanged.
        checkAndFetchProducts();

        FrameLayout addStyleBtn = findViewById(R.id.productsselectordonebtn);

        addStyleBtn.setOnClickListener(v -> {

            animateButton(v);

            //bring in to the style creation page.

            List<productDTO> masterselectedproductslist = SelectedProductsManager.getInstance().getSelectedProducts();
            // Selections are read from the shared manager rather than the adapter, so picks made
            // on earlier visits are included.
            for (productDTO product : masterselectedproductslist) {
                Log.d("SelectedProduct", product.getProductName());

            }

            // Same routing as goback: a "client" origin opens MainActivity on page 1, and anything
            // else returns to AddNewStyle with the client details.
            if("client".equals(backfrom)){
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.putExtra("PAGE_NUMBER", 1);
                startActivity(intent2);
            }else{
                Intent intent2 = new Intent(this, AddNewStyle.class);
                intent2.putExtra("focusedclientid", focusedClientId);
                intent2.putExtra("firstname", firstname);
                intent2.putExtra("lastname", lastname);
                intent2.putExtra("email", email);
                intent2.putExtra("phone", phone);
                startActivity(intent2);
            }

        });

        // Tied to this activity's lifecycle. Because the callback is enabled, system back runs
        // goback instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Get the count of selected products from SelectedProductsManager
        int selectedProductsCount = SelectedProductsManager.getInstance().getSelectedProductsCount();

        // Shows selections kept from earlier visits, since the manager is a singleton.
        selectedCountTextView.setText(String.valueOf(selectedProductsCount));
    }

    private void checkAndFetchProducts() {
        if (_productsCacheManager.hasCachedData()) {
            // Retrieve the list of productDTO from the cache
            List<productDTO> cachedProducts = _productsCacheManager.getCachedProductList();
            displayProducts(cachedProducts);
        } else {
            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // these callbacks on the main thread, so the views can be updated directly.
            apiService.getProducts().enqueue(new Callback<List<productDTO>>() {
                @Override
                public void onResponse(Call<List<productDTO>> call, Response<List<productDTO>> response) {
                    // Only 2xx responses are cached and shown. Any other status shows a toast, and
                    // no adapter is created.
                    if (response.isSuccessful()) {
                        List<productDTO> productsList = response.body();

                        // Store the fetched products in the cache
                        _productsCacheManager.setCachedProductList(productsList);

                        // Cached first, so later openings of this screen take the cache branch.
                        displayProducts(productsList);
                        Toast.makeText(suggestproduct_activity.this, "Products loaded!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(suggestproduct_activity.this, "Failed to fetch products", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<productDTO>> call, Throwable t) {
                    Toast.makeText(suggestproduct_activity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The first call creates the adapter over the given list. Later calls only notify it and
     * ignore their argument, so the adapter keeps the list it was built with.
     */
    private void displayProducts(List<productDTO> productsList) {
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(this, productsList, this);
            hairproductsrecycleview.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by ProductAdapter. The label reads the count from SelectedProductsManager, so it
     * changes only if the adapter updated that manager before calling.
     */
    @Override
    public void onProductSelected(productDTO product) {

        int selectedProductsCount = SelectedProductsManager.getInstance().getSelectedProductsCount();

        selectedCountTextView.setText(String.valueOf(selectedProductsCount));
    }

    private void clearselectors() {
        hairbutton.setBackgroundResource(R.drawable.gradient_border_white);
        hairtext.setTextColor(Color.parseColor("#cf8561"));

    }

    private void animateButton(View view) {
        // Shrinks to 65% about the view's centre over 50 ms, then reverses once, about 100 ms in
        // all. FillAfter holds the last frame, which after the reverse is full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);

        // Set repeat count to 1
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        // Apply the animation to the button
        view.startAnimation(scaleAnimation);
    }

    /**
     * Does not call finish, so this screen stays on the back stack under the one it opens.
     */
    private void goback(){

        if("client".equals(backfrom)){
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.putExtra("PAGE_NUMBER", 1);
            startActivity(intent2);
        }else{
            Intent intent2 = new Intent(this, AddNewStyle.class);
            intent2.putExtra("focusedclientid", focusedClientId);
            intent2.putExtra("firstname", firstname);
            intent2.putExtra("lastname", lastname);
            intent2.putExtra("email", email);
            intent2.putExtra("phone", phone);
            startActivity(intent2);
        }

    }


    /**
     * Created with the activity and registered in onCreate.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };

}
