/*
 * Shows one maintenance record passed in the intent, lets the user edit it, and writes the whole
 * record back to its Firebase node. onCreate binds the views, loads the record into them, then
 * builds the status spinner; each step relies on the one before having filled the fields. The save
 * button copies every view into the Maintenance object, overwrites the node and closes the screen.
 * Selecting DONE, either on the loaded record or from the spinner, locks the form, fills in a
 * completion date if it is empty, and saves at once.
 */
package com.miriza.deliverytracking.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Maintenance;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.utils.Constants;
import com.miriza.deliverytracking.utils.DateUtils;

public class MaintenanceDetailsActivity extends AppCompatActivity {

    private LinearLayout llRoot;
    private Toolbar toolbar;
    private TextView tvType;
    private TextView tvStatus;
    private TextView tvServiceDate;
    private TextView tvSaveChanges;
    private ViewGroup saveChangesContainer;
    private TextView tvPriority;
    private EditText etRepairCenter;
    private EditText etReference;
    private EditText etMiles;
    private EditText etCompletionDate;
    private EditText etNotes;
    private Spinner spinner;
    private TextInputLayout tilRepairCenter;
    private TextInputLayout tilReference;
    private TextInputLayout tilMiles;
    private TextInputLayout tilCompletionDate;

    private Maintenance maintenance;
    private SharedPreferenceManager sharedPreferenceManager;
    private DatabaseReference maintenanceRef;
    /**
     * Enum form of the shown status. It is null when the stored status string matches no enum
     * entry.
     */
    Constants.MaintenanceStatusEnum currentStatus;
    /**
     * Spinner entries. onItemSelected maps a position back through values()[position], so this
     * list must keep the enum's declaration order.
     */
    String[] statuses = {
            Constants.MaintenanceStatusEnum.PENDING.getStatus(),
            Constants.MaintenanceStatusEnum.IN_PROGRESS.getStatus(),
            Constants.MaintenanceStatusEnum.DONE.getStatus(),
            Constants.MaintenanceStatusEnum.AT_REPAIR_CENTER.getStatus(),
            Constants.MaintenanceStatusEnum.NOT_REQUIRED.getStatus(),
            Constants.MaintenanceStatusEnum.WAITING_ON_PARTS.getStatus(),
            Constants.MaintenanceStatusEnum.PARTS_ORDERED.getStatus(),
            Constants.MaintenanceStatusEnum.SEE_NOTES.getStatus(),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_details);
        initViews();
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        initToolbar();
        // The record must arrive under this key; its uid selects the database node that gets
        // written.
        maintenance = getIntent().getParcelableExtra("Maintenance key");
        maintenanceRef = Model.instance().getFirebaseManager().getMaintenanceRef(maintenance.getuId());
        // Runs before setSpinner, so a record already marked DONE is locked and saved here before
        // the spinner is built.
        applyDataFromMaintenance();
        setSpinner();
        // Shows the completion date field for a DONE record and keeps the keyboard hidden, since
        // every editable field is now disabled.
        if (currentStatus == Constants.MaintenanceStatusEnum.DONE) {
            tilCompletionDate.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
        tvSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
                // The write is handed to Firebase and the screen closes without waiting for it to
                // finish.
                finish();
            }
        });
    }

    private void hideKeyboard() {
        // Changes the window's soft input mode rather than dismissing a keyboard that is already
        // open.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    private void saveChanges() {
        applyDataToMaintenance();
        writeChangesToDb();
    }

    private void writeChangesToDb() {
        // setValue replaces the whole node with the object, so every field set in
        // applyDataToMaintenance overwrites what is stored.
        maintenanceRef.setValue(maintenance);
    }

    private void applyDataToMaintenance() {
        String type = tvType.getText().toString();
        maintenance.setType(type);
        // Status is read from tvStatus, which the spinner listener keeps in step with the
        // selection.
        String status = tvStatus.getText().toString();
        maintenance.setStatus(status);
        String priority = tvPriority.getText().toString();
        maintenance.setPriority(priority);
        String repairCenter = etRepairCenter.getText().toString();
        maintenance.setRepair_center(repairCenter);
        String reference = etReference.getText().toString();
        maintenance.setReference(reference);
        // Miles are stored as the raw text of the field.
        maintenance.setMiles(etMiles.getText().toString());
        String notes = etNotes.getText().toString();
        maintenance.setNotes(notes);
        maintenance.setCompletion_date(etCompletionDate.getText().toString());

    }

    private void initViews() {
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvType = (TextView) findViewById(R.id.tvType);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvServiceDate = (TextView) findViewById(R.id.tvServiceDateValue);
        tvSaveChanges = (TextView) findViewById(R.id.tvSaveChanges);
        saveChangesContainer = (ViewGroup) findViewById(R.id.saveChangesContainer);
        tvPriority = (TextView) findViewById(R.id.tvPriorityValue);
        etRepairCenter = (EditText) findViewById(R.id.etRepairCenter);
        etReference = (EditText) findViewById(R.id.etReference);
        etMiles = (EditText) findViewById(R.id.etMiles);
        etCompletionDate = (EditText) findViewById(R.id.etCompletionDate);
        etNotes = (EditText) findViewById(R.id.etNotes);
        spinner = (Spinner) findViewById(R.id.spinnerStatuses);
        tilRepairCenter = (TextInputLayout) findViewById(R.id.tilRepairCenter);
        tilReference = (TextInputLayout) findViewById(R.id.tilReference);
        tilMiles = (TextInputLayout) findViewById(R.id.tilMiles);
        tilCompletionDate = (TextInputLayout) findViewById(R.id.tilCompletionDate);


    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void applyDataFromMaintenance() {
        tvType.setText(maintenance.getType());
        // An unknown status string leaves tvStatus with its layout text and currentStatus set to
        // null.
        currentStatus = Constants.MaintenanceStatusEnum.getEnumByStatusName(maintenance.getStatus());
        if (currentStatus != null) {
            tvStatus.setText(currentStatus.getStatus());
        }
        tvServiceDate.setText(maintenance.getService_date());
        tvPriority.setText(maintenance.getPriority());
        etRepairCenter.setText(maintenance.getRepair_center());
        etReference.setText(maintenance.getReference());
        // Concatenating with an empty string turns the miles value into text whatever its type.
        etMiles.setText("" + maintenance.getMiles());
        etNotes.setText(maintenance.getNotes());
        etCompletionDate.setText(maintenance.getCompletion_date());
        // Applies the DONE lock to records that are loaded in that status.
        onDoneStatusSelected();
    }

    private void setSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spiner_statuses, R.id.tvStatus, statuses);
        spinner.setAdapter(adapter);
        // A status missing from the list selects position 0. For example, a null status matches no
        // entry, so the spinner starts on PENDING.
        int currentItem = getCurrentSpinnerItemPosition(maintenance.getStatus());
        // false turns off the selection animation, and the listener is attached only after this
        // call.
        spinner.setSelection(currentItem, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking the third entry gives position 2, which is DONE in the array
                // and, while the order holds, in the enum.
                currentStatus = Constants.MaintenanceStatusEnum.values()[position];
                tvStatus.setText(currentStatus.getStatus());
                onStatusChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private int getCurrentSpinnerItemPosition(String status) {
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].equals(status)) {
                return i;
            }
        }
        // Fallback index used when no entry equals the status.
        return 0;
    }

    private void onStatusChange() {
        onDoneStatusSelected();
    }

    /**
     * Choosing DONE locks the form, stamps today's date unless the record has a completion date
     * already, and writes to the database at once. The save button is hidden, so this is the only
     * write on that path.
     */
    private void onDoneStatusSelected() {
        if (currentStatus == Constants.MaintenanceStatusEnum.DONE) {
            disableViews();
            // A date already on the record is kept, so reopening a DONE record does not move its
            // completion date.
            if (TextUtils.isEmpty(etCompletionDate.getText())) {
                long currentDateMills = System.currentTimeMillis();
                etCompletionDate.setText(getFormattedDate(currentDateMills));
            }
            // Writes the record with status DONE and the completion date just set, because
            // applyDataToMaintenance reads both from the views.
            saveChanges();
            tilCompletionDate.setVisibility(View.VISIBLE);
        }
    }


    private void disableViews() {
        tilRepairCenter.setEnabled(false);
        tilReference.setEnabled(false);
        tilMiles.setEnabled(false);
        tvPriority.setEnabled(false);
        etRepairCenter.setEnabled(false);
        etReference.setEnabled(false);
        etMiles.setEnabled(false);
        etCompletionDate.setEnabled(false);
        etNotes.setEnabled(false);
        // Hiding the save container and the spinner makes DONE final on this screen, since nothing
        // here can change the status back.
        saveChangesContainer.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        // Grey text marks the fields as read-only.
        tvServiceDate.setTextColor(Color.GRAY);
        tvPriority.setTextColor(Color.GRAY);
        etRepairCenter.setTextColor(Color.GRAY);
        etReference.setTextColor(Color.GRAY);
        etMiles.setTextColor(Color.GRAY);
        etCompletionDate.setTextColor(Color.GRAY);
        etNotes.setTextColor(Color.GRAY);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // The home arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private String getFormattedDate(long mills) {
        // The string returned by DateUtils is the text stored as the completion date.
        return DateUtils.getInstance().getDateFromMills(mills);
    }

}
