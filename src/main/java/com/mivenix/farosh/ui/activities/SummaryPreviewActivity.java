/*
 * Turns a JSON list of summary modules, passed in the intent, into the arguments for
 * SummaryPreviewFragment and adds that fragment once. Each entry's type picks how its value is
 * read. Types 1 and 3 are parsed into typed objects, type 2 becomes a single decision text, and
 * any other type becomes a named custom module. Nothing is parsed when the activity is recreated,
 * because the fragment added before is restored.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.fragments.SummaryPreviewFragment;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.SummaryPreviewViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only summary for members who may only view the record: the summary modules are shown as
 * the editor's preview shows them.
 */
@RequiresActivityViewModel(SummaryPreviewViewModel.ViewModel.class)
public class SummaryPreviewActivity extends BaseActivity<SummaryPreviewViewModel.ViewModel> {

    /**
     * Both the record detail and the raw JSON content ride in the intent; the detail is not read
     * anywhere in this class.
     */
    public static void startActivity(final @NonNull Context context, final RecordDetail recordDetail, final String content) {
        final Intent intent = new Intent(context, SummaryPreviewActivity.class);
        intent.putExtra(IntentKey.RECORD_DETAIL, recordDetail);
        intent.putExtra(IntentKey.RECORD_PREVIEW_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_preview);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.summary));
        // After recreation the fragment manager restores the fragment already added, so adding it
        // again would put a second copy on screen.
        if (savedInstanceState != null) {
            return;
        }

        // HTML escaping is turned off so characters such as < and & in the text survive the
        // round-trips through JSON below.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String content = getIntent().getStringExtra(IntentKey.RECORD_PREVIEW_CONTENT);
        final List<SummaryEnvelope> envelopes = content == null ? null
                : gson.fromJson(content, new TypeToken<List<SummaryEnvelope>>() { }.getType());

        SummaryBasic basic = null;
        SummaryDecision decision = null;
        ArrayList<SummaryTodo> todos = null;
        final ArrayList<ArrayList<SummaryDecision>> customs = new ArrayList<>();
        final ArrayList<String> customNames = new ArrayList<>();
        if (envelopes != null) {
            for (SummaryEnvelope envelope : envelopes) {
                switch (envelope.getType()) {
                    case 1:
                        // The value is written back to JSON and parsed again so it arrives as a
                        // SummaryBasic. If several entries share a type, the last one wins.
                        basic = gson.fromJson(gson.toJson(envelope.getValue()), SummaryBasic.class);
                        break;
                    case 2:
                        decision = new SummaryDecision();
                        // A null value becomes an empty string; anything else is shown through its
                        // String.valueOf text.
                        decision.setDecision(envelope.getValue() == null ? "" : String.valueOf(envelope.getValue()));
                        break;
                    case 3:
                        // Parsed the same way as type 1, into a list of SummaryTodo.
                        todos = gson.fromJson(gson.toJson(envelope.getValue()), new TypeToken<ArrayList<SummaryTodo>>() { }.getType());
                        break;
                    default:
                        // Each custom module becomes a one-item list, and its name is added at the
                        // same index, so customs and customNames stay aligned. For example, two
                        // custom entries give customs [[a], [b]] and names [nameA, nameB].
                        final SummaryDecision custom = new SummaryDecision();
                        custom.setDecision(envelope.getValue() == null ? "" : String.valueOf(envelope.getValue()));
                        final ArrayList<SummaryDecision> list = new ArrayList<>();
                        list.add(custom);
                        customs.add(list);
                        customNames.add(envelope.getName());
                        break;
                }
            }
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.summary_preview_container, SummaryPreviewFragment.newInstance(basic, decision, todos, customs, customNames))
                .commit();
    }
}
