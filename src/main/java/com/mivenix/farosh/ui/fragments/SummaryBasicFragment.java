/*
 * Lists the SummaryBasic items passed in the arguments in a RecyclerView through
 * SummaryBasicAdapter, which also gets the view model's inputs. Image URLs emitted by the view
 * model are pushed back into the adapter. The fragment also reads the current user's city and
 * street once into location, sends a tracking event on resume, and runs an image pick, crop,
 * compress and upload chain through onActivityResult. fileCrop carries cropped files from the pick
 * or camera result to the crop result, and uriCamera must be set before the camera returns.
 */
package com.mivenix.farosh.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.activities.SummaryActivity;
import com.mivenix.farosh.ui.adapters.SummaryBasicAdapter;
import com.mivenix.farosh.viewmodels.SummaryBasicFragmentViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import top.zibin.luban.OnCompressListener;

@RequiresFragmentViewModel(SummaryBasicFragmentViewModel.ViewModel.class)
public class SummaryBasicFragment extends BaseFragment<SummaryBasicFragmentViewModel.ViewModel> {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    private SummaryBasicAdapter adapter;
    private String location;
    /**
     * Collects cropped files from gallery or camera results until the crop result hands them to
     * compress; it is emptied after compress succeeds or fails.
     */
    private List<File> fileCrop = new ArrayList<>();
    /**
     * Stays null until setUriCamera is called, and the camera result reads it.
     */
    private Uri uriCamera = null;

    /**
     * The list is stored under "argument_summary_basic", the key onCreateView reads back.
     */
    public static SummaryBasicFragment newInstance(final ArrayList<SummaryBasic> lists) {
        final SummaryBasicFragment fragment = new SummaryBasicFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("argument_summary_basic", lists);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_summary_basic, container, false);
        ButterKnife.bind(this, view);

        // requireNonNull throws if the fragment has no activity, and the cast expects the
        // application to be a FaroshApplication.
        final FaroshApplication app = (FaroshApplication) Objects.requireNonNull(getActivity()).getApplicationContext();
        final CurrentUserType currentUserType = app.component().environment().currentUser();

        // A missing arguments Bundle or a missing list throws here instead of giving the adapter
        // null.
        final List<SummaryBasic> lists = Objects.requireNonNull(getArguments()).getParcelableArrayList("argument_summary_basic");
        adapter = new SummaryBasicAdapter(this, viewModel.inputs, Objects.requireNonNull(lists));
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // bindToLifecycle ends the subscription with the fragment's lifecycle, and observeForUI
        // delivers on the UI thread so the adapter can be updated directly.
        viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> adapter.setImageUrl(s));

        // take(1) reads only the first user value, so later user changes do not update location.
        currentUserType.observable()
                .take(1)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(user -> {
                    // location is set when at least one of city or street is present; a missing one
                    // is left out of the joined text.
                    if (user.getExtension() != null && (user.getExtension().getCity() != null || user.getExtension().getStreet() != null)) {
                        // For city "X" and street null this gives "X"; for city null and street
                        // "Y" it gives "Y"; with both it gives "X Y".
                        location = user.getExtension().getCity() == null ? String.valueOf(user.getExtension().getStreet())
                                : user.getExtension().getStreet() == null ? String.valueOf(user.getExtension().getCity())
                                : user.getExtension().getCity() + " " + user.getExtension().getStreet();
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is tracked only when the fragment is visible, so a hidden fragment that
        // resumes sends nothing.
        if (isVisible()) {
            trackMinsBasic();
        }
    }

    private void trackMinsBasic() {
        final Activity activity = getActivity();
        if (activity instanceof SummaryActivity) {
            final SummaryActivity summaryActivity = (SummaryActivity) activity;

            final Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing id reads as 0, and a missing status is null.
                final long recordId = bundle.getLong("com.mivenix.farosh.intent_record_id");
                final RecordStatus.Status status = (RecordStatus.Status) bundle.getSerializable("com.mivenix.farosh.intent_record_status");
                summaryActivity.environment().redPlum()
                        .trackMinsDetailMinBasic(
                                recordId,
                                status == RecordStatus.Status.RECORDING ? 0 : 1
                        );
            }
        }
    }

    /**
     * Returns null until the user callback has run, and it stays null if the user has neither city
     * nor street.
     */
    public String getLocation() {
        return location;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // picked from gallery
            case 2605:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image's Uri is cropped, and the returned file is added to
                    // fileCrop for the later crop result.
                    fileCrop.add(FaroshUtils.cropImage(this, data.getData()));
                }
                break;
            // taken with camera
            case FaroshUtils.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the Uri stored by setUriCamera, which must have been set before the
                    // camera was launched.
                    fileCrop.add(FaroshUtils.cropImage(this, uriCamera));
                }
                break;
            // cropping done, compress and upload
            case FaroshUtils.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // All buffered files are handed to compress, and each callback path clears the
                    // buffer so the next pick starts empty.
                    FaroshUtils.compress(getContext(), fileCrop, new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // The compressed file goes to the view model, whose imageUrl output
                            // later reaches the adapter.
                            viewModel.inputs.uploadImage(file);
                            fileCrop.clear();
                        }

                        @Override
                        public void onError(Throwable e) {
                            fileCrop.clear();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Must be called before the camera is started so the camera result can find the photo.
     */
    public void setUriCamera(Uri uri) {
        uriCamera = uri;
    }

    /**
     * Scrolls vertically by y pixels relative to the current position, with no horizontal
     * movement.
     */
    public void scrollToCursor(int y) {
        recyclerView.smoothScrollBy(0, y);
    }
}
