/*
 * Shows a record's summary as three tabbed pages and sends it back to the view model when the
 * fragment is destroyed. newInstance stores the record and its detail as arguments, and
 * onCreateView reads them and subscribes to two view-model outputs. Each summarySections emission
 * builds three child fragments from the first three sections and wires them to the pager and tab
 * strip. createFragments turns those sections into typed lists kept in fields. saveSummary, run
 * from onDestroy, writes the same fields back into the section list and hands it with the record
 * id to the view model.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;
import com.mivenix.farosh.ui.adapters.SummaryPagerAdapter;
import com.mivenix.farosh.ui.views.SortTabLayout;
import com.mivenix.farosh.viewmodels.SummaryFragmentViewModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@RequiresFragmentViewModel(SummaryFragmentViewModel.ViewModel.class)
public class SummaryFragment extends BaseFragment<SummaryFragmentViewModel.ViewModel> {

    @BindView(R.id.tab_layout)
    protected SortTabLayout sortTabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager sortViewPager;

    private Record record;
    private RecordDetail detail;

    /**
     * Typed copies of the first three sections, set in createFragments and read back by
     * saveSummary; basics and decisions each hold exactly one element.
     */
    private ArrayList<SummaryBasic> basics;
    private ArrayList<SummaryDecision> decisions;
    private ArrayList<SummaryTodo> todos;

    /**
     * Null until the first emission arrives, which is how saveSummary knows there is nothing to
     * send.
     */
    private ArrayList<SummaryEnvelope> summaryList;
    private SummaryPagerAdapter summaryPagerAdapter;

    private SummaryBody summaryBody;
    /**
     * Keeps the fragment only through a weak reference, so queued messages do not keep a destroyed
     * fragment reachable.
     */
    private Handler handler = new MyHandler(this);

    public static SummaryFragment newInstance(final Record record, final RecordDetail detail) {
        final SummaryFragment fragment = new SummaryFragment();
        final Bundle args = new Bundle();
        args.putParcelable("argument_record", record);
        args.putParcelable("argument_record_detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_summary, container, false);
        ButterKnife.bind(SummaryFragment.this, view);
        if (getArguments() != null) {
            this.record = getArguments().getParcelable("argument_record");
            this.detail = getArguments().getParcelable("argument_record_detail");
        }
        final SummaryFragment fragment = this;

        // Both streams end with the fragment's lifecycle and pass through observeForUI before they
        // touch views or show a toast.
        this.viewModel.outputs.summarySections()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(fragment::summarySections);

        this.viewModel.outputs.updateCompleted()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> updateCompleted());

        return view;
    }

    private void updateCompleted() {
        ToastUtils.makeText(getContext(), "保存成功", 1);
    }

    private void summarySections(final List<SummaryEnvelope> summarySections) {
        // A fresh copy on each emission, so a later emission replaces the sections that
        // saveSummary rewrites instead of adding to them.
        summaryList = new ArrayList<>();
        summaryList.addAll(summarySections);
        summaryPagerAdapter = new SummaryPagerAdapter(getChildFragmentManager(),
                createFragments(summaryList), summarySections, viewModel.inputs);
        sortViewPager.setAdapter(summaryPagerAdapter);
        sortTabLayout.setupWithViewPager(sortViewPager);
        // Keeps every page alive off screen: with three pages the limit is 2, so switching tabs
        // destroys no child fragment.
        sortViewPager.setOffscreenPageLimit(summaryPagerAdapter.getCount() - 1);
    }

    private List<Fragment> createFragments(List<SummaryEnvelope> mList) {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String basicStr = gson.toJson(mList.get(0).getValue());
        String decisionStr = (String) mList.get(1).getValue();
        String todoStr = gson.toJson(mList.get(2).getValue());

        SummaryBasic summaryBasic = gson.fromJson(basicStr, SummaryBasic.class);
        basics = new ArrayList<>();
        basics.add(summaryBasic);

        SummaryDecision summaryDecision = new SummaryDecision();
        summaryDecision.setDecision(decisionStr);
        decisions = new ArrayList<>();
        decisions.add(summaryDecision);

        final Type type = new TypeToken<List<SummaryTodo>>() {}.getType();
        todos = gson.fromJson(todoStr, type);

        final List<Fragment> fragments = new ArrayList<>(mList.size());
        fragments.add(SummaryBasicFragment.newInstance(basics));
        fragments.add(SummaryDecisionFragment.newInstance(decisions));
        fragments.add(SummaryTodoFragment.newInstance(todos));
        return fragments;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveSummary();
    }

    public void saveSummary() {
        // Nothing to save if the summary sections never arrived
        if (summaryList == null) {
            return;
        }
        summaryBody = new SummaryBody();

        summaryList.get(0).setName("基本信息");
        summaryList.get(0).setType(1);
        summaryList.get(0).setValue(basics.get(0));

        summaryList.get(1).setName("决策事项");
        summaryList.get(1).setType(2);
        summaryList.get(1).setValue(decisions.get(0).getDecision());

        summaryList.get(2).setName("待办事项");
        summaryList.get(2).setType(3);
        summaryList.get(2).setValue(todos);
        summaryBody.setContent(summaryList);

        this.viewModel.inputs.saveSummaryClick(record.getId(), summaryBody);
    }

    private static class MyHandler extends Handler {
        private WeakReference<SummaryFragment> ref;

        MyHandler(SummaryFragment retainedActivity) {
            this.ref = new WeakReference<>(retainedActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SummaryFragment activity = ref.get();

            // Returns early once the fragment has been collected or detached; no message is
            // otherwise acted on.
            if (activity == null || activity.isDetached()) {
                return;
            }

        }
    }

}
