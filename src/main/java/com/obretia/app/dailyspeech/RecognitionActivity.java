/*
 * Runs one pronunciation practice screen. It shows a sentence, with a translation when ResourceDAO
 * has one, records the user through SpeechRecognizer while the speak button is held, scores the
 * recognized text against the sentence, and can play either a reference clip or the user's own
 * recording. Raw buffers collected in byteList during recognition are written by SaveTask to a PCM
 * file and converted to WAV: first as "-1" for replay, and again under a timestamp name when
 * UserRankDAO accepts a ranking save. A reference clip plays from RESPATH when the file is there;
 * otherwise DownloadService is started and DownloadReceiver plays the clip when the broadcast
 * arrives. The int flags isPlayComp, isMediaPlayer and isScoreShown are shared by the click, key,
 * gesture and player callbacks, so playback never overlaps and a right swipe dismisses a shown
 * score before it closes the screen.
 */
package com.obretia.app.dailyspeech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.FileUtils;
import com.obretia.app.dailyspeech.util.Pcm2wav;
import com.obretia.app.dailyspeech.util.StringOpera;
import com.obretia.app.dailyspeech.util.Switch;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks on the play button itself and is the RecognitionListener of every recognizer it
 * creates.
 */
public class RecognitionActivity extends Activity implements View.OnClickListener,RecognitionListener{
	
	/**语音识别*/
	private SpeechRecognizer m_speechrecognizer;
	/**
	 * Fed from dispatchTouchEvent, so swipes are seen anywhere on the screen, even over buttons.
	 */
	private GestureDetector gestureDetector;
	
	private TextView sourceView;
	private TextView scoreView;
	private ImageButton speakButton;
	private ImageButton playButton;
	
	/**
	 * The "source" intent extra: it is displayed, looked up in ResourceDAO and used as the
	 * reference text for scoring.
	 */
	private String source;
	/**
	 * All recognition candidates joined together; it is stored with a ranking entry.
	 */
	private String resultString;
	/**
	 * Parsed score kept for the save dialog.
	 */
	private double scoreValue;
	private AnimationDrawable animDra;
	private ImageView imageView;
	private ContentResolver cr;
	private BroadcastReceiver receiver;
	private ImageButton scorePlay;
	
	/**
	 * 1 while a score is shown; a right swipe with it set only clears it instead of finishing.
	 */
	private int isScoreShown=0;
	/**
	 * Set by onReadyForSpeech; on release it decides between stopListening and cancel.
	 */
	private boolean isReady;
	/**
	 * Raw audio buffers of the current attempt, cleared when the recognizer becomes ready.
	 */
	private List<byte[]> byteList =new ArrayList<byte[]>();
	
