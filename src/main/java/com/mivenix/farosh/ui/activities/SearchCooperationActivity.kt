/*
 * Lets the user look up collaborators for one record by mobile number and change their access.
 * onCreate reads the record ID from the intent, asks for the first page of the recent list and
 * subscribes to each view-model output. Recent results and search results both write into one
 * shared list that the adapter displays, and typing switches between the two modes. Tapping a row
 * opens a bottom dialog whose actions send a change, add, invite or delete request chosen by the
 * row's roleId. A bus event is posted when the screen is destroyed.
 */
package com.mivenix.farosh.ui.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.ButterKnife

import com.michaelflisar.rxbus2.RxBus
import com.mivenix.farosh.R
import com.mivenix.farosh.libs.BaseActivity
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel
import com.mivenix.farosh.libs.rx.rxbus.ChangeCooperationLimitEvent
import com.mivenix.farosh.libs.rx.transformers.Transformers
import com.mivenix.farosh.libs.utils.StringUtils
import com.mivenix.farosh.models.ChangeLimitParams
import com.mivenix.farosh.models.Cooperation
import com.mivenix.farosh.models.InviteCooperation
import com.mivenix.farosh.ui.adapters.CooperationAdapter
import com.mivenix.farosh.ui.viewholders.CooperationHolder
import com.mivenix.farosh.viewmodels.SearchCooperationViewModel

import kotlinx.android.synthetic.main.activity_search_cooperation.*

@RequiresActivityViewModel(SearchCooperationViewModel.ViewModel::class)
class SearchCooperationActivity:BaseActivity<SearchCooperationViewModel.ViewModel>() {
    // Built on first use and reused after that; only its click listeners and the remove row's
    // visibility are reset on each showing.
    private var limitDialog:Dialog? = null
    private var mAdapter: CooperationAdapter? = null
    // Page number sent with recent-list requests; it is set back to 1 whenever the recent list is
    // reloaded.
    private var page = 1
    private val size = 10
    private var recordId = 0L
    // The one list the adapter is given, so results must change this instance and then notify the
    // adapter; it is never replaced.
    private val cooperationList = ArrayList<Cooperation>()

