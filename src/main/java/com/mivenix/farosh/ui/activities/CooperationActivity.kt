/*
 * Shows the people who share a record, loaded page by page through the view model, and lets a
 * manager change each person's access or remove them, while anyone else can only leave the record.
 * `setUpView` must run first: it reads `recordId` and the role from the intent and wires the list,
 * refresh, load-more and dialogs. Each request sends the same `recordId`, `page`, `size` and
 * `mobile` key through `paramsFromActivity`. Results come back on view-model outputs that fill the
 * shared `cooperationList`, which the adapter draws. `page` is reset to 1 by the user output,
 * pull-to-refresh, a change event or a delete, and is advanced only in `showCooperation`.
 */
package com.mivenix.farosh.ui.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import com.michaelflisar.rxbus2.RxBus
import com.michaelflisar.rxbus2.RxBusBuilder
import com.michaelflisar.rxbus2.rx.RxBusMode
import com.mivenix.farosh.R
import com.mivenix.farosh.libs.BaseActivity
import com.mivenix.farosh.libs.RedPlum
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel
import com.mivenix.farosh.libs.rx.rxbus.ChangeCooperationLimitEvent
import com.mivenix.farosh.libs.rx.rxbus.ExitCooperationSuccessEvent
import com.mivenix.farosh.libs.rx.transformers.Transformers
import com.mivenix.farosh.models.Cooperation
import com.mivenix.farosh.models.CooperationMessage
import com.mivenix.farosh.models.RecordDetail
import com.mivenix.farosh.ui.adapters.CooperationAdapter
import com.mivenix.farosh.ui.viewholders.CooperationHolder
import com.mivenix.farosh.ui.views.ConfirmDialog
import com.mivenix.farosh.viewmodels.CooperationViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_cooperation.*

@RequiresActivityViewModel(CooperationViewModel.ViewModel::class)
class CooperationActivity : BaseActivity<CooperationViewModel.ViewModel>() {

    // Created in `setUpView`; the `!!` uses further down rely on `setUpView` having run first.
    private var mAdapter: CooperationAdapter? = null

    private var recordDetail: RecordDetail? = null
    // Stays 0 when the intent carries no `RecordDetail`, and is sent with every request made here.
    var recordId: Long = 0
    // The next page to ask for. With a total of 25: page 1 loads 10 and page becomes 2, page 2
    // brings 20 and page becomes 3, page 3 brings 25, which equals the total, so loading stops
    // with page left at 3.
    var page: Int = 1

    // Built once on first use; its click listeners are bound again on every show so they act on
    // the entry just tapped.
    private var limitDialog: Dialog? = null

    // Page size sent with each request.
    val size = 10
    // True only when the record's `roleId` equals `MANAGE_ROLE`; false if there is no
    // `RecordDetail`.
    private var isManage = false

    // The loaded entries: replaced on page 1, appended to on later pages, and shrunk by a delete.
    private val cooperationList = ArrayList<Cooperation>()

