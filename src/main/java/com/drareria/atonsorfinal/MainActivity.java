/*
 * Hosts five pages in a ViewPager2 and keeps them in step with a bottom navigation bar: tapping a
 * menu item moves the pager, and a page change selects the matching item and swaps its icon for
 * the active variant. onCreate clears the cache and reads the start page and an optional string
 * from the launching intent. That string reaches every page through the adapter's argument bundle.
 * It then builds the API service from the session token and login id held in SecureStorage; if
 * that read fails it starts loginActivity and finishes. Back presses are caught by a callback
 * registered in onCreate and removed in onDestroy.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {
    private ViewPager2 viewPager;
    private BottomNavigationView bottomNavigationView;
    /**
     * Set to the selected index on each page change in onPageSelected.
     */
    private int pageposition=0;
    private productsCacheManager _productsCacheManager;
    private ApiService apiService;
    /**
     * Enabled from construction, so while it is registered every back press goes to goBack instead
     * of the default handling.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CacheUtils.clearCache(this);

        viewPager = findViewById(R.id.viewPager);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        Intent intent = getIntent();

        // Retrieve the page number and string data from the intent
        int pageNumber = intent.getIntExtra("PAGE_NUMBER", 0); // Default to 0 if not provided
        String stringData = intent.getStringExtra("STRING_DATA"); // Retrieve the string data

        // The adapter stores stringData, which may be null, and copies it into each fragment it
        // creates under STRING_KEY.
        viewPager.setAdapter(new ScreenSlidePagerAdapter(this,stringData));
        setupBottomNavigationView();
        setupViewPager();


        // Called after both listeners are attached, so a page change made here reaches
        // onPageSelected and the bar follows it.
        viewPager.setCurrentItem(pageNumber);

        if(stringData!=null) {
            // FragmentStateAdapter tags its fragments "f" plus the item id, which by default is
            // the position. The lookup may return null if the page has not been created yet; the
            // block is then skipped, and the adapter's own bundle still carries the string.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("f" + pageNumber);
            if (currentFragment instanceof AddClientFragment) {
                // Pass the string data in Bundle
                Bundle bundle = new Bundle();
                bundle.putString("STRING_KEY", stringData);
                currentFragment.setArguments(bundle);
            }
        }
        getOnBackPressedDispatcher().addCallback(this, callback);

        _productsCacheManager= productsCacheManager.getInstance();
        try {
            SecureStorage secureStorage=new SecureStorage(this);
            String sessiontoken=secureStorage.getSessionToken();
            String uniqueloginid=secureStorage.getUniqueLoginId();
            RetrofitClient.resetRetrofit();
            // The stored login id is sent under the header name "uniqueloginid". If the storage
            // read above throws, apiService stays null.
            Retrofit retrofit = RetrofitClient.getClient(Constants.DrareRiaAPIUrl,sessiontoken,"uniqueloginid",uniqueloginid,"","");
            apiService = retrofit.create(ApiService.class);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
        }


    }


    protected void onDestroy() {
        super.onDestroy();
        // Remove the back press callback
        callback.remove();
    }
    private void setupBottomNavigationView() {
        // Define the mapping of menu items to their positions
        Map<Integer, Integer> menuItemToPositionMap = new HashMap<>();
        menuItemToPositionMap.put(R.id.navigation_home, 0);
        menuItemToPositionMap.put(R.id.navigation_client, 1);
        menuItemToPositionMap.put(R.id.navigation_discover, 2);
        menuItemToPositionMap.put(R.id.navigation_notifications, 3);
        menuItemToPositionMap.put(R.id.navigation_profile, 4);

        disableIconTint();
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            Integer position = menuItemToPositionMap.get(itemId);
            // An id missing from the map returns false, so the bar keeps its current selection.
            if (position != null) {
                viewPager.setCurrentItem(position);
                return true;
            }
            return false;
        });
    }
    private void setupViewPager() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // All five icons are first reset to their inactive drawables, then the switch sets
                // only the selected one to active. This means exactly one item looks active after
                // any page change.
                bottomNavigationView.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.home);
                bottomNavigationView.getMenu().findItem(R.id.navigation_client).setIcon(R.drawable.scissors);
                bottomNavigationView.getMenu().findItem(R.id.navigation_discover).setIcon(R.drawable.atdiscover);
                bottomNavigationView.getMenu().findItem(R.id.navigation_notifications).setIcon(R.drawable.bell);
                bottomNavigationView.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.user);
                switch (position) {
                    case 0:
                        pageposition=0;
                        // setSelectedItemId fires the item listener above, which then asks the
                        // pager for the page it is already on.
                        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
                        bottomNavigationView.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.homeactive);
                        break;
                    case 1:
                        pageposition=1;
                        bottomNavigationView.setSelectedItemId(R.id.navigation_client);
                        bottomNavigationView.getMenu().findItem(R.id.navigation_client).setIcon(R.drawable.scissoractive);
                        break;
                    case 2:
                        pageposition=2;
                        bottomNavigationView.setSelectedItemId(R.id.navigation_discover);
                        bottomNavigationView.getMenu().findItem(R.id.navigation_discover).setIcon(R.drawable.atdiscoveractive);
                        break;
                    case 3:
                        pageposition=3;
                        bottomNavigationView.setSelectedItemId(R.id.navigation_notifications);
                        bottomNavigationView.getMenu().findItem(R.id.navigation_notifications).setIcon(R.drawable.bellactive);
                        break;
                    case 4:
                        pageposition=4;
                        bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
                        bottomNavigationView.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.useractive);
                        break;
                }
            }
        });
    }
    /**
     * The bar shows a tinted copy of each icon, so its own tint list is cleared too; that also
     * covers icons set later through setIcon.
     */
    private void disableIconTint() {
        BottomNavigationView bottomNavigationMenu = findViewById(R.id.bottom_navigation);
        bottomNavigationMenu.setItemIconTintList(null);
        for (int i = 0; i < bottomNavigationMenu.getMenu().size(); i++) {
            MenuItem item = bottomNavigationMenu.getMenu().getItem(i);
            Drawable icon = item.getIcon();
            // Items without an icon return null and are skipped.
            if (icon != null) {
                icon.setTintList(null);
            }
        }
    }
    private void checkAndFetchProducts(){
        if (_productsCacheManager.hasCachedData()) {
            List<productDTO> products = _productsCacheManager.getCachedProductList();

        } else {
            // Only reached on a cache miss. The request runs asynchronously, and a successful body
            // is stored as returned, even when it is null.
            Call<List<productDTO>> call = apiService.getProducts();
            call.enqueue(new Callback<List<productDTO>>() {
                @Override
                public void onResponse(Call<List<productDTO>> call, Response<List<productDTO>> response) {
                    if (response.isSuccessful()) {
                        List<productDTO> products = response.body();
                        _productsCacheManager.setCachedProductList(products);
                    } else {
                        Toast.makeText(MainActivity.this, "Failed to fetch products", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<productDTO>> call, Throwable t) {
                    Toast.makeText(MainActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    private void goBack() {

    }
    /**
     * Builds pages by index and gives each new fragment its own bundle holding the intent string.
     * FragmentStateAdapter can destroy a page and later call createFragment again, which passes
     * the same string.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        private final String stringData;
        public ScreenSlidePagerAdapter(FragmentActivity fa,String stringData) {
            super(fa);
            this.stringData=stringData;
        }
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment= new HomeFragment();
                    break;
                case 1:
                    fragment= new AddClientFragment();
                    break;
                case 2:
                    fragment = new DiscoverFragment();
                    break;
                case 3:
                    fragment = new NotificationFragment();
                    break;
                case 4:
                    fragment =  new ProfilePageFragment();
                    break;
                // Not reached while getItemCount returns 5; any other index falls back to the home
                // page.
                default:
                    fragment= new HomeFragment();
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putString("STRING_KEY", stringData);
            fragment.setArguments(bundle);

            return fragment;

        }

        @Override
        public int getItemCount() {
            // Must equal the number of cases above and the entries in the menu map.
            return 5;
        }
    }

}
