/*
 * Binds a time-sorted list of timeline messages into a chat-style RecyclerView. Messages from the
 * signed-in account, read from shared config at construction, go on the right; all others, from
 * family members or the device, go on the left. For each item, binding sets the date header,
 * sender name and avatar, and the resend and read-state views. For voice commands it also sets the
 * length label, the reload button and tap-to-play. Playback state in isPlaying and
 * currentPlayingPosition is shared by the click listeners, releaseRecord and setcurrentPosition,
 * and the owning screen must supply the Handler and the position listener.
 */
package com.syrarex.kidproject.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.DownLoadFnRTask;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.customView.MessageWindow;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "ResourceAsColor" })
public class InteractiveAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {

	// View type values returned by getItemViewType; the view holder also uses them to decide which
	// side-specific views to look up.
	public static final  int LEFT_SIDE = -1;
	public static final  int RIGHT_SIDE = 1;
	// Message what codes sent to the Handler: RESTART_LOOP after playback stops, the two resend
	// codes with the item position in arg1.
	public static final  int RESTART_LOOP = -10;
	public static final  int RESEND_MSG_RECORD = -11;
	public static final  int RESEND_MSG_TEXT = -12;
	
	private static final int READ_COLOR = Color.parseColor("#2b9b2e");
	private static final int REACHE_COLOR = Color.parseColor("#ff5555");
	
	// Adapter position of the clip now playing, or -1 when none; binding animates the record icon
	// only on this row.
	private int currentPlayingPosition = -1;
	
	private Context mContext;

	private boolean isPlaying = false;
	
	private String deviceId;
	
	private ArrayList<TimeLineBean> mList;
	
	// Account id of the signed-in user; a message whose sender equals it is drawn as the user's
	// own.
	private String adminAccount;

	private HashMap<String,Bitmap> headIconMap = new HashMap<String,Bitmap>();

	private Handler mHandler;
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public InteractiveAdapter(Context context) {
		mContext = context;
		adminAccount = new SharedConfig(context).GetConfig().getString("UserI", "");
	}

	@Override
	public int getItemCount() {
		int listSize = 0;
		if (mList != null) {
			listSize = mList.size();
		}
		return listSize;
	}

	// Returns null for an unset or empty list instead of indexing; with items present the position
	// must be in range.
	private TimeLineBean getitem(int position) {
		if (mList == null || mList.size() == 0) {
			return null;
		}
		return mList.get(position);
	}

	// Right for the user's own messages and left for everyone else, so each side inflates its own
	// layout.
	@Override
	public int getItemViewType(int position) {
		String by = getitem(position).getBy();
		return by.equals(adminAccount) ? RIGHT_SIDE : LEFT_SIDE;
	}

