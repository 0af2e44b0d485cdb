/*
 * Lists DeviceCache entries in a RecyclerView and tracks which ones the user has checked. Data
 * given through newInstance or refresh is copied into cacheList, which the adapter displays. Item
 * taps go to the view model's inputs and come back through notifyDelegateOfCheck to
 * setCacheItemChecked. That method updates the entry and reports the current selection to the
 * SelectChangeListener.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;
import com.mivenix.farosh.viewmodels.DeviceCacheFragmentViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RequiresFragmentViewModel(DeviceCacheFragmentViewModel.ViewModel.class)
public class DeviceCacheFragment extends BaseFragment<DeviceCacheFragmentViewModel.ViewModel> {

	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;

	private DeviceCacheAdapter adapter;
	/**
	 * cacheList is the list handed to the adapter and scanned by getSelectList. setData refills it
	 * in place rather than replacing it.
	 */
	private List<DeviceCache> cacheList = new ArrayList<>();
	private Map<String, DeviceCache> cacheMap = new LinkedHashMap<>();
	private SelectChangeListener selectChangeListener;

	/**
	 * Listener and data are stored before any view exists. setUpView later gives the already
	 * filled cacheList to the adapter.
	 */
	public static DeviceCacheFragment newInstance(Map<String, DeviceCache> data, SelectChangeListener listener) {
		DeviceCacheFragment fragment = new DeviceCacheFragment();
		fragment.setSelectChangeListener(listener);
		fragment.setData(data);
		return fragment;
	}

	public void setSelectChangeListener(SelectChangeListener selectChangeListener) {
		this.selectChangeListener = selectChangeListener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_device_cache, container, false);
		ButterKnife.bind(this, view);

		setUpView();

		// Each check event from the view model is applied by setCacheItemChecked for as long as
		// the lifecycle binding allows.
		viewModel.outputs.notifyDelegateOfCheck()
				.compose(bindToLifecycle())
				.compose(Transformers.observeForUI())
				.subscribe(this::setCacheItemChecked);

		return view;
	}

	private void setUpView() {
		DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter receives viewModel.inputs, so item interactions reach the view model and
		// return through the subscription in onCreateView.
		adapter = new DeviceCacheAdapter(getContext(), viewModel.inputs);
		recyclerView.setAdapter(adapter);
		adapter.setData(cacheList);
	}

	/**
	 * Both collections are cleared and refilled. cacheList follows the iteration order of the map
	 * passed in, and data must be non-null.
	 */
	public void setData(Map<String, DeviceCache> data) {
		this.cacheMap.clear();
		this.cacheMap.putAll(data);
		this.cacheList.clear();
		for (DeviceCache value : data.values()) {
			this.cacheList.add(value);
		}
	}

	/**
	 * Works before onCreateView as well. The adapter is null then, so only the lists are updated
	 * and setUpView shows them later.
	 */
	public void refresh(Map<String, DeviceCache> data) {
		setData(data);
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	private void setCacheItemChecked(Pair<DeviceCache, Boolean> cachePair) {
		// Entries for which DeviceCache.isOperating is true keep their checked state, and the
		// listener is not told.
		if (DeviceCache.isOperating(cachePair.first)) return;

		cachePair.first.setChecked(cachePair.second);
		// The whole selection is recomputed on each change, not sent as a single delta.
		if (selectChangeListener != null) selectChangeListener.selectChange(getSelectList());
	}

	public interface SelectChangeListener {
		void selectChange(List<DeviceCache> selectList);
	}

	/**
	 * Returns the checked entries in cacheList order. For example, with entries A, B and C where A
	 * is checked, checking C yields [A, C].
	 */
	public List<DeviceCache> getSelectList() {
		List<DeviceCache> list = new ArrayList<>();
		for (DeviceCache cache : cacheList) {
			if (cache.isChecked()) list.add(cache);
		}
		return list;
	}
}
