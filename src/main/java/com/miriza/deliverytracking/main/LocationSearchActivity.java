/*
 * Lets the user search for a place by text and returns the chosen place's address and coordinates
 * to the caller as an activity result. Each query change clears the shared prediction list and
 * asks LocationSearchAdapter to filter on the new text. The adapter fills that list through the
 * Google Places client and reports back through onPublishResults and onSearchResultsExistence,
 * which toggle the list, the no-results text and the progress bar. Tapping a prediction looks up
 * the place by id and, on success, finishes with RESULT_OK carrying the address and
 * latitude/longitude.
 */
package com.miriza.deliverytracking.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.miriza.deliverytracking.OnItemClickHandler;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.main.adapter.LocationSearchAdapter;

import java.util.LinkedList;
import java.util.List;

import vo.PlacePredictionVO;
import vo.PlaceVO;

public class LocationSearchActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, SearchView.OnQueryTextListener, OnItemClickHandler, LocationSearchAdapter.OnPublishResultsListener {
    /**
     * Result extra keys read by the caller. Note that the address, not the place name, is stored
     * under LOCATION_NAME.
     */
    public static final String LOCATION_NAME = "location name";
    public static final String LATITUDE_KEY = "latitude_key";
    public static final String LONGITUDE_KEY = "longitude key";
    private GoogleApiClient googleApiClient;
    private LocationSearchAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Prediction list shared with the adapter, which fills it. The activity clears it on every
     * query change and indexes into it on clicks.
     */
    private List<PlacePredictionVO> listOfLocations;
    private SearchView searchView;
    private Toolbar toolbar;
    private TextView tvNoResults;
    private ProgressBar progressBar;
    private ImageView closeButtonSearchView;
    private LinearLayout pleaseInputAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // and connection failures are reported to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        listOfLocations = new LinkedList<>();
        initViews();
        initToolbar();
        // The adapter is created before setUpSearchView, because restoring the previous input
        // there fires onQueryTextChange, which uses the adapter.
        initRecyclerView();
        setUpSearchView();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchView = (SearchView)findViewById(R.id.searchView);
        closeButtonSearchView  = (ImageView) searchView.findViewById(R.id.search_close_btn);
        tvNoResults = (TextView) findViewById(R.id.tvNoResults);
        pleaseInputAddress = (LinearLayout) findViewById(R.id.llInputAddress);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    private void initRecyclerView() {
        adapter = new LocationSearchAdapter(this, this, this, googleApiClient, listOfLocations);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setUpSearchView() {
        searchView.setOnQueryTextListener(this);
        // Expands the search field at once instead of showing only the search icon.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocus();
        searchView.requestFocusFromTouch();
        ((TextView)searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
        closeButtonSearchView.setVisibility(View.GONE);
        ((EditText)searchView.findViewById(R.id.search_src_text)).setHintTextColor(ContextCompat.getColor(this,
                R.color.colorTextSearchHint)) ;
        ((EditText)searchView.findViewById(R.id.search_src_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        setPreviousInputToSearchView();

        // Returning true consumes the close event, so the view stays expanded and only the hint is
        // reset.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setQueryHint(getString(R.string.search_location_hint));
                return true;
            }
        });

        // Forces the soft keyboard open so typing can start immediately.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the "location input" extra. If it is non-empty, the text is placed in the field and
     * submitted, which also starts a search through onQueryTextChange.
     */
    private void setPreviousInputToSearchView(){
        String previousInput = getIntent().getStringExtra("location input");
        if (!TextUtils.isEmpty(previousInput)){
            searchView.setQuery(previousInput, true);
            closeButtonSearchView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow behaves as Back, so the caller gets no location result.
        if (menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void handleClick(int position) {
        // setQuery can fire onQueryTextChange, which clears listOfLocations, so the prediction is
        // read before that call.
        PlacePredictionVO predictionVO  = listOfLocations.get(position);
        String primaryText = predictionVO.getPrimaryText();
        searchView.setQuery(primaryText, true);
        findPlaceById(predictionVO);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; searching is
        // driven by text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change drops the old predictions first, so stale rows do not show while a new
        // search runs.
        listOfLocations.clear();
        adapter.notifyDataSetChanged();
        // Empty text shows the prompt and hides the list, the no-results text and the clear
        // button, without starting a search.
        if (TextUtils.isEmpty(newText)) {
            pleaseInputAddress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvNoResults.setVisibility(View.GONE);
            closeButtonSearchView.setVisibility(View.GONE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
            pleaseInputAddress.setVisibility(View.GONE);
            // performFiltering is called directly on the calling thread, and results reach the
            // list through the adapter's callbacks below.
            adapter.getFilter().performFiltering(newText);
            closeButtonSearchView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
    }

    private void findPlaceById(PlacePredictionVO predictionVO){
        final String id = predictionVO.getPlaceId();
        // The lookup runs only with a non-empty place id and a connected client; otherwise the tap
        // just leaves the query set and the screen open.
        if (!TextUtils.isEmpty(id) && googleApiClient !=null && googleApiClient.isConnected()){
            PendingResult<PlaceBuffer> pendingResult  = Places.GeoDataApi.getPlaceById(googleApiClient, id);
            pendingResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(@NonNull PlaceBuffer places) {
                    // On success only the first place in the buffer is used, and the buffer is
                    // released in either case.
                    if (places.getStatus().isSuccess()){
                        Place place  = places.get(0);
                        PlaceVO placeVO = new PlaceVO(place.getName().toString(),
                                place.getAddress().toString(),
                                place.getLatLng().latitude, place.getLatLng().longitude);

                        sendResult(placeVO);
                    }
                    places.release();
                }
            });
        }
    }

    /**
     * Sets RESULT_OK with the address and coordinates, then finishes so the caller's result
     * handler receives them.
     */
    private void sendResult(PlaceVO place){
        Intent intent = new Intent();
        intent.putExtra(LOCATION_NAME, place.getAddress());
        intent.putExtra(LATITUDE_KEY, place.getLatitude());
        intent.putExtra(LONGITUDE_KEY, place.getLongitude());
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void onPublishResults() {
        // Called after the adapter has refilled listOfLocations.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchResultsExistence(boolean isResultsExist) {
        // The progress bar is hidden whatever the outcome. When there are results the list is
        // shown; when there are none the no-results text is shown.
        if (isResultsExist){
            recyclerView.setVisibility(View.VISIBLE);
            tvNoResults.setVisibility(View.GONE);
        }else {
            tvNoResults.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }
}
