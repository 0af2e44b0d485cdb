/*
 * Shows the SummaryDecision items from the arguments in a RecyclerView through
 * SummaryDecisionAdapter, which also gets the view model's inputs. Image URLs from the view model
 * are pushed into the adapter. A tracking event is sent each time the view is created; it is a
 * custom-category event or a decision event, chosen by an argument flag. The same gallery or
 * camera, crop, compress and upload chain as the basic summary runs through onActivityResult, with
 * fileCrop buffering cropped files between results.
 */
package com.mivenix.farosh.ui.fragments;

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

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.ui.activities.SummaryActivity;
import com.mivenix.farosh.ui.adapters.SummaryDecisionAdapter;
import com.mivenix.farosh.viewmodels.SummaryDecisionFragmentViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import top.zibin.luban.OnCompressListener;

@RequiresFragmentViewModel(SummaryDecisionFragmentViewModel.ViewModel.class)
public class SummaryDecisionFragment extends BaseFragment<SummaryDecisionFragmentViewModel.ViewModel> {


    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    private SummaryDecisionAdapter adapter;

    /**
     * Set only by setUriCamera, and read when the camera result arrives.
     */
    private Uri uriCamera;
    /**
     * Created in onCreateView, so onActivityResult depends on the view having been created first.
     */
    private List<File> fileCrop;

    public SummaryDecisionFragment() {
    }

    public static SummaryDecisionFragment newInstance(final ArrayList<SummaryDecision> lists) {
        final SummaryDecisionFragment fragment = new SummaryDecisionFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("argument_summary_decision", lists);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Tracking runs before inflation on every onCreateView, so each time the view is recreated
        // the event is sent again.
        trackMinsDecision();

        // The adapter always gets this non-null list, which stays empty when no list was passed.
        final List<SummaryDecision> summaryDecisions = new ArrayList<>();

        final View view = inflater.inflate(R.layout.fragment_summary_decison, container, false);
        ButterKnife.bind(this, view);

        fileCrop = new ArrayList<>();

        // newInstance stores the list under this key, and a missing list leaves summaryDecisions
        // empty.
        final List<SummaryDecision> lists = getArguments().getParcelableArrayList("argument_summary_decision");
        if (lists != null) {
            summaryDecisions.addAll(lists);
        }

        adapter = new SummaryDecisionAdapter(this, viewModel.inputs, summaryDecisions);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> adapter.setImageUrl(s));

        return view;
    }

    private void trackMinsDecision() {
        final Activity activity = getActivity();
        if (activity instanceof SummaryActivity) {
            final SummaryActivity summaryActivity = (SummaryActivity) activity;

            final Bundle bundle = getArguments();
            // Without arguments there is no record id, so nothing is tracked.
            if (bundle == null) {
                return;
            }

            final long recordId = bundle.getLong("com.mivenix.farosh.intent_record_id");
            // A missing flag reads as false, which sends the decision event.
            boolean isCustom = bundle.getBoolean("com.mivenix.farosh.intent_summary_iscustom");
            final RedPlum redPlum = summaryActivity.environment().redPlum();
            if (isCustom) {
                redPlum.trackMinsDetailMinsAddcateg(recordId);
            } else {
                redPlum.trackMinsDetailMinsDecision(recordId);
            }
        }
    }

    public boolean isAttached() {
        // Reports whether the viewModel field is set, not whether the fragment is attached to an
        // activity.
        return viewModel == null ? false : true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // picked from gallery
            case 2605:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // The cropped file from the gallery pick waits in fileCrop until the crop
                    // result arrives.
                    fileCrop.add(FaroshUtils.cropImage(this, uri));
                }
                break;
            // taken with camera
            case FaroshUtils.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Relies on uriCamera having been set through setUriCamera before the camera
                    // ran.
                    fileCrop.add(FaroshUtils.cropImage(this, uriCamera));
                }
                break;
            // cropping done, compress and upload
            case FaroshUtils.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Compresses every buffered file; both outcomes clear fileCrop so later rounds
                    // start empty.
                    FaroshUtils.compress(getContext(), fileCrop, new OnCompressListener() {
                        @Override
                        public void onStart() {
                            Timber.d("compress onStart: ");
                        }

                        @Override
                        public void onSuccess(File file) {
                            Timber.d("compress onSuccess: %s", file.getAbsolutePath());
                            // The upload's result comes back through the imageUrl output
                            // subscribed in onCreateView.
                            viewModel.inputs.uploadImage(file);
                            fileCrop.clear();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Timber.d("compress onError: %s", e.getMessage());
                            // A failed compression drops the buffered files without uploading
                            // anything.
                            fileCrop.clear();
                        }
                    });
                }
                break;
        }
    }

    public void setUriCamera(Uri uri) {
        uriCamera = uri;
    }

    /**
     * Scrolls by y pixels vertically from the current position.
     */
    public void scrollToCursor(int y) {
        recyclerView.smoothScrollBy(0, y);
    }
}
