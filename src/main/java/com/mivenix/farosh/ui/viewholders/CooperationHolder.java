/*
 * Shows one cooperator in a list row. bindData stores the Cooperation and fills in the name,
 * mobile and role label, and a tap on the role label offers the stored cooperation to the
 * listener. The tap is acted on only when the holder was made with manage set, a cooperation has
 * been bound and its role is not 3.
 */
package com.mivenix.farosh.ui.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.Cooperation;

/**
 * One cooperator row: name, mobile and the current role. A tap on the role hands the row to the
 * listener, which opens the role sheet.
 */
public final class CooperationHolder extends FaroshViewHolder {
    private final TextView nameText;
    private final TextView mobileText;
    private final TextView roleText;
    private final OnItemClickListener listener;
    private final boolean manage;
    /**
     * The click listener reads this field at tap time, so a recycled row hands over its most
     * recently bound cooperation.
     */
    private Cooperation cooperation;

    public interface OnItemClickListener {
        void changeLimit(Cooperation cooperation);
    }

    public CooperationHolder(@NonNull View view, OnItemClickListener listener, boolean manage) {
        super(view);
        this.listener = listener;
        this.manage = manage;
        nameText = view.findViewById(R.id.cooperation_name);
        mobileText = view.findViewById(R.id.cooperation_mobile);
        roleText = view.findViewById(R.id.cooperation_role);
        roleText.setOnClickListener(v -> {
            // The owner (role 3) cannot be changed.
            if (manage && cooperation != null && cooperation.getRoleId() != 3 && this.listener != null) {
                this.listener.changeLimit(cooperation);
            }
        });
    }

    @Override
    public void bindData(@Nullable Object data) {
        cooperation = (Cooperation) data;
        // An empty or missing name, and a missing mobile, are shown as empty text.
        nameText.setText(TextUtils.isEmpty(cooperation.getNickName()) ? "" : cooperation.getNickName());
        mobileText.setText(cooperation.getMobile() == null ? "" : cooperation.getMobile());
        roleText.setText(roleName(cooperation.getRoleId()));
    }

    /**
     * Maps role ids to fixed labels: 1 can view, 2 can edit, 3 owner, 4 invite. Any other id, such
     * as 0, shows the add label.
     */
    static String roleName(int roleId) {
        switch (roleId) {
            case 1:
                return "可查看";
            case 2:
                return "可编辑";
            case 3:
                return "所有者";
            case 4:
                return "邀请";
            default:
                return "添加";
        }
    }
}