	/**
	 * Resource id for source, or -1 when none is found; it also names the reference file
	 * "<res>.mp3".
	 */
	int res=-1;
	private MediaPlayer mp = null;
    /**
     * 1 from the start of play until playEnded runs.
     */
    private int isMediaPlayer=0;
    private int isPlayComp=1;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recmain);
        
        cr=getContentResolver();
        
        scorePlay=(ImageButton)findViewById(R.id.scorePlay);
        scorePlay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// isPlayComp is 1 only while nothing is playing; it goes to 0 on start and back to
				// 1 when playback ends or fails to start, so repeated taps do not start overlapping players.
				if (isPlayComp == 1) {
					isPlayComp = 0;
					play(-1);
				}
			}
		});
        scorePlay.setVisibility(View.GONE);
        speakButton=(ImageButton)findViewById(R.id.startButton);
        speakButton.setOnTouchListener(speakButtonTouchListener);
        
        sourceView=(TextView)this.findViewById(R.id.source);
        sourceView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        scoreView=(TextView)findViewById(R.id.score);
        playButton=(ImageButton)this.findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        
        gestureDetector = new GestureDetector(new MyGestureDetector());
       
        ResourceDAO rd = new ResourceDAO();
		// The lookup uses the current language and level from Switch, so the same sentence can map
		// to different ids.
		res = rd.queryForId(this,Switch.switchLan(this),Switch.switchLev(this),source); 
		// With no id or no audio path there is nothing to play or download, so the play button
		// stays disabled.
		if(res == -1){
			playButton.setEnabled(false);
			playButton.setBackgroundResource(R.drawable.recog_play_2);
			playButton.setClickable(false);
		}else{
			String audioPath = rd.queryForAudio(this, res);
			if(audioPath == null){
				playButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.recog_play_2);
				playButton.setClickable(false);
			}
		}
        // Also queried when res is -1; the translation line is added only when a non-null value
        // comes back.
        String translation = rd.queryForTranslation(this, res);
        if(translation == null){
        	sourceView.setText("原文："+source);
        }else{
        	sourceView.setText("原文："+source+"\n\n译文："+translation);
        }
        
        imageView=(ImageView)this.findViewById(R.id.anim);
		imageView.setBackgroundResource(R.anim.anim_nv);
		// Assigned here because playEnded stops animDra even when play failed before starting any
		// animation.
		animDra=(AnimationDrawable)imageView.getBackground();
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a score shown, back clears the score flag and stops any playback; otherwise back
		// only stops playback. Both cases still pass the key to super.
		if(keyCode==KeyEvent.KEYCODE_BACK && isScoreShown==1){
			isScoreShown=0;
			if(isMediaPlayer==1)
				stopPlay();
		}else if(keyCode==KeyEvent.KEYCODE_BACK && isMediaPlayer==1)
			stopPlay();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * params[0] is the base name under DIRPATH: "-1" gives "-1.pcm" then "-1.wav". The PCM file is
	 * deleted only when the converter returns 1, so a failed conversion leaves it in place.
	 */
	class SaveTask extends AsyncTask<String, Void, Void> {
		// 在UI线程里取下此刻的录音，新的录音不会改动它
		private List<byte[]> buffers = new ArrayList<byte[]>(byteList);

		protected Void doInBackground(String... params) {
			File fpath = new File(AppConstant.DIRPATH);
			fpath.mkdirs();
			File audioFile = null;
			String name = AppConstant.DIRPATH + params[0];
			try {
				// audioFile is set before createNewFile, so if creation throws, the stream below
				// still tries the path and its failure is caught there.
				audioFile = new File(name + ".pcm");
				audioFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			DataOutputStream dos = null;
			try {
				dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								audioFile)));
				// Buffers are written back to back in arrival order, giving one continuous PCM
				// stream.
				Iterator<byte[]> iter = buffers.iterator();
				while (iter.hasNext()) {
					byte[] by = iter.next();
					dos.write(by, 0, by.length);
				}
				// write all buffered data to the pcm file before converting it
				dos.close();
				Pcm2wav wh = new Pcm2wav();
				if (wh.convertAudioFiles(name + ".pcm", name + ".wav") == 1) {
					audioFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (dos != null)
						dos.close(); // 写出错时也关闭文件
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.playButton){
			ResourceDAO rd = new ResourceDAO();
			FileUtils fu = new FileUtils();
			try {
				// With res -1 a tap does nothing.
				if(res != -1){
					// A local "<res>.mp3" plays at once, but only when no other playback is
					// running.
					if(fu.isFileExist(AppConstant.RESPATH+res+".mp3")){
						if(isPlayComp == 1){
							isPlayComp = 0;
							play(res);
						}
					} else {
						// DownloadService gets the remote path and res as "rename". Playback then
						// waits for DownloadReceiver.
						String audioPath = rd.queryForAudio(this, res);
						if (audioPath != null) {
							Intent intent = new Intent();
							intent.setClass(this, DownloadService.class);
							intent.putExtra("path", audioPath);
							intent.putExtra("rename", res);
							startService(intent);
							Toast.makeText(this, "正在下载音频文件，请稍候",
									Toast.LENGTH_SHORT).show();
						}
					}
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Registered in onResume for AppConstant.DOWNACTION. A "result" of -1, or no result extra at
	 * all, disables play; any other value plays res if nothing is playing.
	 */
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("result", -1);
			if (result == -1) {
				playButton.setEnabled(false);
				playButton.setClickable(false);
				Toast.makeText(RecognitionActivity.this, "下载出错，请检查网络状态", Toast.LENGTH_SHORT).show();
			}
			else{
				if (isPlayComp == 1) {
					isPlayComp = 0;
					play(res);
				}
			}
		}
	}

	/**
	 * When recognition is unavailable, a message is shown and the speak button is disabled for the
	 * rest of this screen's life. Otherwise a fresh recognizer is created on every press.
	 */
	private void startVoiceRecognitionActivity() {
		if (!SpeechRecognizer.isRecognitionAvailable(this)) {
			scoreView.setText("\n	\n请安装谷歌语\n音搜索服务");
			speakButton.setEnabled(false);
			speakButton.setClickable(false);
			speakButton.setBackgroundResource(R.drawable.recog_recod_3);
			return;
		}
		// 释放上一次按下时创建的识别器
		if (m_speechrecognizer != null)
			m_speechrecognizer.destroy();
		m_speechrecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		String lan = Switch.switchLanAction(this);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lan);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "sr.sr");
		// The recognizer waits for 10000 ms, that is 10 s, of silence before it treats the input
		// as complete.
		long completeMillis = 10000;
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, completeMillis);
		m_speechrecognizer.setRecognitionListener(this);
		m_speechrecognizer.startListening(intent);
	}

	public void onResults(Bundle results) {
		// This writes the replay copy "-1.wav", replacing the previous attempt's file.
		new SaveTask().execute("-1");
		playButton.setEnabled(true);
		speakButton.setEnabled(true);
		speakButton.setClickable(true);
		speakButton.setBackgroundResource(R.drawable.button_recog_recod);
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		StringBuffer result = new StringBuffer();
		// Each candidate gets a leading space, so ["hello world", "hello word"] becomes " hello
		// world hello word", and every candidate counts toward the match.
		for (String string : matches) {
			result.append(" ").append(string);
		}
		resultString = result.toString();
		
		String score = StringOpera.match(source, resultString);
		// StringOpera.match must return a numeric string here; anything else makes parseDouble
		// throw NumberFormatException.
		scoreValue = Double.parseDouble(score);
		scoreView.setTextColor(Color.RED);
		scoreView.setText("\n	\n成绩：" +score);
		scorePlay.setVisibility(View.VISIBLE);
		// isScoreShown = 1 marks that a score is showing; a back press or right swipe clears it.
		isScoreShown=1;
		saveDialog();
	}
	
	/**
	 * 询问是否把本次录音保存到排名：确定后交给UserRankDAO，它保存了才以自己的文件名再写一次录音
	 */
	private void saveDialog() {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialogview, null);
		new AlertDialog.Builder(this).setTitle("保存本次录音到排名?").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name typed into the dialog's "save" field is stored as given, even
						// when empty.
						String name = ((EditText) view.findViewById(R.id.save)).getText().toString();
						// 每次保存的文件名各不相同，更新排名时删除旧文件不会删到它
						String fileName = String.valueOf(System.currentTimeMillis());
						// 只有UserRankDAO保存了（新记录或更高的成绩）才写录音，否则不留下文件
						if (new UserRankDAO().save(cr, name, fileName + ".wav", scoreValue,
								Switch.switchLan(RecognitionActivity.this),
								Switch.switchLev(RecognitionActivity.this), resultString)) {
							new SaveTask().execute(fileName);
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * Plays the user's own recording when res is -1, read from DIRPATH, where SaveTask("-1")
	 * writes "-1.wav"; any other id plays RESPATH + id + ".mp3", e.g. 42 gives "42.mp3".
	 * isMediaPlayer is 1 from here until playback completes, is stopped, or fails to start.
	 */
	public void play(int res){
		try {
			isMediaPlayer = 1;
			speakButton.setEnabled(false);
			// 上一次的播放已结束，释放它的播放器
			if(mp != null)
				mp.release();
	    	if(res == -1){
	    		mp=MediaPlayer.create(this, Uri.parse("file://" + AppConstant.DIRPATH + res + ".wav"));
	    	}else{
	    		mp=MediaPlayer.create(this, Uri.parse("file://" + AppConstant.RESPATH + res + ".mp3"));
	    	}
	    	if(mp != null){
	    		imageView.setBackgroundResource(R.anim.anim_nv);
	    		animDra=(AnimationDrawable)imageView.getBackground();
	    		animDra.start();
	    	}
	    	// If create returned null, this call throws and the catch below restores the idle
	    	// state.
	    	mp.setLooping(false); 		    	
	    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	    		public void onCompletion(MediaPlayer player)  {
	    			playEnded();
				}
			});	    	
			mp.start();
		} catch (Exception e) {
			// 没能播放（如录音还没写好），恢复到可以再播放、再录音
			playEnded();
		}
	}
	
	/**
	 * 播放结束后恢复按钮和动画
	 */
	private void playEnded() {
		isMediaPlayer=0;
		isPlayComp=1;
		// Stops the animation started in play and puts back the static image; it also lets the
		// user record again.
		animDra.stop();
		imageView.setBackgroundResource(R.drawable.recog_anim_1);
		speakButton.setEnabled(true);
	}
	
	/**
	 * 停止正在进行的播放；stop不会触发完成回调，所以随后恢复状态
	 */
	private void stopPlay() {
		// Called only while isMediaPlayer is 1, so mp has been created.
		mp.stop();
		playEnded();
	}
    
    public void finish() {
		// Stops a running player before closing; the receiver is unregistered in onPause.
		if(isMediaPlayer==1){
			mp.stop();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(mp != null)
			mp.release();
		if(m_speechrecognizer != null)
			m_speechrecognizer.destroy();
		super.onDestroy();
	}
    
    /**
     * A fling counts as a swipe when it moves more than 120 px horizontally, drifts at most 250 px
     * vertically and has a horizontal speed above 200. Only the left-to-right direction has an
     * effect.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
        private static final int SWIPE_MIN_DISTANCE = 120;  
        private static final int SWIPE_MAX_OFF_PATH = 250;  
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;  
          
        @Override   
        public boolean onFling(MotionEvent e1, MotionEvent e2,  
                float velocityX, float velocityY) {   
            try {   
                // For example, starting at (100, 300) and ending at (260, 320) drifts 20 and moves
                // 160 to the right, so at speed 300 it counts as a right swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)  
                    return false;  
                // right to left   
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE   
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
                    Log.i("test ", "left");  
                    // left to right   
                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE   
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
                    Log.i("test ", "right");   
                    // A right swipe first stops playback, then either clears a shown score or, if
                    // none is shown, closes the screen.
                    if(isMediaPlayer == 1){
                    	stopPlay();
                    }
                    if(isScoreShown==1){
                    	isScoreShown=0;
                    }else{
                    	RecognitionActivity.this.finish(); 
                    }
                }  
            } catch (Exception e) {   
                // nothing   
            }   
            // Returning false leaves the touch to the normal dispatch; any exception inside is
            // swallowed.
            return false;   
        }     
    };
  
    @Override   
    public boolean dispatchTouchEvent(MotionEvent e) {   
        // When the detector reports the event as handled, it becomes ACTION_CANCEL, so child views
        // drop their pressed state instead of acting on it.
        if (gestureDetector.onTouchEvent(e)) {   
            e.setAction(MotionEvent.ACTION_CANCEL);   
        }   
        return super.dispatchTouchEvent(e);   
    }
    
    protected void onResume() {
    	// Resets the score colour, which onResults set to red.
    	int color = getResources().getColor(R.color.text_color);
    	scoreView.setTextColor(color);
    	
    	// Registered on each resume and unregistered in onPause.
    	receiver = new DownloadReceiver();
		// A new receiver is created on each resume, matching the unregister in onPause.
		registerReceiver(receiver, getIntentFilter());
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}
	
	private IntentFilter getIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstant.DOWNACTION);
		return intentFilter;
	}
	
	private View.OnTouchListener speakButtonTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Press-and-hold: pressing stops any playback and starts recognition, and play stays
			// disabled until a result or an error.
			case MotionEvent.ACTION_DOWN:
				if(isMediaPlayer ==1){
                	stopPlay();
                }
				startVoiceRecognitionActivity();
				playButton.setEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
				// Once the recognizer was ready, releasing the button ends input and shows the
				// processing text at once. Releasing before it was ready cancels the attempt.
				if (isReady) {
					m_speechrecognizer.stopListening();
					onEndOfSpeech();
					isReady = false;
					speakButton.setEnabled(true);
					speakButton.setClickable(true);
					speakButton.setBackgroundResource(R.drawable.button_recog_recod);
				} else {
					m_speechrecognizer.cancel();
				}
				break;
			}
			// Returning false lets the button keep its own pressed-state handling.
			return false;
		}
	};

	public void onBeginningOfSpeech() {
		scoreView.setText("\n	\n正在录音...");
	}

	public void onBufferReceived(byte[] buffer) {
		// Buffers are stored as received; SaveTask copies the list before writing.
		byteList.add(buffer);	
	}

	public void onEndOfSpeech() {
		scoreView.setText("\n	\n正在处理...");
	}

	public void onError(int error) {
		// Each known error code gets its own message; the others share a generic one.
		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO:
			scoreView.setText("\n	\n录音出错。");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			scoreView.setText("\n	\n网络连接超时");
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			scoreView.setText("\n	\n网络操作超时");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			scoreView.setText("\n	\n未找到句子。");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			scoreView.setText("\n	\n无语音输入。");
			break;
		default:
			scoreView.setText("\n	\n语音识别出错");
		}
		// Any error leaves the buttons usable again for another try.
		playButton.setEnabled(true);
		speakButton.setEnabled(true);
		speakButton.setClickable(true);
		speakButton.setBackgroundResource(R.drawable.button_recog_recod);
	}

	public void onEvent(int eventType, Bundle params) {
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onReadyForSpeech(Bundle params) {
		scorePlay.setVisibility(View.GONE);
		int color = getResources().getColor(R.color.text_color);
		scoreView.setTextColor(color);
		// Only audio from this attempt is kept, so saved files never mix in an earlier recording.
		byteList.clear();
		scoreView.setText("\n	\n请讲话...");
		// Lets the ACTION_UP handler stop listening instead of cancelling.
		isReady = true;
	}

	public void onRmsChanged(float rmsdB) {
	}
}
