/*
 * Shows the comments of one item, fetched page by page, and lets the logged-in author edit or
 * delete their own comments. queryComment sends the next page number with this activity as the
 * ThreadAid listener, and onPostExecute appends the returned rows to commentDOlist and updates the
 * list view through runOnUiThread. getView asks for the following page when the last loaded row is
 * drawn. isLastPage and isLoading guard that request so only one runs at a time. After a publish,
 * an edit or a delete succeeds, reflush resets the page counter, list and adapter and loads page 1
 * again.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.AbsListViewAdapter;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadAid;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.activities.common.ThreadListener;
import com.dortafen.childay.androidext.CommentViewHolder;
import com.dortafen.childay.biz.CommentDO;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.enums.CommentTypeEnum;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.DateUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements ThreadListener{
	private ListView listView;
	private ProgressBar moreProgressBar;
	private CommentsAdapter adapter;
	/**
	 * Next page to request. queryComment sends the current value and then increments it, so the
	 * first call asks for page 1 and leaves 2. reflush sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Highest row position whose view was added to the adapter's view list in getView. While it is
	 * 0, every drawn view is added.
	 */
	private int crrentMaxPosition;
	/**
	 * Set when the last reply held no comments, which stops getView from asking for more pages.
	 */
	private boolean isLastPage;
	/**
	 * True from sending a page request until onPostExecute finishes. It is volatile so a write
	 * made on one thread is seen by the others.
	 */
	private volatile boolean isLoading;
	/**
	 * All comments loaded so far, in the order their pages arrived. It is null after reflush until
	 * the next successful reply.
	 */
	private List<CommentDO> commentDOlist;
	/**
	 * Item whose comments are listed. It is read from the launching intent's extras, sent with
	 * every query and passed on to the publish screen.
	 */
	private long itemId;
	class CommentsAdapter extends AbsListViewAdapter {
		public CommentsAdapter(Context context) {
			super(context);
		}

		/**
		 * Anonymous and web comments show a fixed label in place of the author; every other type
		 * shows the author's nick.
		 */
		private String getNickText(CommentDO commentDO) {
			CommentTypeEnum commentTypeEnum = CommentTypeEnum.valueOf(commentDO
					.getType());
			String nickText;
			if (commentTypeEnum == CommentTypeEnum.ANONYMITY) {
				nickText = getString(R.string.comment_content_anonymity);
			} else if (commentTypeEnum == CommentTypeEnum.WEB) {
				nickText = getString(R.string.comment_content_web);
			} else {
				nickText = commentDO.getAuthorNick();
			}
			return nickText;
		}
		/**
		 * Looks up the row's views once, when the row is first inflated, and draws the nick in
		 * fake bold.
		 */
		private void initHolder(CommentViewHolder viewHolder, View target) {
			viewHolder.nickTextView = (TextView) target.findViewById(R.id.comment_list_comment_1_nick);
			viewHolder.nickTextView.getPaint().setFakeBoldText(true);
			viewHolder.flootTextView = (TextView) target.findViewById(R.id.comment_list_comment_1_floor);
			viewHolder.dateTextView = (TextView) target.findViewById(R.id.comment_list_comment_1_date);
			viewHolder.contentTextView = (TextView) target.findViewById(R.id.comment_list_comment_2_content);
			
			viewHolder.editBtn = (Button)target.findViewById(R.id.comment_list_comment_3_edit);
			viewHolder.deleteBtn = (Button)target.findViewById(R.id.comment_list_comment_3_delete);
		}

		/**
		 * Fills a row from one comment. A null comment, given for a position past the loaded list,
		 * leaves the row as it was.
		 */
		private void setContentAndListener(CommentViewHolder viewHolder,final CommentDO commentDO) {
			if (commentDO != null) {

				String nickText = getNickText(commentDO);

				String contentText;
				// A deleted comment keeps its row and floor but shows a fixed text instead of its
				// content.
				if (commentDO.isDeleted()) {
					contentText = getString(R.string.comment_content_deleted);
				} else {
					contentText = commentDO.getContent();
				}

				viewHolder.nickTextView.setText(nickText);
				
				// Floor label of the form 第N楼, e.g. floor 3 gives 第3楼.
				viewHolder.flootTextView.setText("第"+commentDO.getFloor()+"楼");

				viewHolder.dateTextView.setText(DateUtil.format(
						commentDO.getGmtCreate(), "MM-dd HH:mm"));
				viewHolder.contentTextView.setText(contentText);
				
				// Edit and delete appear only for the logged-in user's own comments that are not
				// deleted. The else branch hides them again, because a recycled row may still show
				// them from another comment.
				if(commentDO.getAuthorId() == childayApplication.getLoginUserId()
						&& !commentDO.isDeleted()){
					viewHolder.editBtn.setVisibility(View.VISIBLE);
					
					viewHolder.deleteBtn.setVisibility(View.VISIBLE);
					
					viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The edit screen's result comes back as COMMENT_EDIT to
							// onActivityResult, which reloads the list on RESULT_OK.
							Intent intent = new Intent(CommentListActivity.this,CommentEditActivity.class);
							
							intent.putExtra("commentDO",commentDO);
							
							startActivityForResult(intent, ActivityRequestCodes.Comment.COMMENT_EDIT);
					
						}
					});
					
					viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						private void doDelete(final CommentDO commentDO){
							// The delete request is sent only after the user confirms this prompt.
							confirm("确定是否要删除?", new DialogInterface.OnClickListener() {
								private void request2Server(
										String postUrl,
										Map<String, Object> parameterMap) {
									// Builds a post request from the post-once manager, adds the
									// session id and each parameter as a string, shows a progress
									// dialog and runs the request through ThreadHelper with that
									// dialog.
									Request request = RemoteManager
											.getPostOnceRemoteManager().createPostRequest(
													postUrl);

									childayApplication.appendSessionId(request);

									for (Map.Entry<String, Object> entry : parameterMap
											.entrySet()) {

										request.addParameter(entry.getKey(),
												StringUtil.toString(entry.getValue()));
									}
									ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
									
									// The result is read when the progress dialog closes.
									// Future.get waits for the request; an interrupt or failure
									// leaves response null, and then nothing is shown. Success
									// shows an alert whose button reloads the list, and failure
									// toasts the server message.
									progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											Response response = null;
											try {
												// The future is assigned only after this listener is
												// set, so a dismissal before that assignment returns
												// here without a result.
												if (deleteResponseFuture == null) {
													return;
												}
												response = deleteResponseFuture
														.get();
											} catch (InterruptedException e) {
												logError(e.toString(), e);
											} catch (ExecutionException e) {
												logError(e.toString(), e);
											}
											if (response != null) {
												if (response.isSuccess()) {
													alert(
															getString(
																	R.string.comment_delete_success_msg),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	reflush();
																}
															});
												} else {
													toastLong(response
															.getMessage());
												}
											}
											
										}
									});

									// Kept in the click listener's field so the dismiss listener
									// above can read the reply.
									deleteResponseFuture = childayApplication
											.asyInvoke(new ThreadHelper(
													progressDialog, request));

								}
								
								private Future<Response> deleteResponseFuture;

								public void onClick(DialogInterface dialog,
										int which) {
									// Sends actionTarget itemCommentAction, actionEvent
									// deleteComment and the comment id to the configured post URL.
									Map<String, Object> parameterMap = CollectionUtil
											.newHashMap();

									String postUrl = Config.getConfig()
											.getProperty("childay.url.post");
									parameterMap.put("actionTarget",
											"itemCommentAction");
									parameterMap.put("actionEvent",
											"deleteComment");
									parameterMap.put("id", commentDO.getId());
									request2Server(postUrl, parameterMap);
								}
							}, null);
							
							
						}
						
						public void onClick(View v) {
							doDelete(commentDO);
						}
					});
				}else{
					viewHolder.editBtn.setVisibility(View.GONE);
					viewHolder.deleteBtn.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			List<Object> viewList = getViewList();
			CommentViewHolder viewHolder;
			View target;
			// Standard view recycling: a new row is inflated and its holder stored as the tag, and
			// a recycled row reuses the holder from its tag.
			if (convertView == null) {
				viewHolder = new CommentViewHolder();

				target = mInflater.inflate(R.layout.comment_list_content, null);

				initHolder(viewHolder, target);

				target.setTag(viewHolder);
			} else {
				target = convertView;
				viewHolder = (CommentViewHolder) target.getTag();
			}
			// Positions past the loaded list get a null comment, which setContentAndListener
			// skips.
			setContentAndListener(viewHolder,position < commentDOlist.size() ? commentDOlist.get(position) : null );
				// Records the view for each position beyond the highest seen so far. For example,
				// after positions 0 to 5 are drawn the mark is 5, so scrolling back to 3 adds
				// nothing.
				if (position > crrentMaxPosition
						|| crrentMaxPosition == 0) {
					viewList.add(target);
					crrentMaxPosition = position;
				}
				// 显示到最后一条时加载下一页, once: the next one waits for this page's reply
				if (position == commentDOlist.size() - 1
						&& isLastPage == false && !isLoading) {
					queryComment();
				}
			return target;
		}
	}
	@Override
	public String getName() {
		return getClass().getName();
	}
	/**
	 * Changes the loading bar on the UI thread, so it can be called from the reply handler. It
	 * does nothing if the bar was not found.
	 */
	private void setVisibility(final int arg){
		if(moreProgressBar != null){
			runOnUiThread(new Runnable() {
				public void run() {
					moreProgressBar.setVisibility(arg);	
				}
			});
			
		}
	}
	private void showProgressBar(){
		setVisibility(View.VISIBLE);
	}
	private void hiddenProgressBar(){
		setVisibility(View.GONE);
	}
	/**
	 * Starts over from page 1 with an empty list and a fresh adapter. The list view gets the new
	 * adapter in onPostExecute, because its adapter is null here.
	 */
	private void reflush(){
		page = 1;
		crrentMaxPosition = 0;
		commentDOlist = null;
		listView.setAdapter(null);
		adapter = new CommentsAdapter(this);
		queryComment();
	}
	/**
	 * A RESULT_OK from the publish or edit screen reloads the whole list. Any other result or
	 * request code leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case ActivityRequestCodes.Comment.COMMENT_PUBLISH:
				if(resultCode == RESULT_OK){
					reflush();
				}
				break;
			case ActivityRequestCodes.Comment.COMMENT_EDIT:
				if(resultCode == RESULT_OK){
					reflush();
				}
				break;
		}
	}
	/**
	 * Shows the loading bar, asks for the current page of itemId with the session id, and hands
	 * the request to ThreadAid with this activity as its listener.
	 */
	private void queryComment() {
		showProgressBar();
		Request request = RemoteManager
				.getFullFeatureRemoteManager().createQueryRequest(
						Config.getConfig()
								.getProperty(
										"childay.url.list.comments"));
		request.addParameter("itemId", itemId);
		request.addParameter("page", page++);

		childayApplication.appendSessionId(request);

		// Set before the call starts so getView does not send a second request for the same page.
		isLoading = true;
		childayApplication.asyInvoke(new ThreadAid(this,request));
	}
	/**
	 * A null reply only hides the bar and clears isLoading.
	 */
	public void onPostExecute(Response response) {
		hiddenProgressBar();
		if(response != null){
			if(response.isSuccess()){
				// Json解析
				JSONObject jsonObject = (JSONObject) response.getModel();

				List<CommentDO> tempCommentDO = JSONHelper.json2Comments(jsonObject);

				// An empty page marks the end, and a non-empty one clears the flag again.
				if(CollectionUtil.isEmpty(tempCommentDO)){
					this.isLastPage = true;
				}else{
					this.isLastPage = false;
				}
				// After reflush the list is null, and a new list is made here before the rows are
				// appended.
				if(CollectionUtil.isEmpty(commentDOlist)){
					commentDOlist = CollectionUtil.newArrayList();
				}
				commentDOlist.addAll(tempCommentDO);
				// The size is captured now so the UI update uses the count for this reply, e.g. 20
				// loaded rows plus a page of 10 gives 30.
				final int size = commentDOlist.size();
				runOnUiThread(new Runnable() {
					// The adapter is set again when none is attached, as after reflush, or when
					// fewer than two rows are on screen. Otherwise only a change notification is
					// sent.
					private boolean isNeedSetAdapter() {
						return listView.getAdapter() == null
								|| listView.getChildCount() < 2 ;
					}

					public void run() {
						adapter.setCount(size);
						if (isNeedSetAdapter()) {
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
				
				
			}else{
				// Failure replies show the server message on the UI thread.
				final String msg = response.getMessage();
				runOnUiThread(new Runnable() {
					public void run() {
						toastLong(msg);

					}
				});
			}
		}
		// Cleared for every reply, whether successful, failed or null, so the next page can be
		// requested.
		isLoading = false;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_list);
		
		this.listView = (ListView) findViewById(R.id.comment_list_list);
		this.moreProgressBar =  (ProgressBar)findViewById(R.id.comment_list_more_progress_bar);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extra is missing, itemId stays 0.
			itemId = bundle.getLong("itemId", 0);
			
		}
		adapter = new CommentsAdapter(this);

		queryComment();
	}
	public void handleBack(View view) {
		finish();
	}

	/**
	 * The publish screen gets the item id, and its RESULT_OK reloads this list through
	 * onActivityResult.
	 */
	public void handle2Publish(View view) {
		Intent intent = new Intent(this,CommentPublishActivity.class);
		intent.putExtra("itemId", itemId);
		
		startActivityForResult(intent, ActivityRequestCodes.Comment.COMMENT_PUBLISH);
	}
	/* 捕获返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, not a held repeat, finishes the activity and consumes the key. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			handleBack(null);
			return true;
		} // 是否触发按键为back键
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
