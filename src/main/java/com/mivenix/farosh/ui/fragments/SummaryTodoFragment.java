package com.mivenix.farosh.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.activities.SummaryActivity;
import com.mivenix.farosh.ui.adapters.SummaryTodoAdapter;
import com.mivenix.farosh.viewmodels.SummaryTodoFragmentViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import top.zibin.luban.OnCompressListener;

@RequiresFragmentViewModel(SummaryTodoFragmentViewModel.ViewModel.class)
public class SummaryTodoFragment extends BaseFragment<SummaryTodoFragmentViewModel.ViewModel> {
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.counter)
    protected TextView counter;

    /**
     * Files queued by the crop step and compressed together when the crop result arrives; the list
     * is emptied after compression succeeds or fails, so each cycle starts empty.
     */
    private List<File> fileCrop = new ArrayList<>();
    /**
     * Must be set through setUriCamera before the camera result arrives, because the
     * REQUEST_TAKE_PHOTO branch crops from this URI.
     */
    private Uri uriCamera = null;

    /**
     * The same list is passed to the adapter; this fragment adds and removes items and then calls
     * notifyDataSetChanged to redraw.
     */
    private List<SummaryTodo> todos;
    private SummaryTodoAdapter adapter;

    /**
     * The argument key here must match the one read in onCreateView; the list is an ArrayList
     * because putParcelableArrayList requires one.
     */
    public static SummaryTodoFragment newInstance(ArrayList<SummaryTodo> summaryTodos) {
        SummaryTodoFragment fragment = new SummaryTodoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("argument_summary_todo", summaryTodos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Tracking happens before the layout is inflated and only when the host activity is a
        // SummaryActivity.
        trackMinsTodo();

        View view = inflater.inflate(R.layout.fragment_summary_todo, container, false);
        // Binding must come before counter and recyclerView are used below, since those fields are
        // filled only here.
        ButterKnife.bind(this, view);

        todos = getArguments().getParcelableArrayList("argument_summary_todo");
        if (todos != null) {
            counter.setText(String.valueOf(todos.size()));
        }
        adapter = new SummaryTodoAdapter(this, viewModel.inputs, todos);
        adapter.setFragment(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        this.viewModel.outputs.deleteTodo()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(integer -> {
                    // intValue() forces List.remove(int), which removes by index; passing the
                    // Integer itself would pick remove(Object) and look for an equal element.
                    todos.remove(integer.intValue());
                    adapter.notifyDataSetChanged();

                    if (todos != null) {
                        counter.setText(String.valueOf(todos.size()));
                    }
                });

        // Each emitted URL string is forwarded unchanged to the adapter.
        this.viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> adapter.setImageUrl(s));

        return view;
    }

    /**
     * Reads the record id from the arguments; Bundle.getLong returns 0 when the key is absent.
     */
    private void trackMinsTodo() {
        Activity activity = getActivity();
        if (activity instanceof SummaryActivity) {
            final SummaryActivity parentActivity = (SummaryActivity) activity;
            Bundle bundle = getArguments();
            if (bundle != null) {
                long recordId = bundle.getLong("com.mivenix.farosh.intent_record_id");
                parentActivity.environment()
                        .redPlum()
                        .trackMinsDetailMinsTodo(recordId);
            }
        }
    }

    @OnClick(R.id.create)
    public void createTodo() {
        if (todos.size() == 30) {
            ToastUtils.makeText(getContext(), "最多只能创建30个待办", Toast.LENGTH_LONG);
            return;
        }
        SummaryTodo summaryTodo = new SummaryTodo();
        summaryTodo.setContent("");
        todos.add(summaryTodo);
        if (todos != null) {
            counter.setText(String.valueOf(todos.size()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two source branches below only queue a cropped file; compression and upload wait for
        // the REQUEST_CROP result.
        switch (requestCode) {
            // photo taken with the camera
            case FaroshUtils.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The file returned by cropImage for the camera URI is queued for the later
                    // crop result.
                    fileCrop.add(FaroshUtils.cropImage(this, uriCamera));
                }
                break;
            // image picked from the gallery
            case 2605:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    fileCrop.add(FaroshUtils.cropImage(this, uri));
                }
                break;
            // cropped image ready to compress and upload
            case FaroshUtils.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The whole queued list is compressed; each reported compressed file is sent
                    // to the view model for upload.
                    FaroshUtils.compress(getContext(), fileCrop, new OnCompressListener() {
                        @Override
                        public void onStart() {
                            Timber.d("compress onStart: ");
                        }

                        @Override
                        public void onSuccess(File compressedFile) {
                            Timber.d("compress onSuccess: %s", compressedFile.getAbsolutePath());
                            viewModel.inputs.uploadImage(compressedFile);
                            fileCrop.clear();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Timber.d("compress onError: %s", e.getMessage());
                            fileCrop.clear();
                        }
                    });
                }
                break;
        }
    }

    public void setUriCamera(Uri uriCamera) {
        this.uriCamera = uriCamera;
    }

    /**
     * Scrolls the list vertically by dy pixels with no horizontal movement.
     */
    public void scrollToCursor(int dy) {
        recyclerView.smoothScrollBy(0, dy);
    }
}
