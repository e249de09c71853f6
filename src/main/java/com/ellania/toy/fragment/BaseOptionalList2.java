/*
 * Base fragment for a two-column toy grid with pull-to-refresh, load-more and an add-to-cart
 * button on each item; subclasses supply the layout, the data loading, item clicks and the cart
 * operations. initView looks up the views in the subclass layout and wires the grid, adapter and
 * refresh listeners, and initData starts the first load through onRefresh. Subclasses then fill
 * the adapter with updateToys or addToys and switch between showListView and showLoadFailed. An
 * item cart click checks login and stock, then guards with canAdd before calling
 * addCartWithAnimation. On success setAnim flies a ball to the title cart, and at the end of the
 * flight it refreshes the cart info and re-enables adding.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.LoadMoreGridView;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩具列表页面基类
 */
public abstract class BaseOptionalList2 extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, LoadMoreGridView.OnLoadMoreListener,
		ReusingActivity.onBackPressedCallback {
	/**
	 * Root view returned by inflateParent; every lookup in initView runs against it, so the
	 * subclass layout must contain all of those ids.
	 */
	protected View parent;
	protected LoadMoreGridView gridView;
	protected OptionalToyAdapter optionalToyAdapter;
	private View empty;
	protected long lastToyId;
	protected String name;
	protected SwipeRefreshLayout swipeLayout;
	private ImageView emptyImage;
    /**
     * userApi is created on demand by the out-of-stock item click if still null, and both APIs
     * have their pending requests cancelled in onDestroyView when they exist.
     */
    protected ToyApi toyApi;
    protected UserApi userApi;
	protected List<Toy> toys;
	/* 有无当前数据 */
	private RelativeLayout noToys;

	/* 标题的购物车 */

	protected TextView toysCountView;
	/**
	 * The title cart icon; its position in the window is the end point of the flying-ball
	 * animation in setAnim.
	 */
	protected ImageView shoppingCartView;
	private FrameLayout shopingCartLayout;

	/**
	 * Set to false when an add starts. It returns to true only in onAddCartFailed or in clearAnim
	 * after the success animation ends, so item cart clicks in between are ignored.
	 */
	protected boolean canAdd = true; // 防止重复点击加入购物车
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the lookups below, because they all search inside the view it returns.
		parent = inflateParent(inflater, container, savedInstanceState);
		toysCountView = (TextView) parent.findViewById(R.id.toys_count);
		shoppingCartView = (ImageView) parent.findViewById(R.id.shopping_cart);
		empty = parent.findViewById(R.id.empty);
		emptyImage = (ImageView) parent.findViewById(R.id.empty_image);
		gridView = (LoadMoreGridView) parent.findViewById(R.id.gridView);
		shopingCartLayout = (FrameLayout) parent
				.findViewById(R.id.shopping_cart_layout);
		// 当没有数据时显示的提示图片
		noToys = (RelativeLayout) parent.findViewById(R.id.no_toys);
		// 初始化点击监听事件
		gridView.setOnItemClickListener(this);
		// Turns on the grid's load-more behaviour so that it reports to onLoadMore, which is
		// registered on the next line.
		gridView.setCanLoadMore(true);
		gridView.setOnLoadListener(this);
		// The adapter starts with no list, so the grid shows zero items until updateToys or
		// addToys is called.
		optionalToyAdapter = new OptionalToyAdapter();
		gridView.setAdapter(optionalToyAdapter);
		// 初始化下拉刷新事件
		swipeLayout = (SwipeRefreshLayout) parent
				.findViewById(R.id.refreshLayout);
		swipeLayout.setColorSchemeResources(R.color.font_orange);
		swipeLayout.setOnRefreshListener(this);
		// 初始点击事件
		ViewUtil.setChildOnClickListener(parent, new int[] {
				R.id.empty_image, R.id.shopping_cart }, this);
		// 添加购物车点击事件
		initShoppingCart();
		return parent;
	}

	/**
	 * The first load takes the same path as a pull-to-refresh.
	 */
	protected void initData() {
		// 请求网络数据
		onRefresh();
	}

	protected abstract View inflateParent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position,
			long id);

	@Override
	public abstract void onLoadMore();

	@Override
	public abstract void onRefresh();

	/**
	 * A tap on the empty image retries the refresh. A tap on the title cart opens the cart for a
	 * logged-in user and otherwise starts the login fragment for a result. Any other id is passed
	 * to BaseFragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_image:
			onRefresh();
			break;
		case R.id.shopping_cart:

			/* 点击标题购物车 */
			if (UserUtil.getLoginStatus()) {
				openShoppingCart();
			} else {
				startActivityForResult(ReusingActivityHelper.builder(this)
						.setFragment(Login.class,null).build(),
						1900);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The grid and bottom cart are hidden and the no-toys view is shown in both cases. Only a
	 * failed refresh also shows the empty view with the no-wifi image, whose tap calls onRefresh
	 * again; a failed load-more leaves the empty view as it was.
	 */
	protected void showLoadFailed(boolean isLoadingMore) {
		// 隐藏数据列表
		ViewUtil.goneView(gridView, false);
		ViewUtil.showView(noToys, false);
		// 隐藏底部的购物车
		ViewUtil.goneView(shopingCartLayout, false);
		if (!isLoadingMore) {
			/* 作为刷新失败显示提示图 */
			ViewUtil.showView(empty, false);
			emptyImage.setImageResource(R.mipmap.without_wifi);
		}
	}

	/**
	 * Reverses showLoadFailed: shows the grid and bottom cart and hides both the empty and no-toys
	 * views.
	 */
	protected void showListView() {
		// 显示数据列表
		ViewUtil.showView(gridView, false);
		// 显示底部的购物车
		ViewUtil.showView(shopingCartLayout, false);
		ViewUtil.goneView(empty, false);
		ViewUtil.goneView(noToys, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setToolbar(ResUtil.getString(R.string.optional_suite),
				R.drawable.back, R.mipmap.search, 0, 0);
	}

	/**
	 * Finishes the host and returns true, reporting the back press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		this.finish();
		return true;
	}

	/**
	 * Keeps its own list, separate from the fragment's toys field.
	 */
	public class OptionalToyAdapter extends BaseAdapter {

		private List<Toy> toys;

		/* 为true时隐藏加入购物车按钮 */
		private boolean noTools = false;

		public OptionalToyAdapter() {

		}

		/**
		 * Stores the given list itself rather than a copy. A null list empties the grid, because
		 * getCount then returns 0.
		 */
		public void updateToys(List<Toy> toys) {
			this.toys = toys;
			this.notifyDataSetChanged();
		}

		/**
		 * Appends a page of toys, creating the backing list on the first call.
		 */
		public void addToys(List<Toy> toys) {
			if (this.toys == null)
				this.toys = new ArrayList<Toy>();
			this.toys.addAll(toys);
			this.notifyDataSetChanged();
		}

		public List<Toy> getAllToys() {
			return toys;
		}

		/**
		 * Gives the id of the last toy in the list, e.g. ids 5, 8, 12 give 12, and -1 when there
		 * is no list or it is empty.
		 */
		public long getStartToyId() {
			return (toys != null && !toys.isEmpty()) ? toys.get(toys.size() - 1).toyId
					: -1;
		}

		@Override
		public int getCount() {
			return null == toys ? 0 : toys.size();
		}

		@Override
		public Object getItem(int position) {
			// No null check here; the adapter relies on the grid asking only for positions below
			// getCount.
			return toys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder kept as the
			// tag; recycled rows reuse that holder, so every branch below must reset any state a
			// previous toy set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.optional_toy_item2, parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.shoppingCart = (ImageView) convertView
						.findViewById(R.id.item_shopping_cart);
				holder.shoppingCartLayout = convertView
						.findViewById(R.id.shopping_cart_layout);
				holder.toyName = (TextView) convertView
						.findViewById(R.id.toyName);
				holder.origPrice = (TextView) convertView
						.findViewById(R.id.origPrice);
				holder.rentPrice = (TextView) convertView
						.findViewById(R.id.rentPrice);
				holder.specialMoney = (TextView) convertView
						.findViewById(R.id.specialMoney);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				holder.toySize = (ImageView) convertView
						.findViewById(R.id.toySize);
				holder.storageWarning = (ImageView) convertView
						.findViewById(R.id.storageWarning);
				holder.isInRent = (ImageView)convertView.findViewById(R.id.isInRent);
				holder.toyIconLayout = (LinearLayout) convertView.findViewById(R.id.toyIconLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (toys == null) {
				return convertView;
			}
			final Toy toy = toys.get(position);
			// 获取屏幕像素
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) parent.getContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			/**
			 * 按图片比例设置图片显示的大小 屏幕适配
			 */
			int mScreenWidth = dm.widthPixels;
			// Image width is half of the screen width less 35dp, and its height keeps a 50:71
			// ratio using integer math. For example, on a 1080px screen at density 3, 35dp is
			// 105px, leaving 975, so the width is 487 and the height is 487*50/71 = 342.
			mScreenWidth = mScreenWidth - DisplayUtil.dip2px(parent.getContext(), 35);
			holder.imageView.getLayoutParams().width = mScreenWidth / 2;
			holder.imageView.getLayoutParams().height = (mScreenWidth / 2)
					* 50 / 71;
			ImageHelper.requestImage(holder.imageView, toy.image);
			holder.toyName.setText(toy.toyName);
			// 设置原始价格
			holder.origPrice.setText(ResUtil.getString(
					R.string.RMB_input,
					ResUtil.getString(R.string.origin_price_input,
							NumberConvertUtils.formatDouble(toy.price))));
			// For a special offer, rentPrice shows the special price and specialMoney shows the
			// regular rent struck through. Otherwise specialMoney is made INVISIBLE, which keeps
			// its layout space so rows stay aligned.
			if(toy.isSpecialMoney){
				holder.rentPrice.setText(NumberConvertUtils.formatDouble(toy.specialMoney,
						ResUtil.getString(R.string.price_unit_input, RentUnitType
								.getType(toy.rentPeriodType))));
				holder.specialMoney.setVisibility(View.VISIBLE);
				holder.specialMoney.setText(String.format("%s%s",
						NumberConvertUtils.formatDouble(toy.rentMoney), ResUtil.getString(
								R.string.price_unit_input, RentUnitType
										.getType(toy.rentPeriodType))));
				// The flags stay on this recycled view's paint, so the non-special branch hides
				// the view instead of clearing them.
				holder.specialMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}else{
				holder.specialMoney.setVisibility(View.INVISIBLE);
				holder.rentPrice.setText(NumberConvertUtils.formatDouble(toy.rentMoney,
						ResUtil.getString(R.string.price_unit_input, RentUnitType
								.getType(toy.rentPeriodType))));
			}
			DataHandleUtil.setToyLable(mContext, toy.toySize, holder.toySize,
					holder.toyIconLayout,toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
			/* 库存警示 */

			if(toy.stockNum <= 0){
				ViewUtil.showView(holder.storageWarning, false);
				holder.storageWarning
						.setImageResource(R.mipmap.cart_not_storage);
			}else if (toy.sw) {
				ViewUtil.showView(holder.storageWarning,
						false);
				holder.storageWarning
						.setImageResource(R.mipmap.cart_storage_warning);
			} else {
				/* 隐藏库存警示 */
				ViewUtil.goneView(holder.storageWarning, false);
			}
			/* 加入购物车流程 */
			holder.shoppingCartLayout.setOnClickListener(new View.OnClickListener() {

				// A new listener is attached on every bind so that it captures the toy now shown
				// in this row.
				@Override
				public void onClick(View v) {
					if (UserUtil.getLoginStatus()) {
						// For an out-of-stock toy the button sends a want request instead of
						// adding to the cart, and shows the server message or the error as a
						// toast.
						if(toy.stockNum <= 0){
							/* 填写希望表单 */
							if(userApi == null){
								userApi = new UserApi();
							}
							final String from = (toy.isHot ? "hot" : "") + (toy.isSpecialMoney ? "special_offer" : "") + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
							userApi.want(-1, toy.toyId,
									101,
									new ToyNetResponseListener(){
								@Override
								public void onRequestSucceed(
										Request<ToyResponse> request,
										ToyResponse data) {
									super.onRequestSucceed(request, data);
									ToastUtil.toast(data.msg);
								}
								@Override
								public void onRequestFailed(
										Request<ToyResponse> request,
										ToyResponse data) {
									super.onRequestFailed(request, data);
									ToastUtil.toast(data.msg);
								}

								@Override
								public void onError(
										Request<ToyResponse> request,
										DescribableException error) {
									super.onError(request, error);
									ToastUtil.toast(error.toString());
								}
							});
						}else{
							// Drops the click while another add is in progress; the flag is
							// cleared again by onAddCartFailed or by clearAnim.
							if(canAdd){
								canAdd = false;
								addCartWithAnimation(toy, new OnAddCartListener() {
									
									@Override
									public void onPreAddCart() {
										// 显示进度条
										ViewUtil.goneView(holder.shoppingCart,
												true);
										ViewUtil.showView(holder.progressBar,
												true);
									}
									
									@Override
									public void onAddCartSucceed() {
										int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
										// The clicked button's window position becomes the ball's
										// start point; setAnim measures the flight from it.
										v.getLocationInWindow(startLocation);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
										ImageView ball = new ImageView(
												v.getContext());// 动画的小球
										ball.setImageResource(R.mipmap.paowuxian);// 车球
										// canAdd is left false here; clearAnim sets it back once
										// the animation ends.
										setAnim(ball, startLocation);
										// 隐藏菊花圈
										ViewUtil.goneView(holder.progressBar,
												true);
										ViewUtil.showView(holder.shoppingCart,
												true);
										final String from = (toy.isHot ? "hot" : "") + (toy.isSpecialMoney ? "special_offer" : "") + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
									}

									@Override
									public void onAddCartFailed() {
										// No animation runs on failure, so the guard is released
										// at once and the icon is restored.
										canAdd = true;
										// 隐藏进度条
										ViewUtil.goneView(holder.progressBar,
												true);
										ViewUtil.showView(holder.shoppingCart,
												true);
									}
								});
							}
						}
					} else {
						// Users who are not logged in are sent to login instead of adding.
						startActivityForResult(ReusingActivityHelper
								.builder(BaseOptionalList2.this)
								.setFragment(Login.class, null).build(),
								1900);
					}
				}

			});
			// Once setNoTools has been called, every row bound afterwards hides its cart button.
			if(noTools){
				ViewUtil.goneView(holder.shoppingCartLayout);
			}
			/* 商品是否还有库存 */
			if (toy.stockNum > 0) {
				holder.shoppingCart
						.setImageResource(R.mipmap.shopping_cart_able);
				holder.rentPrice.setTextColor(ResUtil
						.getColor(R.color.yellow_background));
			} else {
				holder.shoppingCart
				.setImageResource(R.mipmap.reservation);
				holder.rentPrice.setTextColor(ResUtil
						.getColor(R.color.color_888888));
			}
			/* 是否显示在租标记 */
			if (toy.isInRent) {
				ViewUtil.showView(holder.isInRent, false);
			}else{
				ViewUtil.goneView(holder.isInRent, false);
			}

			return convertView;
		}

        /**
         * Caches one row's child views so that getView avoids repeated lookups.
         */
        public final class ViewHolder {
			public ImageView imageView;
			public TextView origPrice;
			public TextView rentPrice;
			public TextView specialMoney;
			public TextView toyName;
			public View shoppingCartLayout;
			public ImageView shoppingCart;
			public ProgressBar progressBar;
			public ImageView toySize;
			public ImageView storageWarning;
			public ImageView isInRent;
			public LinearLayout toyIconLayout;
		}

		/**
		 * Hides the per-item cart button in all rows bound after this call; nothing shown sets the
		 * flag back to false.
		 */
		public void setNoTools() {
			noTools = true;
		}

	}

	/**
	 * 加入购物车
	 * 
	 * @param toy
	 * @param listener
	 */
	protected abstract void addCartWithAnimation(final Toy toy,
			final OnAddCartListener listener);

	/* 加入购物车的回调函数 */
	public interface OnAddCartListener {
		/**
		 * Called by the implementation before its add request; the adapter uses it to show the
		 * spinner.
		 */
		void onPreAddCart();

		/**
		 * Triggers the flying-ball animation, whose end re-enables adding.
		 */
		void onAddCartSucceed();

		/**
		 * The only path other than the animation that sets canAdd back to true.
		 */
		void onAddCartFailed();
	}

	/* 初始化购物车的价位数量信息 */
	protected abstract void initShoppingCart();

	/* 显示购物车的价位数量信息 */
	protected abstract void showCartInfo();

	/* 打开购物车 */
	protected abstract void openShoppingCart();

	/* 以下是动画 */

	/**
	 * 在代码中创建一个层，用来展示动画
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-size transparent layer to the window's decor view as its last child, so the
		// ball is drawn above all the content.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private void clearAnim() {
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		// Removes the decor view's last child, assuming that it is still the layer added by
		// createAnimLayout, and then allows adding again.
		rootView.removeView(rootView.getChildAt(rootView.getChildCount() - 1));
		canAdd = true;
	}

	/**
	 * Places the view at the given window coordinates by using them as margins inside the
	 * full-window layer.
	 */
	private View addViewToAnimLayout(View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Flies the ball from the clicked button to the title cart. X moves linearly while Y
	 * accelerates, which bends the path. For example, with a start of (100,800) and a cart at
	 * (900,60) that is 60px wide, endX = 900-100+30 = 830 and endY = 60-800 = -740.
	 */
	public void setAnim(final View v, int[] startLocation) {
		ViewGroup mAnimMaskLayout = createAnimLayout();// 动画层
		mAnimMaskLayout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(v, startLocation);
		int[] endLocation = new int[2];// 存储按钮的坐标
		shoppingCartView.getLocationInWindow(endLocation);// shoppingCartView是标题的购物车

		L.e(endLocation[0], "::endlocation::" + endLocation[1]);
		int endX = endLocation[0] - startLocation[0]
				+ shoppingCartView.getWidth() / 2;// 动画位移的X坐标
		int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
		L.e(endX, "::endxy::" + endX);
		TranslateAnimation translateAnimationX = new TranslateAnimation(
				shoppingCartView.getWidth() / 2, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				shoppingCartView.getHeight() / 2, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// With false, each translation keeps its own interpolator, and the 400ms duration set
		// below applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end the ball is hidden, the subclass refreshes the cart figures, and the
				// layer is removed, which also resets canAdd.
				v.setVisibility(View.GONE);
				showCartInfo();
				clearAnim();
			}
		});

	}
	
   @Override
	public void onDestroyView() {
		// Cancels pending requests before the view goes away, so their callbacks do not run
		// against the destroyed views.
		if(toyApi != null)
			toyApi.cancelAll();
		if(userApi != null)
			userApi.cancelAll();
		super.onDestroyView();
	}

}
