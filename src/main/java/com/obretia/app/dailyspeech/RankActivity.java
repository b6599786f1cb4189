/*
 * Loads a ranked list of recordings for the current language and level in an AsyncTask, then shows
 * it in a ListView with each row's rank, user name and a play button. Once the list is set, a
 * background thread fetches each user's avatar in turn and posts it to a UI-thread Handler. The
 * Handler stores the avatar in icons by rank and refreshes the adapter, and getView binds it from
 * there. Row playback goes through a single shared MediaPlayer guarded by isPlayComp. A
 * left-to-right fling finishes the activity, and finish stops any player.
 */
package com.obretia.app.dailyspeech;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.model.Recoding;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.ImageFromWeb;
import com.obretia.app.dailyspeech.util.Switch;

import java.util.List;

public class RankActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	
	private ListView mListView;
	/**
	 * Assigned only in onPostExecute when the result is non-empty; the adapter and the avatar
	 * thread both index into it.
	 */
	private List<Recoding> mUserRankList;
	/**
	 * Holder of whichever row getView is binding at the moment; it is reassigned on every call.
	 */
	private ListHolder mListHolder;
	private MediaPlayer mp;
	private GestureDetector gestureDetector;
	/**
	 * Written by the UpdateIcon thread for each avatar in turn before it is posted to the handler.
	 */
	private Bitmap bitmap;
	private ProgressBar mProgressBar;
	// 按名次保存已取到的头像，只在UI线程读写
	private Bitmap[] icons;
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and can
	 * touch icons and the adapter.
	 */
	private Handler mLoadhandler = new LoadHandler();
	private ContentResolver cr;
	/**
	 * Playback gate: 1 means no clip is playing. A play click is ignored until the completion
	 * listener, or a failed start in play(), sets it back to 1.
	 */
	private int isPlayComp = 1;
	/**
	 * 1 while mp holds a created player, so finish() only stops an existing player.
	 */
	private int isMediaPlayer = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userrank);
		cr = getContentResolver();
		mProgressBar = (ProgressBar) findViewById(R.id.user_rank_progressbar);
		mListView = (ListView) findViewById(R.id.user_rank_listview);
		mListView.setCacheColorHint(Color.TRANSPARENT);  
		mListView.setOnItemClickListener(this);
		// Fed every touch event from dispatchTouchEvent, so a fling anywhere on the screen is
		// seen.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		showUserRankList();
	}
	
	public void showUserRankList() {
		// doInBackground does not read these params; it gets language and level from Switch
		// instead.
		new DownUserRankListTask().execute(AppConstant.LANGUAGE,
				AppConstant.LEVEL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rankBack:
			RankActivity.this.finish();
			break;
		}
	}

	// 终止activity时，停止播放声音
	public void finish() {
		if (isMediaPlayer == 1)
			mp.stop();
		super.finish();
	}

	public void play(String path) {
		try {			
			// 上一段已播完，释放它的播放器
			if (mp != null)
				mp.release();
			mp = MediaPlayer.create(RankActivity.this,
					Uri.parse("file://" + AppConstant.DIRPATH + path));
			isMediaPlayer = (mp != null) ? 1 : 0;
			mp.setLooping(false);
			mp.start();
			// Reopens the play gate when the clip ends, so the next button click is accepted.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlayComp = 1;
				}
			});
			mp.start();
		} catch (Exception e) {
			// 没能播放（如文件不存在），允许再点播放
			isPlayComp = 1;
		}
	}

	@Override
	protected void onDestroy() {
		if (mp != null)
			mp.release();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// If the detector reports the event as handled, the event is turned into a cancel before
		// normal dispatch.
		if (this.gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Row clicks do nothing; playback only starts from the row's own button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	class ListHolder {
		ImageView user_icon_imageview; // 用户头像
		TextView username_textview; // 用户名
		TextView user_rank_number_textview; // 用户排名
		TextView user_grade_textview; // 用户分数
		ImageButton play_audio_button; // 播放声音
	}
	
	/**
	 * 排名Adapter
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to read only because the adapter is attached after mUserRankList is assigned.
			return mUserRankList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Recoding recoding = mUserRankList.get(position);
			// The button listener is attached once per inflated row. It reads the rank from the
			// button's tag, so a recycled row plays the rank it currently shows.
			if (convertView == null) {
				convertView = LayoutInflater.from(RankActivity.this).inflate(
						R.layout.useritem, null);
				mListHolder = new ListHolder();
				mListHolder.user_icon_imageview = (ImageView) convertView
						.findViewById(R.id.user_icon_imageview);
				mListHolder.username_textview = (TextView) convertView
						.findViewById(R.id.username_textview);
				mListHolder.user_rank_number_textview = (TextView) convertView
						.findViewById(R.id.user_rank_number_textview);
				mListHolder.play_audio_button = (ImageButton) convertView
						.findViewById(R.id.play_audio_button);
				Log.d("RankActivity: getView", mListHolder.user_icon_imageview
						.toString());
				mListHolder.play_audio_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								int position = Integer.parseInt(v.getTag()
										.toString());								
								// Gate example: the first click sets the gate to 0 and plays;
								// further clicks are ignored until completion or a failed start
								// sets it back to 1.
								if (isPlayComp == 1) {
									isPlayComp = 0;
									play(mUserRankList.get(position).getPath());								
								}
							}
						});
				convertView.setTag(mListHolder);
			} else {
				mListHolder = (ListHolder) convertView.getTag();
			}
			// 复用的行也换成这一名次的内容
			if (icons[position] == null) {
				mListHolder.user_icon_imageview
						.setImageResource(R.drawable.default_user);
			} else {
				mListHolder.user_icon_imageview.setImageBitmap(icons[position]);
			}
			// Ranks are one-based, so position 0 shows "1".
			mListHolder.user_rank_number_textview.setText(String
					.valueOf(position + 1));
			mListHolder.username_textview.setText(" " + recoding.getUserName());

			mListHolder.play_audio_button.setTag(position);
			return convertView;
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			try {
				// A fling that drifts more than 250 px vertically is not treated as a swipe. A
				// move 150 px to the right at 300 px/s with 40 px vertical drift finishes the
				// activity.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test ", "left");

				}

				if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 从左向右滑，关闭当前界面
					Log.i("test ", "ritht");
					RankActivity.this.finish();
				}
			} catch (Exception e) {
			}
			// Always returns false, so a fling never consumes the event by itself.
			return false;
		}

	}
	
	/* 获取用户头像线程 */
	class UpdateIcon extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread and fetches avatars by user name in rank order. A null bitmap
			// is skipped, so that row keeps the default image.
			if (mUserRankList.size() != 0) {
				int size = mUserRankList.size();
				for (int i = 0; i < size; ++i) {
					Recoding recoding = mUserRankList.get(i);
					bitmap = ImageFromWeb.getHttpBitmap(recoding.getUserName());
					if (bitmap != null) {
						// what carries the rank index and obj the bitmap, which handleMessage
						// unpacks.
						mLoadhandler.sendMessage(mLoadhandler.obtainMessage(i, bitmap));
					}
				}
			}
		}
	}
	
	class LoadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i = msg.what;
			// 记下这一名次的头像，由getView放到显示这一名次的行上
			icons[i] = (Bitmap) msg.obj;
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	class DownUserRankListTask extends
			AsyncTask<String, Void, List<Recoding>> {
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected List<Recoding> doInBackground(String... params) {
			int lan = Switch.switchLan(RankActivity.this);
			int lev = Switch.switchLev(RankActivity.this);
			return UserRankDAO.rank(cr, lan, lev);
		}

		@Override
		protected void onPostExecute(List<Recoding> result) {
			mProgressBar.setVisibility(View.GONE);
			// On an empty result, no adapter is set, so the list stays blank and only the toast
			// appears.
			if (result.size() == 0) {
				Log.d("RankActiviy: DownUserRankListTask.onPostExecute",
						"result is null");
				Toast.makeText(RankActivity.this, "暂时没有此类排名.",
						Toast.LENGTH_SHORT).show();
			} else {
				mUserRankList = result;
				// Sized to the list before the adapter and the avatar thread start, because
				// getView and handleMessage both index it by rank.
				icons = new Bitmap[result.size()];
				System.out
						.println("RankActivity.DownUserRankListTask.onPostExecute()");
				mListView.setAdapter(new MyListAdapter());
				// 列表设好后开始加载头像
				new UpdateIcon().start();
			}
		}		
	}	
}
