/*
 * Shows one social post: its author, text and image grid, plus three tab pages listing the users
 * who liked it, its comments, and the users who shared it. createRequest supplies the post, either
 * from a serialized "dynamic" extra or by fetching it by its "sns" id. bindView rebuilds every
 * view from a post and keeps it in the sns field. The like, comment and share actions start from a
 * tooltip anchored to the action icon. Each edits sns in place and calls bindView again instead of
 * reloading, while comment results come back as store events handled in updateView.
 */
package com.meltevel.tonghang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.StringUtils;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.templete.activity.BaseLoadDataActivity;
import com.meltevel.templete.activity.TempletActivity;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.DynamicInfoActionCreator;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.DynamicInfoStore;
import com.meltevel.tonghang.widget.tooltip.Tooltip;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * 动态详情
 */
@Router({"dynamic_info/:dynamic","dynamic_info_id/:sns"})
public class DynamicInfoActivity extends BaseLoadDataActivity<SNS, DynamicInfoStore, DynamicInfoActionCreator>
		implements TempletActivity.OnSoftKeyboardStateChangedListener {

	@Bind(R.id.view_item_iv_header)
	ImageView       ivHeader;
	@Bind(R.id.view_item_frag_friends_right_tv_name)
	TextView        tvName;
	@Bind(R.id.view_item_frag_index_left_tv_tag)
	TextView        tvTags;
	@Bind(R.id.view_item_frag_index_left_tv_position)
	TextView        tvPosition;
	@Bind(R.id.view_item_frag_friends_left_tv_position)
	TextView        tvDynamicContent;
	@Bind(R.id.view_item_frag_index_left_tv_time)
	TextView        tvLocation;
	@Bind(R.id.view_item_frag_index_left_tv_location)
	TextView        tvTime;
	@Bind(R.id.view_item_frag_index_left_bottom_image_flowlayout)
	FlowLayout      flowLayout;
	@Bind(R.id.main_tabs)
	TabLayout       tabLayout;
	@Bind(R.id.pager)
	ViewPager       viewPager;
	@Bind(R.id.activity_dynamic_info_iv_action)
	ImageView       ivAction;
	@Bind(R.id.activity_dynamic_info_input_comment)
	EditText		inputComment;

	// The post on screen; handlers change its counts and user lists directly, and bindView redraws
	// from it.
	private SNS	sns;
	// Id of the comment being replied to; 0 means a top-level comment and is sent to the action
	// creator as null.
	private int replyCommentId = 0;

	// The action popup currently open, or null; its tooltip id is the post id, which onClick uses
	// to reuse an open popup.
	private Tooltip.TooltipView	tooltip = null;
	private MyViewPagerAdapter  adapter;

	// The tab pages in fixed order: likes at 0, comments at 1, shares at 2.
	private List<View>  views;

	// Share callbacks update the post locally: they report the share, add one to the share count,
	// add the current user to the sharers if absent, then redraw.
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			actionsCreator().share(String.valueOf(sns.getId()));
			sns.setShare(sns.getShare()+1);
			List<UserInfo> userShares = sns.getUsershares();
			// Creates and attaches the list on first use, so the add below lands in the post's own
			// list.
			if(userShares==null)
			{
				userShares = new ArrayList<>();
				sns.setUsershares(userShares);
			}
			// Matches by user id. If the current user already appears, the count still rises by
			// one but no second row is added.
			boolean needAdd = true;
			for(UserInfo userInfo:userShares)
			{
				if(userInfo.getId().equals(MyApplication.instance().userId()))
				{
					needAdd = false;
					break;
				}
			}
			if(needAdd)
				userShares.add(MyApplication.instance().userInfo());
			bindView(sns);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Only a toast naming the platform; counts are left unchanged.
			Toast.makeText(DynamicInfoActivity.this,platform + " 分享失败",Toast.LENGTH_SHORT).show();
		}

		// Runs the same report, count and sharer updates as onResult, and also posts message 1125
		// with the post id on the application event bus.
		@Override
		public void onCancel(SHARE_MEDIA platform) {

			actionsCreator().share(String.valueOf(sns.getId()));
			MyApplication.eventBus().post(new BaseApplication.Message(1125,"update sns share count",sns.getId()));
			sns.setShare(sns.getShare()+1);
			List<UserInfo> userShares = sns.getUsershares();
			if(userShares==null)
			{
				userShares = new ArrayList<>();
				sns.setUsershares(userShares);
			}
			boolean needAdd = true;
			for(UserInfo userInfo:userShares)
			{
				if(userInfo.getId().equals(MyApplication.instance().userId()))
				{
					needAdd = false;
					break;
				}
			}
			if(needAdd)
				userShares.add(MyApplication.instance().userInfo());
			bindView(sns);
		}
	};

	@Override
	public void initView() {
		// The comment field is configured only after setView installs the activity_dynamic_info
		// layout.
		super.initView();
		titleBar.setTitle("动态内容");
		titleBar.setActionTextColor(Color.WHITE);
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setTitleColor(Color.WHITE);

		setView(R.layout.activity_dynamic_info);

		inputComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Done action sends. Other actions fall through to return false, so the
				// editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					String content = v.getText().toString();
					// An empty comment consumes the event and shows a toast; nothing is sent and
					// the text stays as it is.
					if (TextUtils.isEmpty(content)) //评论不能为空，这个是必须的逻辑判断
					{
						showToast("评论不能为空.");
						return true;
					}
					// Hides the keyboard before sending. A replyCommentId of 0 becomes a null
					// reply target, and the field is cleared after the send is dispatched.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					actionsCreator().comment(String.valueOf(sns.getId()),
							replyCommentId==0?null:String.valueOf(replyCommentId),
							content);
					inputComment.setText("");
				}
				return false;
			}
		});
	}

	@Override
	protected void updateView(Store.StoreChangeEvent event) {
		// Events with code 2 skip the base handling entirely; every other code goes to super
		// first.
		if(event.code!=2) {
			super.updateView(event);
			// Code 1 is the comment result. On success event.obj carries the post's full comment
			// list.
			if (event.code == 1) {

				if (event.error) {

					showToast("评论失败:" + event.message);
				} else {
					// Replaces the comments rather than appending, then sets the count to the new
					// size. For example, 4 returned comments make the comment tab read 4, and the
					// pager switches to the comment page at index 1.
					List<Comment> comments = (List<Comment>) event.obj;
					List<Comment> commentList = sns.getComments();
					if (commentList == null) {
						commentList = new ArrayList<>();
						sns.setComments(commentList);
					}
					commentList.clear();
					commentList.addAll(comments);
					sns.setComment(commentList.size());
					bindView(sns);
					viewPager.setCurrentItem(1);
				}
			}
		}
	}

	// Rebuilds the whole screen from the post. The image grid is cleared and all three pages, the
	// adapter and the tab views are created anew, so repeated calls never duplicate rows.
	@Override
	protected void bindView(final SNS sns) {

		this.sns = sns;
		UserInfo userInfo = sns.getUserinfo();

		// The author image is skipped when the URL is null. Every image URL on this screen is
		// loaded with the "!cover.h" suffix appended.
		if (userInfo.getPic() != null)
			ImageUtils.loadImage(userInfo.getPic() + "!cover.h", ivHeader);
		tvName.setText(userInfo.getName());
		tvTags.setText("『" + userInfo.getRemark() + "』");
		// An empty company leaves just the three spaces before the position.
		tvPosition.setText((TextUtils.isEmpty(userInfo.getCompany())?"":userInfo.getCompany()) + "   " +userInfo.getPosition());
		tvDynamicContent.setText(String.valueOf(sns.getContent()));
		tvLocation.setText(userInfo.getCity());
		tvTime.setText(StringUtils.friendly_time(new Date(sns.getDatetime())));
		flowLayout.removeAllViews();
		// Sizes are 100 and 2 design units scaled by AutoUtils' per-pixel width factor; a factor
		// of 1.5 gives 150 px tiles and 3 px margins.
		int size = (int) (AutoUtils.getPercentWidth1px() * 100);
		int margin = (int) (AutoUtils.getPercentWidth1px() * 2);
		final List<String> imgs = sns.getImgs();
		if (imgs != null) {

			int imgCount = imgs.size();

			for (int i = 0; i < imgCount; i++) {
				String img = imgs.get(i);
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				FlowLayout.LayoutParams params;
				// A single image is twice the tile width with wrapped height and loaded to fit
				// that width. Several images become square, center-cropped tiles.
				if (imgCount == 1) {
					params = new FlowLayout.LayoutParams(size * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
				} else {
					params = new FlowLayout.LayoutParams(size, size);
				}
				iv.setLayoutParams(params);
				iv.setBackgroundResource(R.color.main_text_gray);
				params.bottomMargin = margin;
				params.topMargin = margin;
				params.leftMargin = margin;
				params.rightMargin = margin;
				flowLayout.addView(iv);
				// Copies the loop index into a final local for the listener, so a tap previews the
				// full list starting at the tapped image.
				final int finalI = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePreviewActivity.showImagePrivew(DynamicInfoActivity.this, finalI, imgs);
					}
				});
				if (imgCount == 1) {
					ImageUtils.loadImageFitWidth(this, img+"!cover.h", iv, size * 2);
				} else {
					ImageUtils.loadImage(img+"!cover.h", iv);
				}
			}
		}
		// Likes page: one row per user, each followed by a 1 px divider, with 1 dp below each row.
		LinearLayout likeView = new LinearLayout(this);
		likeView.setBackgroundColor(getResources().getColor(R.color.white));
		likeView.setOrientation(LinearLayout.VERTICAL);
		int marginBottom = ViewUtil.dp2px(this,1);
		List<UserInfo> userLikes = sns.getUserlikes();
		if(userLikes!=null)
		{
			for(int i=0;i<userLikes.size();i++)
			{
				UserInfo likeUser = userLikes.get(i);
				View v = inflateView(R.layout.view_item_likes);
				TextView  tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
				TextView  tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
				TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
				TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);
				tvPosition.setText(
						(TextUtils.isEmpty(likeUser.getCompany())?"":likeUser.getCompany())+"   "+
								likeUser.getPosition());
			    tvLocation.setText(likeUser.getCity());
				ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
				ImageUtils.loadImage(likeUser.getPic()+"!cover.h",ivHeader);
				tvName.setText(likeUser.getName());
				tvTag.setText("『"+likeUser.getRemark()+"』");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = marginBottom;
				likeView.addView(v,params);
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
				likeView.addView(lineView,lineParams);
			}
		}
		// Comments page, built in the same row-and-divider pattern as the likes page.
		LinearLayout commentView = new LinearLayout(this);
		commentView.setOrientation(LinearLayout.VERTICAL);
		commentView.setBackgroundColor(getResources().getColor(R.color.white));
		List<Comment> comments = sns.getComments();
		if(comments!=null)
		{
			for(Comment comment:comments)
			{
				View v = inflateView(R.layout.view_item_comments);
				TextView tvComment = (TextView) v.findViewById(R.id.view_item_comment_tv_comment);
				TextView  tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
				TextView  tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
				TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
				TextView tvTime = (TextView) v.findViewById(R.id.view_item_tv_datetime);
				TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);

				ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
				ImageUtils.loadImage(comment.getUserinfo().getPic()+"!cover.h",ivHeader);

				// A nonzero replyId is looked up among this post's comments. The last comment with
				// that id wins, and a parent found gets its author's name prefixed. If no parent
				// is in the list, the plain content is shown.
				int pidId = comment.getReplyId();
				Comment pComment = null;

				if(pidId!=0)
				{
					for(Comment c:comments)
					{
						if(c.getId()==pidId)
							pComment = c;
					}
				}

				if(pComment!=null)
				{
					String replyName = pComment.getUserinfo().getName();
					tvComment.setText("回复"+replyName+": "+comment.getContent());
				}
				else {
					tvComment.setText(comment.getContent());
				}
				tvName.setText(comment.getUserinfo().getName());
				tvTag.setText("『"+comment.getUserinfo().getRemark()+"』");
				tvTime.setText(StringUtils.friendly_time(new Date(comment.getDatetime())));
				tvPosition.setText((TextUtils.isEmpty(comment.getUserinfo().getCompany())?"":comment.getUserinfo().getCompany())+
				"   "+comment.getUserinfo().getPosition());
				tvLocation.setText(comment.getUserinfo().getCity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = marginBottom;
				commentView.addView(v,params);
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
				commentView.addView(lineView,lineParams);
			}
		}

		// Shares page, using the same row layout as the likes page.
		LinearLayout shareView = new LinearLayout(this);
		shareView.setOrientation(LinearLayout.VERTICAL);
		shareView.setBackgroundColor(getResources().getColor(R.color.white));
		List<UserInfo> userShares = sns.getUsershares();
		if(userShares!=null)
		{
			for(int i=0;i<userShares.size();i++)
			{
				View v = inflateView(R.layout.view_item_likes);
				UserInfo shareUser = userShares.get(i);
				TextView  tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
				TextView  tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
				TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
				TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);
				tvPosition.setText(
						(TextUtils.isEmpty(shareUser.getCompany())?"":shareUser.getCompany())+"   "+
								shareUser.getPosition());
				tvLocation.setText(shareUser.getCity());
				ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
				ImageUtils.loadImage(shareUser.getPic()+"!cover.h",ivHeader);
				tvName.setText(shareUser.getName());
				tvTag.setText("『"+shareUser.getRemark()+"』");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = marginBottom;
				shareView.addView(v,params);
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
				shareView.addView(lineView,lineParams);
			}
		}

		// This order must match titles and icons, and index 1 must stay the comments page for
		// updateView and the comment action.
		views = new ArrayList<>(3);
		views.add(likeView);
		views.add(commentView);
		views.add(shareView);

		// tabs 的标题
		String[] titles = new String[] { String.valueOf(sns.getFavour()),
				String.valueOf(sns.getComment()), String.valueOf(sns.getShare()) };

		// 自定义 pageView 的适配器
		adapter = new MyViewPagerAdapter(this, views, titles);

		// 设置 ViewPager 适配器并同 tabs 关联
		viewPager.setAdapter(adapter);
		// Builds one tab per adapter page from the count titles; the custom views below then
		// replace their contents.
		tabLayout.setupWithViewPager(viewPager);


		List<View> customViews = new ArrayList<>();

		int[]	icons = {
			R.drawable.icon_like,
			R.drawable.icon_comment,
			R.drawable.icon_share
		};

		// Three tab views carry the counts. Only the likes tab changes look, showing the liked
		// icon in yellow when the current user likes the post.
		for(int i=0;i<3;i++) {
			TextView tabView = new TextView(this);
			tabView.setText(titles[i]);
			tabView.setTextSize(14);
			tabView.setGravity(Gravity.CENTER_VERTICAL);
			tabView.setCompoundDrawablePadding(ViewUtil.dp2px(this,2));
			if(i==0) {
				if (sns.isLike()) {
					tabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
					tabView.setTextColor(getResources().getColor(R.color.main_yellow));
				}else {
					tabView.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
					tabView.setTextColor(getResources().getColor(R.color.main_text_gray));
				}
			}else {
				tabView.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
				tabView.setTextColor(getResources().getColor(R.color.main_text_gray));
			}
			customViews.add(tabView);
		}
		// 绑定自定view
		 for(int i=0;i<tabLayout.getTabCount();i++)
		 {
			// The tab count comes from the three-page adapter, so each index has a custom view.
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if(tab!=null)
			tab.setCustomView(customViews.get(i));
		 }

	}

	@Override
	protected Observable<SNS> createRequest() {

		// A post passed in the intent is emitted at once and stored in sns without a network call.
		// Otherwise it is fetched by the "sns" string extra, and the transformer unwraps
		// Result<SNS> into SNS.
		if(getIntent().getSerializableExtra("dynamic")!=null)
			return Observable.just(sns = (SNS) getIntent().getSerializableExtra("dynamic"));

		Observable.Transformer<Result<SNS>, SNS>
				transformer = RetrofitUtil.applySchedulers();

		return RetrofitUtil.getService()
				.getsns(getIntent().getStringExtra("sns"))
				.compose(transformer);
	}

	/**
	 * 查看动态详情
	 */
	public static void showDynamicIfo(Activity activity,SNS sns)
	{
		// Passes the post itself as a serialized extra, so createRequest takes the no-network
		// branch.
		Intent intent = new Intent(activity, DynamicInfoActivity.class);
		intent.putExtra("dynamic",sns);
		activity.startActivity(intent);
	}

	@Override
	protected boolean flux() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the keyboard callbacks stop once the
		// activity is gone.
		addSoftKeyboardChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeSoftKeyboardChangedListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so it can deliver the share outcome to
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight) {

		// Acts only while the comment field is visible. With the keyboard up, the field is pinned
		// to the bottom just above it, at 50 scaled units tall. Once the keyboard hides, the field
		// becomes INVISIBLE until the comment action shows it again.
		if(inputComment.getVisibility()==View.VISIBLE) {
			if (isKeyBoardShow) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * AutoUtils.getPercentWidth1px()));
				params.bottomMargin = keyboardHeight;
				params.gravity = Gravity.BOTTOM;
				inputComment.setLayoutParams(params);
			} else {
				inputComment.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	@OnClick({
			R.id.activity_dynamic_info_iv_action
	})
	public void onClick(View v) {
		// Handles both the action icon and the three popup entries, because the popup's entries
		// are given this activity as their listener.
		super.onClick(v);
		if(v.getId()==R.id.activity_dynamic_info_iv_action)
		{
			// If a popup for this same post is still showing, the tap does nothing; a popup for
			// another id is closed and replaced.
			if(tooltip!=null&&tooltip.isShown())
			{
				if(tooltip.getTooltipId()==sns.getId())
				{
					return;
				}else {
					tooltip.hide();
					tooltip = null;
				}
			}
			tooltip =
					Tooltip.make(this,
					new Tooltip.Builder(sns.getId())
							.anchor(ivAction, Tooltip.Gravity.RIGHT)
							.closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
							.showDelay(300)
							.withCustomView(R.layout.view_action)
							.maxWidth(500)
							.withOverlay(true)
							.build());
			tooltip.show();
			View view = tooltip.view();
			// When the popup has no view yet, its entries get no labels and no listeners.
			if(view!=null)
			{
				TextView tvLike = (TextView) view.findViewById(R.id.view_action_tv_like);
				TextView tvComment = (TextView) view.findViewById(R.id.view_action_tv_comment);
				TextView tvShare = (TextView) view.findViewById(R.id.view_action_tv_share);
				if(sns.isLike())
				{
					tvLike.setText("取消");
					tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked,0,0,0);
				}else{
					tvLike.setText("喜欢");
					tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like,0,0,0);
				}
				tvLike.setOnClickListener(this);
				tvComment.setOnClickListener(this);
				tvShare.setOnClickListener(this);
			}
		}else if(v.getId()==R.id.view_action_tv_like)
		{
			TextView tvLike = (TextView) v;
			// Toggles the like locally by adding or subtracting one from the count and adding or
			// removing the current user, matched by id. If that user is absent, remove(null)
			// removes nothing unless the list holds a null.
			if(!sns.isLike()) {
				tvLike.setText("取消");
				tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
				sns.setFavour(sns.getFavour() + 1);
				sns.setLike(true);
				List<UserInfo> likeUsers = sns.getUserlikes();
				if(likeUsers==null)
				{
					likeUsers = new ArrayList<>();
					sns.setUserlikes(likeUsers);
				}
				likeUsers.add(MyApplication.instance().userInfo());
			}else {
				tvLike.setText("喜欢");
				tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
				sns.setFavour(sns.getFavour() - 1);
				sns.setLike(false);
				List<UserInfo> likeUsers = sns.getUserlikes();
				if(likeUsers!=null)
				{
					String id = MyApplication.instance().userId();
					UserInfo tmp = null;
					for(UserInfo user:likeUsers)
					{
						if(id.equals(user.getId()))
						{
							tmp = user;
							break;
						}
					}
					likeUsers.remove(tmp);
				}
			}
			// The result and any failure are ignored, so the local state set above stands
			// whatever the response.
			RetrofitUtil.getService().like(String.valueOf(sns.getId()))
				    .subscribeOn(Schedulers.io())
				    .observeOn(AndroidSchedulers.mainThread())
				    .subscribe(Actions.empty(), Actions.empty());

			// The redraw and popup close run 100 ms later on the main thread, after this click
			// handler has returned.
			Observable
					.timer(100, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long aLong) {
							bindView(sns);
							if (tooltip != null) {
								tooltip.hide();
								tooltip = null;
							}
						}
					});

		}else if(v.getId()==R.id.view_action_tv_comment)
		{
			tooltip.hide();
			tooltip = null;
			// Shows the field, switches to the comments page and forces the keyboard open; the
			// keyboard callback then positions the field.
			inputComment.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);
		}else if(v.getId()==R.id.view_action_tv_share)
		{
			if(tooltip!=null) {
				tooltip.hide();
				tooltip = null;
			}
			BottomSheet sheet = new BottomSheet.Builder(this).title("分享我的同行圈到").sheet(R.menu.frag_main_mine_bottom_share_without_copylink).listener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The copy-link id is ignored. Any id not matched below keeps the WEIXIN
					// default.
					if(which!=R.id.share_to_copy_link)
					{
						SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
						switch (which)
						{
							case R.id.share_to_wechat:
								share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
							break;
							case R.id.share_to_wechat_friend:
								share_media = SHARE_MEDIA.WEIXIN;
							break;
							case R.id.share_to_qq_friend:
								share_media = SHARE_MEDIA.QQ;
							break;
							case R.id.share_to_sina_weibo:
								share_media = SHARE_MEDIA.SINA;
							break;
							case R.id.share_to_qq_zone:
								share_media = SHARE_MEDIA.QZONE;
							break;
						}
						UMImage image;
						String imageurl = null;
						// Uses the post's first image when it has one and it is non-empty;
						// otherwise it uses the bundled share logo.
						if(sns.getImgs()!=null&&sns.getImgs().size()>0)
							imageurl = sns.getImgs().get(0);
						if(TextUtils.isEmpty(imageurl))
							image = new UMImage(DynamicInfoActivity.this,R.drawable.icon_share_logo);
						else
							image = new UMImage(DynamicInfoActivity.this,imageurl);
						// The share result returns through umShareListener, which updates the
						// counts and redraws.
						new ShareAction(DynamicInfoActivity.this).
								setPlatform(share_media)
								.setCallback(umShareListener)
								.withTitle(sns.getUserinfo().getName()+"的同行动态")
								.withText(sns.getContent())
								.withTargetUrl("http://app.example/share/c/"+sns.getId())
								.withMedia(image).share();

					}
				}
			}).grid().build();
			sheet.show();
		}
	}

	/**
	 * 为自定义TabLayout分页指示器适配 adapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * The prebuilt page views, shown in list order.
		 */
		private List<View> viewList;
		private Context context;
		private String[]	titles;

		public MyViewPagerAdapter(Context context, List<View> viewList, String[] titles ) {
			this.viewList = viewList;
			this.context = context;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the view; the list keeps it so the page can be attached again later.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed like the pages; a null array gives every page an empty title.
			return titles != null ? titles[position] : "";
		}
	}
}