	@Override
	public InteractiveViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
		View view = null;
		if(viewType == LEFT_SIDE){
			view = LayoutInflater.from(mContext).inflate(R.layout.item_interactive_follow, vg, false);
		}else if(viewType == RIGHT_SIDE){
			view = LayoutInflater.from(mContext).inflate(R.layout.item_interactive_admin, vg, false);
		}
		// The holder gets no listeners here; clicks are wired on every bind in onBindViewHolder.
		InteractiveViewHolder viewHolder = new InteractiveViewHolder(view, viewType, null, null);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final InteractiveViewHolder vh, final int position) {
		
		// Reports every bound position to the screen; the listener must be set before the first
		// bind, as it is called without a null check.
		mOnGetRecyclerPosition.currentNewShowPosition(position);
		
		TimeLineBean bean = mList.get(position);
		final String by = bean.getBy();
		final String cmd = bean.getCmd();
		
		showDate(vh.tvDate , bean.getTs() , position);
		
		// needProgress marks a send or download in progress; while it is true the spinner shows
		// and resend and playback are held back.
		final boolean needProgress = bean.isNeedProgress();
		
		if(needProgress){
			vh.progress.setVisibility(View.VISIBLE);
		}else{
			vh.progress.setVisibility(View.GONE);
		}
		
		if (by.equals(adminAccount)) {
			//right this is myself
			String relation = DemoApplication.getInstance().getRelation(deviceId, by);
			vh.tvNickName.setText(R.string.myself);
			// Father and mother icons are picked by matching the relation name in several
			// languages; any other relation gets the default icon.
			if (relation.equals("Father") || relation.equals("Bố") || relation.contains("爸")) {
				vh.ivHead.setImageResource(R.drawable.relationship_type_father);
			} else if (relation.equals("Mẹ") || relation.equals("Mother") || relation.contains("妈")){
				vh.ivHead.setImageResource(R.drawable.relationship_type_mother);
			} else{
				vh.ivHead.setImageResource(R.drawable.icon_default_relation);
			}
			if(needProgress){
				vh.ibResend.setVisibility(View.GONE);
			}else{
				vh.progress.setVisibility(View.GONE);
				// A failed send shows the resend button. Tapping it puts the row back into the
				// in-progress state and asks the Handler to resend, as RESEND_MSG_RECORD for voice
				// items and RESEND_MSG_TEXT otherwise.
				if(bean.isSendFailer()){
					final int failerPos = position;
					vh.ibResend.setVisibility(View.VISIBLE);
					vh.ibResend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TimeLineBean lineBean = mList.get(failerPos);
							lineBean.setSendFailer(false);
							lineBean.setNeedProgress(true);
							InteractiveAdapter.this.notifyItemChanged(failerPos);
							Message msg = new Message();
							msg.arg1 = failerPos;
							if("voice".equals(cmd)){
								msg.what = RESEND_MSG_RECORD;
							}else{
								msg.what = RESEND_MSG_TEXT;
							}
							mHandler.sendMessage(msg);
						}
					});
				}else{
					vh.ibResend.setVisibility(View.GONE);
				}
			}
			// Read status shows only for hello_lt items; its colour depends on whether the text
			// equals the had_read or had_reached string, and other text keeps the current colour.
			if(cmd.equals("hello_lt")){
				String isRead = bean.getIsRead();
				if("".equals(isRead) || isRead == null){
					vh.tvIsRead.setVisibility(View.INVISIBLE);
				}else{
					vh.tvIsRead.setVisibility(View.VISIBLE);
					vh.tvIsRead.setText(isRead);
					if(isRead.equals(mContext.getString(R.string.had_read))){
						vh.tvIsRead.setTextColor(READ_COLOR);
					}else if(isRead.equals(mContext.getString(R.string.had_reached))){
						vh.tvIsRead.setTextColor(REACHE_COLOR);
					}
				}
			}else{
				vh.tvIsRead.setVisibility(View.GONE);
			}
		} else {
			//left this is family member
			
			vh.ivHead.setVisibility(View.VISIBLE);
			
			// A non-empty sender is a family member named by relation, with the elder string as
			// fallback; an empty sender means the device itself sent the message.
			if(!"".equals(by) && by != null){
				String relation = DemoApplication.getInstance().getRelation(deviceId, by);
				if("".equals(relation)){
					relation = mContext.getString(R.string.elder);
				}
				vh.tvNickName.setText(relation);
				if (relation.equals("Father") || relation.equals("Bố") || relation.contains("爸")) {
					vh.ivHead.setImageResource(R.drawable.relationship_type_father);
				} else if (relation.equals("Mẹ") || relation.equals("Mother") || relation.contains("妈")){
					vh.ivHead.setImageResource(R.drawable.relationship_type_mother);
				} else{
					vh.ivHead.setImageResource(R.drawable.icon_default_relation);
				}
				
			}else{
				//by is device
				String currentNameOfKid = DemoApplication.getInstance().getNameOfkid(deviceId);
				if("".equals(currentNameOfKid)){
					currentNameOfKid = mContext.getString(R.string.baby_default_name);
				}
				vh.tvNickName.setText(currentNameOfKid);
				
				showHeadIcon(vh.ivHead, deviceId , position);
			}
			if("sos_record".equals(cmd)){
				vh.tvSos.setVisibility(View.VISIBLE);
			}else{
				vh.tvSos.setVisibility(View.GONE);
			}
		}
		vh.tvMsg.setText(bean.getText());
		vh.tvReload.setVisibility(View.GONE);
		// Only these four commands get the clip views; every other command takes the else branch,
		// which hides them.
		if ("hello_record".equals(cmd) || "sos_record".equals(cmd) || "voice".equals(cmd) || "record".equals(cmd)) {
			if(!"voice".equals(cmd)){
				if (by.equals(adminAccount)) {
					vh.ibResend.setVisibility(View.GONE);
				} 
			}
			if(by.equals(adminAccount)){
				vh.ivRecord.setVisibility(View.VISIBLE);
			}else{
				vh.llLayoutReord.setVisibility(View.VISIBLE);
			}
			vh.tvLen.setVisibility(View.VISIBLE);

			String len = bean.getLen();
			if(!by.equals(adminAccount)){
				// On left-side items the send-failed flag stands for already played, so an
				// unplayed clip keeps the dot drawable above its length.
				final boolean isPlayed = bean.isSendFailer();
				if(isPlayed){
					vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else{
					vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_oval, 0, 0);
				}
			}else{
				vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			final String path = ConstantParams.audioPath + bean.getFn();
			final boolean isFileExist = new File(path).exists();
			// While a download is in progress the length is hidden; otherwise a missing file
			// offers reload and an existing file shows its length.
			if(!bean.isNeedProgress()){
				if(!isFileExist){
					//record file is missing, show reload
					vh.tvLen.setText("");
					vh.tvLen.setVisibility(View.GONE);
					vh.tvReload.setVisibility(View.VISIBLE);
					// Reload starts a download task for this item, with the Handler set on the
					// task.
					vh.tvReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							vh.progress.setVisibility(View.VISIBLE);
							vh.tvReload.setVisibility(View.GONE);
							DownLoadFnRTask task = new DownLoadFnRTask(mContext , deviceId , mList.get(position));
							task.setHandler(mHandler);
							task.execute();
						}
					});
				}else{
					vh.tvLen.setVisibility(View.VISIBLE);
					// A stored length such as 7 becomes 7s. Null, empty or 0 means no length was
					// stored, so it is read from the file and saved to the bean and database for
					// later binds. The s suffix is added only if the result is non-empty.
					if(len != null && !"".equals(len) && !"0".equals(len)){
						len = len + "s";
					}else{
						//record file exists but no length is stored yet, read it from the file
						len = InteractiveBabyActivity.getRecordLen(mContext, ConstantParams.audioPath + bean.getFn());
						//update db
						bean.setLen(len);
						TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(deviceId, bean);
						if(!"".equals(len)){
							len = len + "s";
						}
					}
					vh.tvLen.setText(len);
				}
			}else{
				//File is downloading 
				vh.tvLen.setVisibility(View.GONE);
			}
			doRecord(by , vh.llMsg , vh.ivRecord , position , path , isFileExist , needProgress);
		}else{
			if(by.equals(adminAccount)){
				vh.ivRecord.setVisibility(View.GONE);
			}else{
				vh.llLayoutReord.setVisibility(View.GONE);
			}
			vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.tvLen.setText("");
			// Clears the tap listener, because a recycled row may still hold one from an earlier
			// voice item.
			vh.llMsg.setOnClickListener(null);
		}
		// Every row gets the long-press delete action, whatever its command.
		deleItme(vh.llMsg,position);
	}
	

	// The header shows on the first row and wherever the time stamp is at least 300 above the
	// previous row's. For example, with a previous stamp of 1000, 1250 hides it and 1300 shows it.
	// This relies on the list being sorted by time stamp.
	private void showDate(TextView tv, long ts , int position) {
		boolean showDate = false;
		if(position == 0){
			showDate = true;
		}else if(position > 0){
			long lastTs = mList.get(position-1).getTs();
			if(ts - lastTs >= 300){
				showDate = true;
			}else{
				showDate = false;
			}
		}
		if(showDate){
			tv.setVisibility(View.VISIBLE);
			String date = ConvertUtil.converToTimeLineDate(ts);
			tv.setText(date);
		}else{
			tv.setVisibility(View.GONE);
		}
	}

	// Uses the image file named after the id in the image folder if it exists, else the default
	// baby head.
	private void showHeadIcon(final ImageView ivHeadFollow , String byWho , final int position) {
		
		File file = new File(ConstantParams.imagePath + byWho);
		if(file.exists()){
			Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
			ivHeadFollow.setImageBitmap(decodeFile);
		}else{
			Bitmap defualtIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.babyhead_image);
			ivHeadFollow.setImageBitmap(defualtIcon);
		}
	}

	// A long press on the message bubble opens the delete confirmation for that position.
	private void deleItme(LinearLayout msgLayout, int position) {
		final int intemPos = position;
		msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageDialog(intemPos);
				return false;
			}
		});
	}

	// On confirm, playback is stopped first, which also resets the playing position and redraws.
	// The item is then removed from the list and deleted from the database.
	private void showMessageDialog(final int position) {
		final int deletePos = position;
		final AlertDialog_Message dialog = new AlertDialog_Message(mContext);
		dialog.setTitle(mContext.getString(R.string.hint));
		dialog.setMessage(mContext.getString(R.string.comment_detail));
		dialog.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(InteractiveAdapter.this.isPlaying){
					releaseRecord(true ,true);
				}
				TimeLineBean lineBean = mList.get(deletePos);
				mList.remove(lineBean);
				notifyDataSetChanged();
				TimeLineDBManager.getInstance(mContext).delete(deviceId,lineBean);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void doRecord( final String by , LinearLayout layoutMsg, final ImageView imageRecord , final int position ,final String path  , final boolean isFileExist , final boolean needProgress) {
		// Only the row at currentPlayingPosition runs the animation; other rows get the static
		// frame, which also clears it from recycled rows.
		final AnimationDrawable adRecord = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
		if(position == currentPlayingPosition){
			imageRecord.setImageDrawable(adRecord);
			adRecord.start();
		}else{
			imageRecord.setImageResource(R.drawable.anim_play_2);
		}
		layoutMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(needProgress){
					ToastUtil.show(mContext, mContext.getString(R.string.loading_record));
				}else{
					if(!isFileExist){
						ToastUtil.show(mContext, mContext.getString(R.string.no_found_record_click_to_try));
					}else{
						// Playing a clip from a family member or the device marks it as played and
						// saves that.
						if(!by.equals(adminAccount)){
							TimeLineBean bean = mList.get(position);
							bean.setSendFailer(true);//标记为 已播放
							TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(deviceId, bean);
						}

						// Tapping the playing row stops it. Tapping another row starts that clip
						// and redraws both the old and the new playing rows. When the clip
						// completes, releaseRecord runs, which also sends RESTART_LOOP.
						if(position == currentPlayingPosition && isPlaying){
							releaseRecord(true , true);
						}else{
							isPlaying = true;
							MessageWindow.stopRecordAnim();
							AudioUtils.newIntance().playAudio(mContext , path);
							notifyItemChanged(currentPlayingPosition);
							currentPlayingPosition = position;
							notifyItemChanged(currentPlayingPosition);
							AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									releaseRecord(true ,true);
								}
							});
						}
					}
				}
			}
		});
	}
	

	// Sorts the given list in place by time stamp and keeps that same object, so deletions made
	// here also change the caller's list.
	public void setList(ArrayList<TimeLineBean> list) {
		Collections.sort(list, new TimeComparator());
		this.mList = list;
		notifyDataSetChanged();
	}

	// Shifts the playing position by an offset while something plays; for example, 3 with offset 5
	// becomes 8, and -1 stays -1.
	public void setcurrentPosition(int position) {
		if (currentPlayingPosition != -1) {
			currentPlayingPosition +=  position;
		}
	}

	// Orders ascending by time stamp using only the sign of the difference; for example, 200 comes
	// before 350.
	class TimeComparator implements Comparator<TimeLineBean> {
		@Override
		public int compare(TimeLineBean lhs, TimeLineBean rhs) {
			long lts = lhs.getTs();
			long rts = rhs.getTs();
			long longts = lts - rts;
			if (longts > 0) {
				return 1;
			} else if (longts < 0) {
				return -1;
			}
			return 0;
		}
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	// Call when work for an item finishes: clears its progress flag and redraws that row.
	public void notifyItemChangeState(int position) {
		mList.get(position).setNeedProgress(false);
		notifyItemChanged(position);
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	// Does nothing unless playing. release frees the shared media player, and loop sends
	// RESTART_LOOP, so the Handler must be set then. All rows are redrawn so the animation stops.
	public void releaseRecord(boolean loop , boolean release) {
		if(isPlaying){
			if(release){
				AudioUtils.mediaplayer().release();
			}
			isPlaying = false;
			currentPlayingPosition = -1;
			notifyDataSetChanged();
			if(loop) mHandler.sendEmptyMessage(RESTART_LOOP);
		}
	}

	public void cleanHeadIconMap() {
		headIconMap.clear();
	}
	
	// Receives each position as it is bound.
	public interface OnGetRecyclerPosition{
		void currentNewShowPosition(int position);
	}
	
	private OnGetRecyclerPosition mOnGetRecyclerPosition;
	
	public void setOnGetRecyclerPosition(OnGetRecyclerPosition onGetRecyclerPosition) {
		this.mOnGetRecyclerPosition = onGetRecyclerPosition;
	}
}
