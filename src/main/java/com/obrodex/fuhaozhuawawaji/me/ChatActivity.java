/*
 * Shows the logged-in user's customer-service chat history as a paged list and lets the user send
 * new messages. onInit loads the session user and then runs bindClickListeners and
 * setupRecyclerView, which calls initContent to build the adapter, request page 1 and register
 * load-more. Each load-more moves currentPage forward while it is below totalPages and calls
 * loadChatPage, which replaces the list for page 1 and appends for later pages. A sent message is
 * inserted locally at the top instead of being reloaded. View lookups go through a per-activity
 * cache.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.common.CommonApi;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.adapter.ChatAdapter;
import com.obrodex.fuhaozhuawawaji.me.bean.ChatDtlPageBean;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import base.BaseActivity;
import kotlin.text.StringsKt;
import util.ButtonUtil;
import util.DateUtils;
import util.ToastUtils;
import utils.UserSession;

public final class ChatActivity extends BaseActivity {

    /**
     * Set in onInit; sendMessage and loadChatPage both do nothing when it is null or has no user
     * id.
     */
    private PersonalBean currentUser;
    /**
     * Taken from the last successful page response; it stays 0 until then, so loadMore before that
     * ends load-more at once.
     */
    private int totalPages;
    private ChatAdapter adapter;
    /**
     * Filled by findViewCached; ids whose lookup returns null are not stored and are searched
     * again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private Integer initialPage = 1;
    /**
     * Starts at 1 because initContent requests page 1 directly, so the first loadMore asks for
     * page 2.
     */
    private int currentPage = 1;

    /**
     * Clears the text of the logout view, then wires the back, add and send buttons.
     */
    private void bindClickListeners() {
        ((TextView) findViewCached(R.id.mine_tv_loginout)).setText("");

        ((TextView) findViewCached(R.id.iv_mine_back)).setOnClickListener(v -> onBackClick());
        ((TextView) findViewCached(R.id.btn_tianjiaguanwei)).setOnClickListener(v -> onAddWechatClick());
        ((TextView) findViewCached(R.id.btn_fasong)).setOnClickListener(v -> sendMessage());
    }

    private void setupRecyclerView() {
        ((RecyclerView) findViewCached(R.id.order_list)).setLayoutManager(new LinearLayoutManager(this));
        initContent();
    }

    /**
     * Nothing is sent if there is no user id or the text is empty; text of spaces only is still
     * sent.
     */
    private void sendMessage() {
        String chatStr = ((EditText) findViewCached(R.id.edt_login_name)).getText().toString();
        // Declared final so the callback below can read it after the request finishes.
        final Integer userId = currentUser != null
                ? currentUser.getUserId()
                : null;
        if (userId != null && chatStr.length() > 0) {

            MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>> callback = new MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {
                @Override
                public void onSuccess(ChatDtlPageBean t) {
                    ToastUtils.show("发送成功，客服可能15分钟内回复");
                    // On success the sent message is shown from a row built here, stamped with the
                    // device's current time, with no reload from the server.
                    List<ChatDtlPageBean.ChatDtlBean> mockData = new ArrayList<>();
                    String sentTime = DateUtils.formatDateDT(System.currentTimeMillis());
                    mockData.add(
                            new ChatDtlPageBean.ChatDtlBean(
                                    88,
                                    sentTime,  // 确保这里传递的是格式化后的日期字符串
                                    "",
                                    userId.intValue(),
                                    2,
                                    chatStr
                            )
                    );
                    BaseQuickAdapter adapter = ChatActivity.this.getAdapter();
                    if (adapter != null) {
                        // The row goes in at index 0 and the list then scrolls to position 0, so
                        // the new message is in view.
                        adapter.addData(0, mockData);
                    }
                    ChatActivity.this.getAdapter().loadMoreComplete();

                    ((EditText) findViewCached(R.id.edt_login_name)).setText("");
                    ((RecyclerView) findViewCached(R.id.order_list)).scrollToPosition(0);

                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx error) {
                    ToastUtils.show("发送失败");

                }
            };
            // The same 2 is passed here and as the fifth value of the locally built row.
            RetrofitService.INSTANCE.createAPIPHP().insMysqlData(
                    userId.intValue(), 2, chatStr
            ).enqueue(callback);
        }
    }

    private void onBackClick() {
        // Marks the button against a repeat click before the activity closes.
        ButtonUtil.preventDoubleClick((TextView) findViewCached(R.id.iv_mine_back));
        finish();
    }

    private void onAddWechatClick() {
        // Opens AddWxActivity only for a logged-in session, always with extra "wechatid" set to 0.
        if (UserSession.INSTANCE.isLoggedIn()) {
            Intent intent = new Intent(this, AddWxActivity.class);
            intent.putExtra("wechatid", 0);
            startActivity(intent);
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
        }
    }

    /**
     * Requests one page of 20 rows. targetPage decides whether the result replaces or extends the
     * list, and the failure handler uses it.
     */
    private void loadChatPage(int targetPage) {
        Integer userId = currentUser != null
                ? currentUser.getUserId()
                : null;
        if (userId != null) {
            MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>> callback = new MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {
                @Override
                public void onSuccess(ChatDtlPageBean pageBean) {
                    if (pageBean != null && pageBean.getVoList() != null) {
                        pageBean.getTotalPages();
                        List<ChatDtlPageBean.ChatDtlBean> newRows = pageBean.getVoList();
                        totalPages = pageBean.getTotalPages();

                        // Page 1 clears the current rows before adding the new ones and turns
                        // load-more back on, so it works as a full refresh.
                        if (targetPage == 1) {
                            BaseQuickAdapter adapter = getAdapter();
                            if (adapter != null) {
                                List data = adapter.getData();
                                if (data != null) {
                                    data.clear();
                                }
                            }
                            adapter = getAdapter();
                            if (adapter != null) {
                                adapter.addData(newRows);
                            }
                            adapter = getAdapter();
                            if (adapter != null) {
                                adapter.setEnableLoadMore(true);
                            }
                        } else if (newRows != null && newRows.size() > 0) {
                            BaseQuickAdapter adapter = getAdapter();
                            adapter.addData(newRows);
                            getAdapter().loadMoreComplete();
                        } else {
                            BaseQuickAdapter adapter = getAdapter();
                            adapter.loadMoreEnd();
                        }
                    }
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx error) {
                    // The error text is shown only when there is one, but load-more is always
                    // marked failed. A failed later page is stepped back, so a retry asks for it
                    // again.
                    if (error != null && error.getErrorMsg() != null) {
                        ToastUtils.show(error.getErrorMsg());
                    }
                    // Example: loadMore raised currentPage from 2 to 3 and page 3 failed;
                    // currentPage goes back to 2, so the next loadMore asks for 3 again.
                    if (targetPage > 1) {
                        currentPage = targetPage - 1;
                    }
                    BaseQuickAdapter adapter = getAdapter();
                    adapter.loadMoreFail();
                }
            };
            // The page size is fixed at 20 here.
            RetrofitService.INSTANCE.createAPIPHP()
                    .getMysqlData(targetPage, 20, userId)
                    .enqueue(callback);
        }
    }

    @Override
    public void initLayout() {
        setContentLayout(R.layout.activity_chat);
    }

    /**
     * Sets the title and the notice. The notice includes the stored "wechat_official" value, or
     * "example_official" when none is stored.
     */
    private void initContent() {
        ((TextView) findViewCached(R.id.tv_mine_title)).setText("客服中心");

        String weChatGuanWei = ResetApplication.loadString("wechat_official", "example_official");
        ((TextView) findViewCached(R.id.shuoming)).setText(
                "上班时间8:30-02:30，客服平均回复时间10分钟，可添加官微" + weChatGuanWei + "联系更方便，如遇问题无法处理联系高级客服13000000000"
        );

        // A shorter notice replaces the first one when CommonApi.tabdot contains "588995" and the
        // stored flag read here is "0"; an unset flag also counts as "0".
        if (StringsKt.contains(
                CommonApi.tabdot,
                "588995",
                false)
                && Objects.equals(ResetApplication.loadString("vivo_open_yinliu", "0"), "0")) {
            ((TextView) findViewCached(R.id.shuoming)).setText(
                    "上班时间8:30-02:30，客服平均回复时间10分钟，如遇问题无法处理添加官微或高级客服13000000000"
            );
        }
        // The adapter must exist before loadChatPage runs, because its callbacks reach the list
        // through getAdapter.
        adapter = new ChatAdapter();
        ((RecyclerView) findViewCached(R.id.order_list)).setAdapter(adapter);
        BaseQuickAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.bindToRecyclerView((RecyclerView) findViewCached(R.id.order_list));
        }

        // The page 1 request is enqueued, so its callback runs later than the listener setup
        // below.
        loadChatPage(1);
        this.adapter.setOnLoadMoreListener(this::loadMore,
                (RecyclerView) findViewCached(R.id.order_list));
        // Runs while the list is still empty, before page 1 has arrived.
        this.adapter.disableLoadMoreIfNotFullPage();
    }

    /**
     * Called by the adapter when the list reaches its end. It moves to the next page only while
     * pages remain.
     */
    private void loadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            loadChatPage(currentPage);
        } else {
            BaseQuickAdapter adapter = this.adapter;
            adapter.loadMoreEnd();
        }
    }

    /**
     * Used by the request callbacks to reach the list adapter.
     */
    public final ChatAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onInit() {
        // With no session user, the login screen is opened and setup stops before super.onInit, so
        // no listeners or list are set up.
        currentUser = UserSession.INSTANCE.getLoginUser();
        if (currentUser == null) {
            ToastUtils.show("请先登录再进行操作");
            startActivity(new Intent(this, LoginListActiviy.class));
            return;
        }
        super.onInit();
        bindClickListeners();
        setupRecyclerView();
    }

    /**
     * Returns the cached view for the id, looking it up once with findViewById on the first
     * request; returns null if the layout has no such id.
     */
    public View findViewCached(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Replaces the page count that loadMore compares against.
     */
    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
