/*
 * Hosts the three level tabs (LowActivity, MidActivity, HighActivity) and switches them with three
 * radio buttons; a rank button opens RankActivity. buttonImage swaps backgrounds so the chosen
 * level shows its "_2" drawable and the others "_1". Every touch reaches a fling detector before
 * child views. A horizontal fling sets AppConstant.IFSLIDE to 1 when IFSLIDE2 is 0, which makes
 * the list's next item click be ignored. A rightward fling also finishes this screen.
 */
package com.obretia.app.dailyspeech;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.obretia.app.dailyspeech.util.AppConstant;

public class LevelActivity extends TabActivity implements View.OnClickListener {
	
	private TabHost mTabHost;
	private RadioButton level_sim;
	private RadioButton level_mid;
	private RadioButton level_high;
	// *********  为了完成左右滑动操作
	private GestureDetector gestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		
		setContentView(R.layout.level);
		
		// ***********  获取句子难度的单选按钮
		level_sim = (RadioButton) this.findViewById(R.id.btnSimple);
		level_mid = (RadioButton) this.findViewById(R.id.btnMid);
		level_high = (RadioButton) this.findViewById(R.id.btnHigh);
		
		// ***********  栏目选择
		mTabHost=getTabHost();
        
        // Each tab's content is its own activity; tabs are added in index order 0 low, 1 mid, 2
        // high, which onClick and buttonImage depend on.
        Intent intent=new Intent().setClass(this, LowActivity.class);
        TabHost.TabSpec spec=mTabHost.newTabSpec("low").
        		setIndicator("简单", null).
        		setContent(intent);
        mTabHost.addTab(spec);
        
        intent=new Intent().setClass(this, MidActivity.class);    
        spec=mTabHost.newTabSpec("mid").
        		setIndicator("中等", null).
        		setContent(intent);
        mTabHost.addTab(spec);
        
        intent=new Intent().setClass(this, HighActivity.class);
        spec=mTabHost.newTabSpec("high").
        		setIndicator("高级", null).
        		setContent(intent);
        mTabHost.addTab(spec);
        
        // setCurrentTab does not restyle the buttons, so buttonImage(0) is called to keep the
        // highlight in step.
        mTabHost.setCurrentTab(0);
        buttonImage(0);
        
        
        // 为了左右划动
        gestureDetector = new GestureDetector(new MyGestureDetector());
        
        
        level_sim.setOnClickListener(this);
		level_mid.setOnClickListener(this);
		level_high.setOnClickListener(this);
		findViewById(R.id.rank).setOnClickListener(this);
		
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles the event it becomes CANCEL, so the tab content does not also
		// treat it as a tap.
		if (gestureDetector.onTouchEvent(ev))
		{
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View view){
		//按钮事件
		
		if(view.getId()==R.id.btnSimple){
			// The tab index and the buttonImage argument must match, or the highlight shows the
			// wrong level.
			mTabHost.setCurrentTab(0);
			buttonImage(0);
			
		}
		else if(view.getId()==R.id.btnMid){
			mTabHost.setCurrentTab(1);
			buttonImage(1);
			
		}
		else if(view.getId()==R.id.btnHigh){
			mTabHost.setCurrentTab(2);
			buttonImage(2);
			
		}
		else if(view.getId()==R.id.rank){
			// 打开排名页
			startActivity(new Intent(this, RankActivity.class));
		}
	}
	
	
	/**
	 * Any n outside 0 to 2 leaves all three backgrounds unchanged.
	 */
	public void buttonImage(int n){
		if(n==0){
			level_sim.setBackgroundResource(R.drawable.level_sim_2);
			level_mid.setBackgroundResource(R.drawable.level_mid_1);
			level_high.setBackgroundResource(R.drawable.level_high_1);
		}
		else if(n==1){
			level_sim.setBackgroundResource(R.drawable.level_sim_1);
			level_mid.setBackgroundResource(R.drawable.level_mid_2);
			level_high.setBackgroundResource(R.drawable.level_high_1);
		}
		else if(n==2){
			level_sim.setBackgroundResource(R.drawable.level_sim_1);
			level_mid.setBackgroundResource(R.drawable.level_mid_1);
			level_high.setBackgroundResource(R.drawable.level_high_2);
		}
		
	}
	
	// *********** 实现左右划动（左划是不合法操作）
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		            float velocityY)
		{
			try
			{
				// Vertical drift over 250 px means the gesture is not a horizontal swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				{
					return false;
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					// Set only while the visible list has sentences, so
					// BaseListActivity.onItemClick swallows the click that comes with the swipe.
					if (AppConstant.IFSLIDE2 == 0)
						AppConstant.IFSLIDE=1;
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					if (AppConstant.IFSLIDE2 == 0)
						AppConstant.IFSLIDE=1;
					// A rightward fling closes this screen and returns to the one beneath it.
					finish();
					
				}
				
			} catch (Exception e)
			{
				// 无处理
			}
			// Always reports the fling as not consumed.
			return false;
		}
	};
}
