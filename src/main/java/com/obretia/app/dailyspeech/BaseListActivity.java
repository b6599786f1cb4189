/*
 * Shows the sentence list from SentenceSelect.select, revealing it five rows at a time as the user
 * scrolls. onScroll notices when the last row is visible and more sentences remain, then starts a
 * short thread that posts message 1 to the handler. On the main thread, the handler raises the
 * adapter's count by five, capped at the array length, and refreshes the list. The static flag
 * IFSLIDE2 records whether this list has content. onItemClick opens RecognitionActivity only while
 * IFSLIDE is 0; otherwise it clears IFSLIDE, so the click that ends a swipe is swallowed.
 */
package com.obretia.app.dailyspeech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.SentenceSelect;

//这个类不直接显示
public class BaseListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
 
	
	/**
	 * Full array from SentenceSelect; the adapter exposes only its first count entries.
	 */
	private  String[] mSentences;
	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * Last helper thread started by onScroll, kept so a new one is started only when this one is
	 * not alive.
	 */
	private Thread myThread;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        // Sentences must be loaded before the adapter is attached, because getCount reads
        // mSentences.length.
        setSentences(SentenceSelect.select(this));
        setContentView(R.layout.baselist);
        listView=(ListView)findViewById(R.id.baseList);  
        
        myListAdapter = new MyListAdapter();
        listView.setAdapter(myListAdapter);  
        listView.setCacheColorHint(Color.TRANSPARENT);  
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // 0 means this list has content and 1 means it is empty; LevelActivity's fling handler
        // sets IFSLIDE only while this is 0.
        if (getSentences().length != 0) {
			AppConstant.IFSLIDE2 = 0;
		} else {
			AppConstant.IFSLIDE2 = 1;
			Toast.makeText(this, "正在加载, 请稍等...", Toast.LENGTH_LONG).show();
			System.out.println("当前没有获取到内容，设置doFlag = 0。mSentences.length=" + mSentences.length);
		}
    }
	
	@Override
	protected void onResume() {
		// Rechecked on resume because the three level tabs share this static flag, so the tab
		// brought to the front rewrites it.
		if (getSentences().length != 0) {
			AppConstant.IFSLIDE2 = 0;
		} else {
			AppConstant.IFSLIDE2 = 1;
			Toast.makeText(this, "正在加载...", Toast.LENGTH_SHORT);
		}
		
		super.onResume();
	}

	/**
	 * Replaces the array outright without resetting the adapter's count; getCount's cap at the
	 * array length keeps the row count in range.
	 */
	public void setSentences(String[] sentences) {
		mSentences = sentences;
		System.out.println("返回的sentences共" + mSentences.length + "条");
	}
	
	public String[] getSentences() {
		return mSentences;
	}

	// 滚动加载
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Example with 12 sentences: count goes 5, then 10, then 12, because the
					// ternary caps the last step at the length instead of 15.
					if (myListAdapter.getCount() <= getSentences().length) {
						System.out.println("滚动到底了");
						// 重置count值
						myListAdapter.count = (myListAdapter.count + 5 <= getSentences().length) ?
								               (myListAdapter.count + 5) : getSentences().length;
						
						// 如果count数值大于数据的长度，则显示剩下的所有数据
						myListAdapter.notifyDataSetChanged();    // 触发 BaseAdapter 的 getCount() ，以重新获取 itemCount 的数值
						     
					}
				break;
			
				default:
				break;
			}
		}
    };

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {

		// True when the last row is on screen, e.g. first visible 2 plus 3 visible equals a total
		// of 5.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// 若当前ListView的数据数量小于总数，并且之前的线程已经销毁
			if (myListAdapter.count < getSentences().length) {
				// onScroll fires repeatedly while the bottom stays visible, so this check keeps at
				// most one helper thread running at a time.
				if (myThread == null || !myThread.isAlive()) {
					
					// 防止重复调用已有线程
		            myThread = new Thread() {

		            	@Override
			            public void run() {
				            Message message=new Message();
                            message.what=1;
			            	// The message is handled on the main thread, where the adapter may be
			            	// changed and notified.
			            	handler.sendMessage(message);
			            	System.out.println("message发送");
			            }
		            };
		            myThread.start();
		        }
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
     

	class MyListAdapter extends BaseAdapter
	{
		/**
		 * Number of rows currently exposed: it starts at 5 and the handler raises it in steps of
		 * five.
		 */
		int count = 5;
		@Override
		public int getCount() {   //getCount()函数在加载完成之后自动调用。size 为：5或实际长度

			 // Returns the smaller of count and the array length, so 3 sentences show 3 rows and
			 // an empty array shows none.
			 return (count <= mSentences.length) ? count : mSentences.length;

		}

		@Override
		public Object getItem(int i) {
			String s=null;
			 try{
				 // An out-of-range index is caught, so getItem returns null for it.
				 s=mSentences[i];
			 }catch (Exception ex)
			 { }
			return s;
		}

		@Override
		public long getItemId(int i) {
	        return i;
        }
	
		@Override
		public View getView(int i, View v, ViewGroup p) {
				
			 String sentence = mSentences[i];
			
			 // Inflates a fresh row on every call without reusing v, and labels rows from 1, so
			 // index 0 shows "1. " plus the sentence.
			 View view=LayoutInflater.from(BaseListActivity.this).inflate(R.layout.sentenceitem, null); 
			 TextView sentence_textview=(TextView)view.findViewById(R.id.sentence);
			 sentence_textview.setText(i+1+". " + sentence);
			 return view; 
	
		}
	}
	



    @Override
    //当用户点击的时候触发
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	// IFSLIDE is 1 after a horizontal fling in LevelActivity while the list had content; that
    	// click is ignored and the flag is cleared.
    	if(AppConstant.IFSLIDE==0){
    	//此处用于传递前一个页面中选中的句子到下一个页面
    		String source=getSentences()[position];
    		Intent intent = new Intent();
        	intent.putExtra("source", source);//传递参数
        	intent.setClass(this, RecognitionActivity.class);
         	startActivity(intent);
     		System.out.println(AppConstant.IFSLIDE);
    	}
    	else{
    		AppConstant.IFSLIDE=0;
    		System.out.println(AppConstant.IFSLIDE);
    	}
    }

}
