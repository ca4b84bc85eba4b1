/*
 * Shows one of two paged lists in a single RecyclerView, picked by the "type" value in the
 * launching bundle: type 1 lists records fetched with getDiamondDtl, and type 4 lists orders
 * fetched with getMyOrders. readArguments reads the bundle, sets up the header views and then
 * builds the matching adapter, which requests page 1 and registers a load-more listener. Each
 * request asks for 20 rows; page 1 replaces the rows, while later pages append rows or end
 * load-more. currentPage and totalPages are shared by both flows, but only one flow is set up per
 * instance.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.adapter.OfferRecordAdapter;
import com.obrodex.fuhaozhuawawaji.me.adapter.OrderRecordAdapter;
import com.obrodex.fuhaozhuawawaji.me.bean.DiamondDtlPageBean;
import com.obrodex.fuhaozhuawawaji.me.bean.MyOrderBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivity;

import util.ButtonUtil;
import util.RecyclerDivider;
import util.ToastUtils;

public final class MineOfferActivity extends BaseActivity {
   /**
    * Maps a view id to the view found for it, filled lazily by findCachedView.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private OfferRecordAdapter offerAdapter;
   private OrderRecordAdapter orderAdapter;
   private Integer type;
   private Integer state;
   /**
    * Last page requested or loaded, starting at 1; load-more advances it and a failed later page
    * steps it back.
    */
   private int currentPage;
   /**
    * Set from each successful response; it is 0 until then.
    */
   private int totalPages;

   public MineOfferActivity() {
      // These defaults are overwritten by readArguments, where Bundle.getInt yields 0 for a
      // missing key.
      this.state = this.type = 1;
      this.currentPage = 1;
   }

   @Override
   public void initLayout() {
      this.setContentLayout(R.layout.activity_mine_offers);
   }

   @Override
   public void readArguments() {
      super.readArguments();
      Bundle extras = this.getBundle();
      // A missing "type" key reads as 0, which matches neither list.
      this.type = extras.getInt("type");
      extras = this.getBundle();
      this.state = extras.getInt("state");
      this.setupViews();
      // Runs after setupViews, so the header is configured before the first request is sent.
      this.setupByType();
   }

   private final void setupViews() {
      ((TextView)this.findCachedView(R.id.mine_tv_loginout)).setText("");
      ((TextView)this.findCachedView(R.id.iv_mine_back)).setOnClickListener(view -> onBackClick(this, view));
   }

   // type 1 shows the offer records, type 4 the orders
   private final void setupByType() {
      ((RecyclerView)this.findCachedView(R.id.order_list)).setLayoutManager(new LinearLayoutManager(this));
      // Any type other than 1 or 4 leaves the list with a layout manager but no adapter and no
      // request.
      Integer currentType = this.type;
      if (currentType != null && currentType == 1) {
         this.initOfferList();
      } else {
         if (currentType != null && currentType == 4) {
            this.initOrderList();
         }

      }
   }

   private final void initOfferList() {
      ((TextView)this.findCachedView(R.id.tv_mine_title)).setText(this.getResources().getString(R.string.offer_record));
      ((RecyclerView)this.findCachedView(R.id.order_list)).addItemDecoration(new RecyclerDivider(this, RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 0));
      this.offerAdapter = new OfferRecordAdapter();
      ((RecyclerView)this.findCachedView(R.id.order_list)).setAdapter(this.offerAdapter);
      OfferRecordAdapter adapter = this.offerAdapter;
      if (adapter != null) {
         adapter.bindToRecyclerView((RecyclerView)this.findCachedView(R.id.order_list));
      }

      // Placeholder shown while the list has no rows, which is until the first page arrives.
      TextView loadingView = new TextView(this);
      // This placeholder text stays on screen if page 1 comes back empty.
      loadingView.setText("加载中");
      loadingView.setGravity(Gravity.CENTER);
      adapter = this.offerAdapter;
      if (adapter != null) {
         adapter.setEmptyView(loadingView);
      }

      // enqueue is asynchronous, so the load-more listener below is registered before this page-1
      // response can be handled.
      this.loadOffers(1);
      adapter = this.offerAdapter;
      adapter.setOnLoadMoreListener(() -> onOfferLoadMore(this), (RecyclerView)this.findCachedView(R.id.order_list));
      adapter = this.offerAdapter;
      adapter.disableLoadMoreIfNotFullPage();
   }

   private final void initOrderList() {
      ((TextView)this.findCachedView(R.id.tv_mine_title)).setText(this.getResources().getString(R.string.my_order));
      this.orderAdapter = new OrderRecordAdapter();
      ((RecyclerView)this.findCachedView(R.id.order_list)).setLayoutManager(new LinearLayoutManager(this.getContext()));
      ((RecyclerView)this.findCachedView(R.id.order_list)).setAdapter(this.orderAdapter);
      OrderRecordAdapter adapter = this.orderAdapter;
      if (adapter != null) {
         adapter.bindToRecyclerView((RecyclerView)this.findCachedView(R.id.order_list));
      }

      // For orders, the empty view is an inflated layout with a button that leads back to the home
      // screen, not a loading text.
      View emptyView = LayoutInflater.from(this).inflate(R.layout.no_doll_layout, null);
      adapter = this.orderAdapter;
      if (adapter != null) {
         adapter.setEmptyView(emptyView);
      }

      ((TextView)emptyView.findViewById(R.id.to_home)).setOnClickListener(view -> onToHomeClick(this, view));
      this.loadOrders(1);
      adapter = this.orderAdapter;
      adapter.setOnLoadMoreListener(() -> onOrderLoadMore(this), (RecyclerView)this.findCachedView(R.id.order_list));
      adapter = this.orderAdapter;
      adapter.disableLoadMoreIfNotFullPage();
   }

   private final void loadOffers(int page) {
      // Fetches one page of 20 rows without cache and routes the result by page number. For
      // example, a page-1 reply clears the rows, adds the new ones and re-enables load-more; page
      // 3 with 5 rows appends them and calls loadMoreComplete; page 3 with no rows calls
      // loadMoreEnd.
      RetrofitService.INSTANCE.createAPINoCache().getDiamondDtl(page, 20).enqueue(new MyCallback<DiamondDtlPageBean, HttpResult<DiamondDtlPageBean>>() {
         @Override
         public void onSuccess(DiamondDtlPageBean result) {
            ArrayList<DiamondDtlPageBean.DiamondDtlBean> dataList = result.getVoList();
            // Every response overwrites totalPages, which onOfferLoadMore compares against
            // currentPage.
            MineOfferActivity.this.setTotalPages(result.getTotalPages());
            OfferRecordAdapter adapter;
            // Page 1 always replaces the list, so a repeated first load does not duplicate rows.
            if (page == 1) {
               adapter = MineOfferActivity.this.getOfferAdapter();
               if (adapter != null) {
                  List data = adapter.getData();
                  if (data != null) {
                     data.clear();
                  }
               }

               adapter = MineOfferActivity.this.getOfferAdapter();
               if (adapter != null) {
                  adapter.addData(dataList);
               }

               adapter = MineOfferActivity.this.getOfferAdapter();
               if (adapter != null) {
                  adapter.setEnableLoadMore(true);
               }
            } else if (dataList != null && dataList.size() > 0) {
               adapter = MineOfferActivity.this.getOfferAdapter();
               adapter.addData(dataList);
               adapter = MineOfferActivity.this.getOfferAdapter();
               adapter.loadMoreComplete();
            } else {
               // A null or empty later page ends load-more instead of appending nothing.
               adapter = MineOfferActivity.this.getOfferAdapter();
               adapter.loadMoreEnd();
            }

         }

         @Override
         public void onFailed(HttpResult.ErrorCtx errorCtx) {
            // The toast is skipped when there is no message, but the footer is still marked failed
            // below.
            if (errorCtx != null && errorCtx.getErrorMsg() != null) {
               ToastUtils.show(errorCtx.getErrorMsg());
            }

            // Marks the load-more footer as failed on any page, including page 1. A failed later
            // page steps currentPage back, so a retry asks for it again.
            if (page > 1) {
               MineOfferActivity.this.currentPage = page - 1;
            }
            OfferRecordAdapter adapter = MineOfferActivity.this.getOfferAdapter();
            adapter.loadMoreFail();
         }

         @Override
         public void onAutoLogin() {
         }
      });
   }

   private final void loadOrders(int page) {
      // Follows the same flow as loadOffers, with getMyOrders and the order adapter, and updates
      // the same currentPage and totalPages fields.
      RetrofitService.INSTANCE.createAPINoCache().getMyOrders(page, 20).enqueue(new MyCallback<MyOrderBean, HttpResult<MyOrderBean>>() {
         @Override
         public void onSuccess(MyOrderBean result) {
            ArrayList<MyOrderBean.OrderList> dataList = result.getVoList();
            MineOfferActivity.this.setTotalPages(result.getTotalPages());
            OrderRecordAdapter adapter;
            if (page == 1) {
               adapter = MineOfferActivity.this.getOrderAdapter();
               if (adapter != null) {
                  List data = adapter.getData();
                  if (data != null) {
                     data.clear();
                  }
               }

               adapter = MineOfferActivity.this.getOrderAdapter();
               if (adapter != null) {
                  adapter.addData(dataList);
               }

               adapter = MineOfferActivity.this.getOrderAdapter();
               if (adapter != null) {
                  adapter.setEnableLoadMore(true);
               }
            } else if (dataList != null && dataList.size() > 0) {
               adapter = MineOfferActivity.this.getOrderAdapter();
               adapter.addData(dataList);
               adapter = MineOfferActivity.this.getOrderAdapter();
               adapter.loadMoreComplete();
            } else {
               adapter = MineOfferActivity.this.getOrderAdapter();
               adapter.loadMoreEnd();
            }

         }

         @Override
         public void onFailed(HttpResult.ErrorCtx errorCtx) {
            if (errorCtx != null && errorCtx.getErrorMsg() != null) {
               ToastUtils.show(errorCtx.getErrorMsg());
            }

            // Steps back only for later pages, so a retry of a failed page 4 requests page 4 again
            // after currentPage returns to 3.
            if (page > 1) {
               MineOfferActivity.this.currentPage = page - 1;
            }
            OrderRecordAdapter adapter = MineOfferActivity.this.getOrderAdapter();
            adapter.loadMoreFail();
         }

         @Override
         public void onAutoLogin() {
         }
      });
   }

   /**
    * Returns the cached view for an id, or looks it up with findViewById and caches it. A null
    * lookup is returned but not cached, so a later call for that id searches again.
    */
   public View findCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         View found = this.findViewById(id);
         if (found == null) {
            return null;
         }

         view = found;
         cache.put(id, found);
      }

      return view;
   }

   public final OfferRecordAdapter getOfferAdapter() {
      return this.offerAdapter;
   }

   public final OrderRecordAdapter getOrderAdapter() {
      return this.orderAdapter;
   }

   /**
    * Called from the response callbacks; the value is read by both load-more handlers.
    */
   public final void setTotalPages(int totalPages) {
      this.totalPages = totalPages;
   }

   private static final void onBackClick(MineOfferActivity activity, View view) {
      // Blocks repeated taps on the back view before the activity closes.
      ButtonUtil.preventDoubleClick((TextView)activity.findCachedView(R.id.iv_mine_back));
      activity.finish();
   }

   /**
    * currentPage is advanced before the request is sent, and stepped back if it fails. With
    * totalPages 3 and currentPage 1, two load-more events fetch pages 2 and 3, and the third calls
    * loadMoreEnd without a request.
    * totalPages stays 0 until a response sets it, so load-more ends at once before that.
    */
   private static final void onOfferLoadMore(MineOfferActivity activity) {
      int page = activity.currentPage;
      if (page < activity.totalPages) {
         ++page;
         activity.currentPage = page;
         activity.loadOffers(page);
      } else {
         OfferRecordAdapter adapter = activity.offerAdapter;
         adapter.loadMoreEnd();
      }

   }

   private static final void onToHomeClick(MineOfferActivity activity, View view) {
      // Closes this screen and then opens MainActivity through the base class helper.
      activity.finish();
      activity.openActivity(activity, MainActivity.class);
   }

   /**
    * Uses the same paging rule as onOfferLoadMore, but for orders: with totalPages 2 and
    * currentPage 1, the first event loads page 2 and the next calls loadMoreEnd.
    */
   private static final void onOrderLoadMore(MineOfferActivity activity) {
      int page = activity.currentPage;
      if (page < activity.totalPages) {
         ++page;
         activity.currentPage = page;
         activity.loadOrders(page);
      } else {
         OrderRecordAdapter adapter = activity.orderAdapter;
         adapter.loadMoreEnd();
      }

   }
}