    companion object {
        // Sets the target class on the caller's own intent, so extras already on it, such as the
        // record ID, reach onCreate.
        fun startActivity(context: Context, intent: Intent) {
            intent.setClass(context, SearchCooperationActivity::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_cooperation)
        ButterKnife.bind(this)

        setUpView()

        // If the extra is missing, recordId stays 0 and that value is sent with every request.
        recordId = intent.getLongExtra("com.mivenix.farosh.intent_record_id", 0)

        viewModel.inputs.recentCooperation(CooperationParams.create(recordId, page, size,""))

        viewModel.outputs.recentCooperationList()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe { showRecentCooperation(it) }

        viewModel.outputs.searchCooperationList()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe {
                    showSearchCooperation(it)
                }

        viewModel.outputs.changeLimitResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe {
                    Toast.makeText(this, "权限修改成功", Toast.LENGTH_SHORT).show()
                    mAdapter?.notifyDataSetChanged()
                }

        viewModel.outputs.addCooperationResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe {
                    Toast.makeText(this, "已添加为协作人", Toast.LENGTH_SHORT).show()
                    mAdapter?.notifyDataSetChanged()
                }

        // Setting roleId to 0 moves the row out of roles 1–3, so the remove option is hidden the
        // next time its dialog opens.
        viewModel.outputs.deleteLimitResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe { cooperation ->
                    cooperation.roleId = 0
                    mAdapter?.notifyDataSetChanged()
                    Toast.makeText(this, "移除成功", Toast.LENGTH_SHORT).show()
                }

        // An invitation leaves the list unchanged; only a toast is shown.
        viewModel.outputs.inviteCooperationResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe {
                    Toast.makeText(this, "您的邀请发送成功，对方注册后即可加入协作", Toast.LENGTH_SHORT).show()
                }
    }

    private fun setUpView() {
        findViewById<TextView>(R.id.action).setOnClickListener {
            finish()
        }

        val searchBox = findViewById<EditText>(R.id.search_box)
        // Brings up the phone keypad because search only runs on mobile numbers.
        searchBox.inputType = InputType.TYPE_CLASS_PHONE

        val dividerItemDecoration = DividerItemDecoration(applicationContext, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        val llm = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = llm

        val clickListener = object : CooperationHolder.OnItemClickListener {
            override fun changeLimit(cooperation: Cooperation?) {
                showLimitDialog(cooperation)
            }
        }
        mAdapter = CooperationAdapter(clickListener)
        mAdapter?.setData(cooperationList)
        // Both recent and search results are shown without a load-more footer.
        mAdapter?.setHasMore(false)
        recyclerView.adapter = mAdapter

        findViewById<EditText>(R.id.search_box).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every keystroke and reads the whole box rather than the changed span.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                recyclerView.visibility = View.VISIBLE
                val keyword = findViewById<EditText>(R.id.search_box).text.toString()
                // The search only starts once the text is exactly 11 characters long and passes
                // StringUtils.isMobile; the recent block is hidden while results are shown.
                if (keyword.length == 11 && StringUtils.isMobile(keyword)) {
                    layout_recent_search.visibility = View.GONE
                    viewModel.inputs.searchCooperation(recordId, findViewById<EditText>(R.id.search_box).text.toString())
                } else {
                    // The recent list is reloaded only when leaving search mode, so further
                    // keystrokes on a short number send no requests.
                    if (layout_recent_search.visibility==View.GONE) {
                        layout_recent_search.visibility= View.VISIBLE
                        page = 1
                        viewModel.inputs.recentCooperation(CooperationParams.create(recordId, page, size, ""))
                    }
                }
            }
        })
    }

    private fun showLimitDialog(cooperation: Cooperation?) {
        // A null row does nothing and never builds the dialog.
        if (cooperation == null) return

        if (limitDialog == null) {
            limitDialog = Dialog(this, R.style.BottomDialogStyle)
            val view = View.inflate(this, R.layout.cooperation_dialog_view, null)
            limitDialog?.setContentView(view)
            limitDialog?.setCanceledOnTouchOutside(true)
            val window = limitDialog?.window
            val lp = window?.attributes
            val display = windowManager.defaultDisplay
            val point = Point()
            display?.getSize(point)
            // Makes the dialog span the full display width and anchors it to the bottom of the
            // screen.
            lp?.width = point.x
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.gravity = Gravity.BOTTOM
            window?.attributes = lp
            view.findViewById<View>(R.id.cancelText).setOnClickListener {
                limitDialog?.dismiss()
            }
        }

        // Only roles 1, 2 and 3 offer removal, so a synthetic roleId 4 row or a removed roleId 0
        // row cannot be deleted.
        if (cooperation.roleId == 1 || cooperation.roleId == 2 || cooperation.roleId == 3) {
            limitDialog?.findViewById<View>(R.id.layout_remove)?.visibility = View.VISIBLE
        } else {
            limitDialog?.findViewById<View>(R.id.layout_remove)?.visibility = View.GONE
        }

        // The listeners are reassigned on every call so that they capture the row just tapped and
        // not the one from an earlier showing.
        limitDialog?.findViewById<View>(R.id.layout_allow_visit)?.setOnClickListener {
            limitDialog?.dismiss()
            changeLimit(cooperation, CooperationActivity.ChangeLimitType.CAN_VISIT.limit)
        }
        limitDialog?.findViewById<View>(R.id.layout_allow_edit)?.setOnClickListener {
            limitDialog?.dismiss()
            changeLimit(cooperation, CooperationActivity.ChangeLimitType.CAN_EDIT.limit)
        }
        limitDialog?.findViewById<View>(R.id.layout_remove)?.setOnClickListener {
            viewModel.inputs.deleteCooperation(recordId, cooperation)
            limitDialog?.dismiss()
        }
        limitDialog?.show()
    }

    private fun changeLimit(cooperation: Cooperation, limit: Int) {
        // The params carry the chosen access level as the role, not the row's current roleId.
        val params = ChangeLimitParams(recordId, cooperation.userId, limit)
        // Roles 1 or 2 get a change, role 4 an invitation, and any other role, such as 0 after
        // removal, gets an add with the same params.
        if (cooperation.roleId == 1 || cooperation.roleId == 2)
            viewModel.inputs.changeLimit(cooperation, params)
        else
            // roleId 4 marks an unregistered user entered by mobile number, who gets an invitation
            if (cooperation.roleId == 4) {
                // The invitation uses the number still in the search box, which is the number the
                // synthetic row was built from.
                viewModel.inputs.inviteCooperation(recordId, InviteCooperation.create(findViewById<EditText>(R.id.search_box).text.toString(), limit))
            } else {
                viewModel.inputs.addCooperation(cooperation, params)
            }
    }

    // A null response or an empty later page leaves the current list untouched, so earlier rows
    // are kept; an empty first page clears the list.
    private fun showRecentCooperation(list:List<Cooperation>?) {
        if(list==null || list.isEmpty()) {
            if(list!=null && page==1) {
                cooperationList.clear()
                mAdapter?.notifyDataSetChanged()
            }
            return
        }
        // Page 1 replaces the list; a later page is appended and the page counter advances.
        if(page==1) {
            cooperationList.clear()
            cooperationList.addAll(list)
        }else {
            cooperationList.addAll(list)
            page += 1
        }
        mAdapter?.notifyDataSetChanged()
    }

    // A null response is ignored, and otherwise the list is replaced. An empty result becomes one
    // placeholder row holding the typed number with roleId 4, so tapping it goes down the
    // invitation path in changeLimit.
    private fun showSearchCooperation(list:List<Cooperation>?) {
        if(list==null) return
        cooperationList.clear()
        if(list.isEmpty()){
            val cooperation = Cooperation()
            cooperation.mobile = findViewById<EditText>(R.id.search_box)!!.text.toString()
            cooperation.roleId = 4
            cooperation.nickName ="未注册用户"
            cooperationList.add(cooperation)
        }else {
            cooperationList.addAll(list)
        }
        mAdapter?.notifyDataSetChanged()
    }

    // Posts ChangeCooperationLimitEvent on every exit, whether or not any access was changed.
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().send(ChangeCooperationLimitEvent())
    }

    // The private constructor means instances can only come from create.
    class CooperationParams private constructor(val recordId: Long, val page: Int, val size: Int, val key:String) {

        companion object {
            fun create(recordId: Long, page: Int, size: Int, key:String): CooperationParams {
                return CooperationParams(recordId, page, size, key)
            }
        }
    }
}