    // Filled from the user output and sent as `key` with every request.
    var mobile = ""

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cooperation)

        ButterKnife.bind(this)

        setUpView()

        // The first page is only requested here, once the user's mobile is known.
        viewModel.outputs.user()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe { it ->
                page = 1
                mobile = it.extension.mobile
                viewModel.inputs.paramsFromActivity(CooperationParams.create(recordId, page, size = size, key = mobile))
            }

        viewModel.outputs.cooperationList()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe {
                showCooperation(it)
            }

        // The emitted value is not used: the count is recomputed from the local list and the rows
        // are redrawn.
        viewModel.outputs.changeLimitResult()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe {
                setCatchText(cooperationList.size)
                mAdapter?.notifyDataSetChanged()
            }

        // Emits the removed `Cooperation`.
        viewModel.outputs.deleteLimitResult()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe {
                deleteCooperation(it)
            }

        viewModel.outputs.exitCooperationResult()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe {
                // The screen finishes before the event is posted and the toast is shown.
                finish()

                RxBus.get().send(ExitCooperationSuccessEvent())

                Toast.makeText(this, getString(R.string.exit_cooperation_success), Toast.LENGTH_SHORT).show()
            }

        // A limit-change event reloads from page 1. The builder ties the subscription to this
        // activity, queues events through the activity and delivers them on the main thread.
        RxBusBuilder
            .create(ChangeCooperationLimitEvent::class.java)
            .withBound(this)
            .withQueuing(this)
            .withMode(RxBusMode.Main)
            .subscribe {
                page = 1
                viewModel.inputs.paramsFromActivity(CooperationParams.create(recordId, page, size = size, key = mobile))
            }
    }

    private fun setUpView() {
        recordDetail = intent.getParcelableExtra<RecordDetail>("com.mivenix.farosh.intent_record_detail")

        recordDetail?.let { recordId = it.id }
        // Must be set before `checkLimit` and the adapter read it.
        isManage = recordDetail?.roleId == RecordDetail.MANAGE_ROLE

        checkLimit()

        searchLayout.setOnClickListener {
            val intent = Intent()
            intent.putExtra("com.mivenix.farosh.intent_record_id", recordId)
            SearchCooperationActivity.startActivity(this, intent)

            // Records the search tap for this record.
            getPlum()?.trackCooperateWhoSearch(recordId)
        }

        exitCooperationText.setOnClickListener {
            showExitCooperationDialog()
        }

        val dividerItemDecoration = DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL)
        recycler_view.addItemDecoration(dividerItemDecoration)
        recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)

        val listener = object : CooperationHolder.OnItemClickListener {
            override fun changeLimit(cooperation: Cooperation) {
                showLimitDialog(cooperation)
            }
        }

        mAdapter = CooperationAdapter(listener)
        // Set before data is given, so rows are first drawn with the right role.
        mAdapter!!.isManage = isManage
        // No footer before the first page: the first page is asked for once the user is known.
        mAdapter!!.setHasMore(false)
        mAdapter!!.setData(cooperationList)

        recycler_view.adapter = mAdapter

        // Pull-to-refresh starts again from page 1.
        swipe_refresh_layout.setOnRefreshListener {
            page = 1
            viewModel.inputs.paramsFromActivity(CooperationParams.create(recordId, page, size = size, key = mobile))
            // Stop the refresh indicator after 3 seconds regardless of the result
            Observable.just("").delay(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                swipe_refresh_layout.isRefreshing = false
            })
        }

        // Asks for the current `page`, which `showCooperation` has already moved past the last
        // loaded page.
        mAdapter!!.setOnLoadMoreListener {
            viewModel.inputs.paramsFromActivity(CooperationParams.create(recordId, page, size = size, key = mobile))
        }

        title_text_view.text = "协作管理"

    }

    // Managers see the add and search controls but not exit; everyone else sees only exit.
    private fun checkLimit() {
        if (isManage) {
            exitCooperationText.visibility = View.GONE
            addCooperationText.visibility = View.VISIBLE
            searchLayout.visibility = View.VISIBLE
        } else {
            exitCooperationText.visibility = View.VISIBLE
            addCooperationText.visibility = View.GONE
            searchLayout.visibility = View.GONE
        }
    }

    private fun deleteCooperation(cooperation: Cooperation) {
        Toast.makeText(this, "移除成功", Toast.LENGTH_SHORT).show()
        // The entry is removed from the local list at once; while more pages remain (the footer
        // row is shown) the list is reloaded from page 1 so later pages line up with the server.
        cooperationList.remove(cooperation)
        setCatchText(cooperationList.size)
        mAdapter?.notifyDataSetChanged()
        // A count above the list size means a footer row is shown, so more pages remain.
        if (mAdapter!!.itemCount > cooperationList.size) {
            page = 1
            viewModel.inputs.paramsFromActivity(CooperationParams.create(recordId, page, size = size, key = mobile))
        }
    }

    // Confirming only sends the request; leaving happens when `exitCooperationResult` emits.
    private fun showExitCooperationDialog() {
        val dialog = ConfirmDialog(this, getString(R.string.exit_cooperation_hint), View.OnClickListener {
            viewModel.inputs.exitCooperation(recordId)
        })
        dialog.show()
    }

    // Shows the per-person options: allow visit, allow edit, remove or cancel.
    private fun showLimitDialog(cooperation: Cooperation?) {
        if (cooperation == null) {
            return
        }
        if (limitDialog == null) {
            limitDialog = Dialog(this, R.style.BottomDialogStyle)
            val view: View = View.inflate(this, R.layout.cooperation_dialog_view, null)
            limitDialog!!.setContentView(view)
            limitDialog!!.setCanceledOnTouchOutside(true)
            val dialogWindow: Window = limitDialog!!.window!!
            val lp: WindowManager.LayoutParams = dialogWindow.attributes
            val display = windowManager.defaultDisplay
            // This local `size` shadows the page-size field inside this block.
            val size = Point()
            display.getSize(size)
            // The dialog spans the full screen width and sits at the bottom.
            lp.width = size.x
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT

            lp.gravity = Gravity.BOTTOM
            dialogWindow.attributes = lp
        }

        limitDialog!!.findViewById<View>(R.id.layout_allow_visit).setOnClickListener {
            limitDialog!!.dismiss()
            // Sends `CAN_VISIT`'s limit (1) as the new `roleId`.
            changeLimit(cooperation, ChangeLimitType.CAN_VISIT.limit)
        }
        limitDialog!!.findViewById<View>(R.id.layout_allow_edit).setOnClickListener {
            limitDialog!!.dismiss()
            changeLimit(cooperation, ChangeLimitType.CAN_EDIT.limit)
        }

        limitDialog!!.findViewById<View>(R.id.layout_remove).setOnClickListener {
            limitDialog!!.dismiss()
            // Removal from the list waits for `deleteLimitResult`, not this tap.
            viewModel.inputs.deleteCooperation(recordId, cooperation)
        }

        limitDialog!!.findViewById<View>(R.id.cancelText).setOnClickListener {
            limitDialog!!.dismiss()
        }

        limitDialog!!.show()
    }

    // Builds the request for one person's new role in this record.
    private fun changeLimit(cooperation: Cooperation, roleId: Int) {
        val changeLimitParams = ChangeLimitParams(recordId, userId = cooperation.userId, roleId = roleId)

        viewModel.inputs.changeLimit(cooperation, changeLimitParams)
    }

    private fun showCooperation(cooperationMessage: CooperationMessage?) {
        // A null message or an empty list stops load-more; on page 1 it also hides the list and
        // the count shows 0. The refresh indicator is not cleared here, so only the 3 second
        // timer stops it.
        if (cooperationMessage == null || cooperationMessage.list.isNullOrEmpty()) {
            mAdapter!!.setHasMore(false)
            if (page == 1) {
                recycler_view.visibility = View.GONE
                setCatchText(0)
            }
            mAdapter!!.notifyDataSetChanged()
            return
        }
        cooperationMessage.let {
            // The count shows the server's total, not how many rows are loaded.
            setCatchText(it.total)

            empty_layout.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE

            if (page == 1) {
                cooperationList.clear()
                cooperationList.addAll(it.list)

                if (cooperationList.size == 1) {
                    empty_layout.visibility = View.VISIBLE
                } else {
                    empty_layout.visibility = View.GONE
                }

            } else {
                cooperationList.addAll(it.list)
            }
            // On a non-empty result the refresh indicator stops here, before the 3 second timer.
            swipe_refresh_layout.isRefreshing = false

            // More pages remain only while the loaded count differs from the total; only then is
            // `page` advanced.
            if (cooperationList.size == it.total) {
                mAdapter!!.setHasMore(false)
            } else {
                mAdapter!!.setHasMore(true)
                page ++
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    // Builds the header text and colours the count. The count is turned into a regex and its first
    // match is coloured; the text before the count has no digits, so for 12 the match is the "12"
    // of the count.
    private fun setCatchText(size: Int) {
        val text = "记录协作人(共" + size + "人)"
        val s = SpannableString(text)

        val p = Pattern.compile(size.toString())
        val m = p.matcher(s)
        if (m.find()) {
            val start = m.start()
            val end = m.end()

            s.setSpan(ForegroundColorSpan(resources.getColor(R.color.primary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        personCountText.text = s
    }

    private var plum: RedPlum? = null

    // Fetched lazily from the environment and kept for later calls.
    fun getPlum(): RedPlum? {
        if (plum == null) {
            plum = environment().redPlum()
        }
        return plum
    }

    companion object {
        /**
         * Sets the target class on the caller's intent, so the caller must already have put in the
         * record-detail extra.
         */
        fun startActivity(context: Context, intent: Intent) {
            intent.setClass(context, CooperationActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Built only through `create`; carries the fields of one list request.
    class CooperationParams private constructor(val recordId: Long, val page: Int, val size: Int, val key: String) {
        companion object {
            fun create(recordId: Long, page: Int, size: Int, key: String): CooperationParams {
                return CooperationParams(recordId, page, size = size, key = key)
            }
        }
    }

    // Carries the record, the person's user id and the new role for one change request.
    class ChangeLimitParams(var recordId: Long, val userId: Long, val roleId: Int) {
        companion object {
            fun create(recordId: Long, userId: Long, roleId: Int): ChangeLimitParams {
                return ChangeLimitParams(recordId, userId, roleId)
            }
        }
    }

    // The `limit` value is sent as `roleId`; the dialog uses `CAN_VISIT` (1) and `CAN_EDIT` (2).
    enum class ChangeLimitType(val limit: Int) {
        CAN_VISIT(1),
        CAN_EDIT(2),
        ADD(3)
    }
}
